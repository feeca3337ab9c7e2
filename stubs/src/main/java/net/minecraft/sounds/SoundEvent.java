// Stand-in for Minecraft's SoundEvent: only what MechTrowel calls.
package net.minecraft.sounds;

/** A named sound. Sounds are never played in the stand-in. */
public class SoundEvent {
    private final String name;

    public SoundEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
