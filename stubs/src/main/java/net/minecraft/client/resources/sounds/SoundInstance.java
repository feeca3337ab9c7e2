// Stand-in for Minecraft's SoundInstance: only what MechTrowel calls.
package net.minecraft.client.resources.sounds;

/**
 * A sound to play.
 */
public interface SoundInstance {
}
