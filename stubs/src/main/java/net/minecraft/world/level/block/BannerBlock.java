// Stand-in for Minecraft's BannerBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;

/** A standing banner of one colour (its rotation is not modelled). */
public class BannerBlock extends Block {
    private final DyeColor color;

    public BannerBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
