// Stand-in for Minecraft's I18n: only what MechTrowel calls.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

/**
 * Translates keys through the loaded language; unknown keys come back as the key.
 */
public class I18n {
    public static String get(String key, Object... args) {
        String format = Language.getInstance().getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + format;
        }
    }
}
