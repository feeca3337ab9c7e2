// Stand-in for Minecraft's Component: chat/GUI text, literal or translated via Language.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved, styles dropped, siblings appended. */
    String getString();

    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }
}
