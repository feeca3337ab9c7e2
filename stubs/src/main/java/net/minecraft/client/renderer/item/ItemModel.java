// Stand-in for Minecraft's ItemModel: only what MechTrowel calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;

/**
 * How an item stack is shown: fills in its render state.
 */
public interface ItemModel {
    void update(ItemStackRenderState renderState, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context,
                @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);

    /** An item model definition before baking. */
    interface Unbaked extends ResolvableModel {
        MapCodec<? extends Unbaked> type();

        ItemModel bake(BakingContext context, Matrix4fc transform);
    }

    /** What baking an item model has to hand. */
    record BakingContext(ModelBaker blockModelBaker) {
    }
}
