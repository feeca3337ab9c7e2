// Stand-in for Minecraft's SoundManager: only what MechTrowel calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Plays sounds; there is no audio, so nothing happens.
 */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
