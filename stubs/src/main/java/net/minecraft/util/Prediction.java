// Stand-in for Minecraft's Prediction: whether a player action is also predicted on the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
