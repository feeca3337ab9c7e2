// Stand-in for Minecraft's StandingSignBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

/** A sign on a post (its rotation is not modelled). */
public class StandingSignBlock extends Block {
    public StandingSignBlock(Properties properties) {
        super(properties);
    }
}
