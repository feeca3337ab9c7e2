// Stand-in for Minecraft's ChatFormatting: the text colours and formats MechTrowel uses.
package net.minecraft;

public enum ChatFormatting {
    BLACK(false),
    DARK_AQUA(false),
    DARK_RED(false),
    GOLD(false),
    GRAY(false),
    DARK_GRAY(false),
    BLUE(false),
    GREEN(false),
    AQUA(false),
    RED(false),
    LIGHT_PURPLE(false),
    YELLOW(false),
    WHITE(false),
    BOLD(true);

    private final boolean isFormat;

    ChatFormatting(boolean isFormat) {
        this.isFormat = isFormat;
    }

    /** True for colours, false for formats such as BOLD. */
    public boolean isColor() {
        return !isFormat;
    }
}
