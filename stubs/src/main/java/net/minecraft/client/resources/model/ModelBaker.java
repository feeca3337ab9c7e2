// Stand-in for Minecraft's ModelBaker: only what MechTrowel calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/**
 * Gives models by id while baking.
 */
public interface ModelBaker {
    ResolvedModel getModel(Identifier id);
}
