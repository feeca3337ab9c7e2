// Stand-in for Minecraft's SoundEvents: only what MechTrowel calls.
package net.minecraft.sounds;

/**
 * These are unregistered here; in the game they are entries of the sound event registry.
 */
public class SoundEvents {
    public static final SoundEvent ITEM_BREAK = new SoundEvent("entity.item.break");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent("ui.button.click");
    public static final SoundEvent STONE_PLACE = new SoundEvent("block.stone.place");
    public static final SoundEvent WOOD_PLACE = new SoundEvent("block.wood.place");
    public static final SoundEvent GRASS_PLACE = new SoundEvent("block.grass.place");
}
