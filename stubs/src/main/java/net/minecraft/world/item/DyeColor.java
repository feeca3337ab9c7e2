// Stand-in for Minecraft's DyeColor: only what MechTrowel calls.
package net.minecraft.world.item;

import java.util.Locale;

/** The sixteen dye colours (banner colours). */
public enum DyeColor {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
