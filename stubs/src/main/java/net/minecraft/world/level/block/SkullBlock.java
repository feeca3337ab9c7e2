// Stand-in for Minecraft's SkullBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

/** A mob head standing on a block (its rotation is not modelled). */
public class SkullBlock extends Block {
    public SkullBlock(Properties properties) {
        super(properties);
    }
}
