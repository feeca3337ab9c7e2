// Stand-in for Minecraft's Block: only what MechTrowel calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A kind of block. Its states are the combinations of the state properties it is built with; the
 * default state takes each property's first value unless the block registers another default.
 * Every shape is the full cube or empty.
 */
public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    private final Properties properties;
    private final List<Property<?>> stateProperties;
    private BlockState defaultState;

    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateProperties = List.of(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) {
            values.put(property, property.getPossibleValues().get(0));
        }
        this.defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The state properties, in the order state strings list them. */
    public List<Property<?>> getStateProperties() {
        return stateProperties;
    }

    /** The state to place for a player's click: default, turned by the plain facing/axis rules. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, context.getNearestLookingDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            state = state.setValue(BlockStateProperties.AXIS, context.getClickedFace().getAxis());
        }
        return state;
    }

    /** Whether the state may stay at pos; blocks that need support override this. */
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /**
     * The state after the neighbour on the given side changed to neighborState; a block that lost
     * its support turns to air.
     */
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean isAir() {
        return properties.air;
    }

    /** Whether placing a block here may overwrite this one (air, grass, vines...). */
    public boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    public boolean hasBlockEntity() {
        return properties.blockEntity;
    }

    /** A right-click on this block with an item, before the item's own use; PASS lets the item act. */
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public SoundType getSoundType(BlockState state) {
        return properties.soundType;
    }

    /** The shape a ray aiming at the block meets. */
    public VoxelShape getShape(BlockState state) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    /** The shape entities collide with. */
    public VoxelShape getCollisionShape(BlockState state) {
        return properties.air || properties.noCollision ? Shapes.empty() : Shapes.block();
    }

    /** The hardness; negative means it cannot be broken. */
    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    /** The block drops its own item: two for a double slab, one per candle, pickle or egg. */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Item item = asItem();
        List<ItemStack> drops = new ArrayList<>();
        if (item == Items.AIR) {
            return drops;
        }
        int count = 1;
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            count = 2;
        }
        for (IntegerProperty property : List.of(BlockStateProperties.CANDLES, BlockStateProperties.PICKLES,
                BlockStateProperties.EGGS)) {
            if (state.hasProperty(property)) {
                count = state.getValue(property);
            }
        }
        drops.add(new ItemStack(item, count));
        return drops;
    }

    public Item asItem() {
        return Item.byBlock(this);
    }

    /** "block.<namespace>.<path>" from the registry id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** Whether the block at pos is solid enough to hold a torch, plant or door. */
    static boolean isSturdy(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.getBlock().getCollisionShape(state).isEmpty();
    }

    /** Ground plants grow on. */
    static boolean isDirt(BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM);
    }

    /** For wall-mounted blocks: away from the clicked side, or toward the player on a top/bottom click. */
    static Direction wallFacing(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        return face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** How a block behaves: hardness, sound, and whether it is air, replaceable or solid. */
    public static class Properties {
        private float destroyTime = 1.5F;
        private SoundType soundType = SoundType.STONE;
        private boolean air;
        private boolean replaceable;
        private boolean noCollision;
        private boolean blockEntity;

        public static Properties of() {
            return new Properties();
        }

        /** Hardness; -1 for unbreakable blocks. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties air() {
            this.air = true;
            this.replaceable = true;
            this.noCollision = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties noCollision() {
            this.noCollision = true;
            return this;
        }

        /** The block keeps a block entity (chests, shulker boxes). */
        public Properties blockEntity() {
            this.blockEntity = true;
            return this;
        }
    }
}
