// Stand-in for Minecraft's TextureSlots: only what MechTrowel calls.
package net.minecraft.client.resources.model.sprite;

/**
 * A model's named textures.
 */
public class TextureSlots {
}
