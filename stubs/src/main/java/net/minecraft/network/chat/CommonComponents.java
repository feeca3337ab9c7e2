// Stand-in for Minecraft's CommonComponents: shared GUI texts, with English fallbacks.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_DONE = new MutableComponent(null, "gui.done", "Done", new Object[0]);
    public static final Component OPTION_ON = new MutableComponent(null, "options.on", "ON", new Object[0]);
    public static final Component OPTION_OFF = new MutableComponent(null, "options.off", "OFF", new Object[0]);
}
