// Stand-in for Minecraft's Abilities: only what MechTrowel calls.
package net.minecraft.world.entity.player;

/** What the player's game mode allows: instabuild is creative mode. */
public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
