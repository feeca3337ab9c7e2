// Stand-in for Minecraft's KeyMapping: only what MechTrowel calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * A named key binding. It is down while its key is in InputConstants' held set and, for the
 * in-game context, no screen is open.
 */
public class KeyMapping {
    private final String name;
    private final KeyConflictContext context;
    private InputConstants.Key key;
    private final Category category;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.context = context;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** Rebinds the mapping, as the controls screen does. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        if (key == InputConstants.UNKNOWN || !InputConstants.isKeyDown(key.getValue())) {
            return false;
        }
        return context != KeyConflictContext.IN_GAME || Minecraft.getInstance().gui.screen() == null;
    }

    /** The bound key's name: letters and digits by their character, others by code. */
    public Component getTranslatedKeyMessage() {
        int code = key.getValue();
        if (code >= 4 && code <= 29) {
            return Component.literal(String.valueOf((char) ('a' + code - 4)));
        }
        if (code >= 30 && code <= 39) {
            return Component.literal(String.valueOf((code - 29) % 10));
        }
        return Component.literal(code < 0 ? "none" : "key " + code);
    }

    /** A group of key mappings in the controls list. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
