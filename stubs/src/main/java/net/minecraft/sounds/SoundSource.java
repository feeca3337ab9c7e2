// Stand-in for Minecraft's SoundSource: only what MechTrowel calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
