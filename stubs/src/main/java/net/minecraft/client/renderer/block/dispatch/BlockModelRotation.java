// Stand-in for Minecraft's BlockModelRotation: only what MechTrowel calls.
package net.minecraft.client.renderer.block.dispatch;

/**
 * A rotation applied when baking a model.
 */
public enum BlockModelRotation {
    IDENTITY
}
