// Stand-in for Minecraft's LootContextParams: only what MechTrowel calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    /**
     * THIS_ENTITY is typed LivingEntity in this stub, whereas Minecraft's key is typed Entity, so
     * here only living entities can be passed for it.
     */
    public static final ContextKey<LivingEntity> THIS_ENTITY = key("this_entity");
    public static final ContextKey<Vec3> ORIGIN = key("origin");
    public static final ContextKey<BlockState> BLOCK_STATE = key("block_state");
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = key("block_entity");
    public static final ContextKey<ItemStack> TOOL = key("tool");

    private static <T> ContextKey<T> key(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }
}
