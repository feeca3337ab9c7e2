// Stand-in for Minecraft's Attributes: only what MechTrowel calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** How far (in blocks, from the eyes) a player can interact with blocks. */
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute("minecraft:block_interaction_range", 4.5);
}
