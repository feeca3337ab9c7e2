// Stand-in for Minecraft's InputConstants: only what MechTrowel calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Key codes and the set of keys currently held. The host adds and removes codes with
 * {@link #setKeyDown}; codes are the USB HID numbers the mod uses (Left Shift 225, Right Shift 229).
 */
public class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    private static final Set<Integer> PRESSED = new HashSet<>();

    public static boolean isKeyDown(int key) {
        return PRESSED.contains(key);
    }

    /** Host side: marks a key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            PRESSED.add(key);
        } else {
            PRESSED.remove(key);
        }
    }

    /** Host side: releases every held key. */
    public static void releaseAll() {
        PRESSED.clear();
    }

    public enum Type {
        KEYBOARD;

        public Key getOrCreate(int value) {
            return value == UNKNOWN.getValue() ? UNKNOWN : new Key(value);
        }
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
