// Stand-in for Minecraft's BlockState: only what MechTrowel calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * One state of a block: the block plus a value for each of its properties. Immutable; setValue
 * gives a new state. Two states are equal when block and values are.
 */
public final class BlockState {
    /** Written as {Name: "minecraft:oak_stairs", Properties: {facing: "north", ...}}. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockState state) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("Name", ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()))));
            if (!state.values.isEmpty()) {
                Map<String, T> properties = new LinkedHashMap<>();
                state.values.forEach((property, value) -> properties.put(property.getName(), ops.createString(nameOf(property, value))));
                map.put("Properties", ops.createMap(properties));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<BlockState> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) {
                    return DataResult.error(() -> "Block state without Name");
                }
                return ops.getStringValue(name).flatMap(text -> {
                    Identifier id = Identifier.tryParse(text);
                    if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                        return DataResult.error(() -> "Unknown block " + text);
                    }
                    BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
                    T properties = map.get("Properties");
                    if (properties == null) {
                        return DataResult.success(state);
                    }
                    Optional<Map<String, T>> propertyMap = ops.getMap(properties).result();
                    if (propertyMap.isPresent()) {
                        for (Map.Entry<String, T> entry : propertyMap.get().entrySet()) {
                            Optional<String> value = ops.getStringValue(entry.getValue()).result();
                            if (value.isPresent()) {
                                state = state.trySetValue(entry.getKey(), value.get());
                            }
                        }
                    }
                    return DataResult.success(state);
                });
            });
        }
    };

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        // Minecraft keeps one shared, precomputed instance per combination of values and returns
        // it here, so its states compare by identity; this stub builds a fresh state each time and
        // relies on equals and hashCode instead.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(owner, copy);
    }

    /** The state with the named property set from its string form; unknown names or values are ignored. */
    private BlockState trySetValue(String propertyName, String valueText) {
        for (Property<?> property : values.keySet()) {
            if (property.getName().equals(propertyName)) {
                return withParsed(property, valueText);
            }
        }
        return this;
    }

    private <T extends Comparable<T>> BlockState withParsed(Property<T> property, String valueText) {
        return property.getValue(valueText).map(value -> setValue(property, value)).orElse(this);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public boolean isAir() {
        return owner.isAir();
    }

    public boolean canBeReplaced() {
        return owner.canBeReplaced(this);
    }

    public boolean hasBlockEntity() {
        return owner.hasBlockEntity();
    }

    public boolean canSurvive(BlockGetter level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        Holder<Block> holder = BuiltInRegistries.BLOCK.wrapAsHolder(owner);
        return holder instanceof Holder.Reference<Block> reference && reference.is(tag);
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.owner == owner && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner) * 31 + values.hashCode();
    }

    /** "minecraft:oak_stairs[facing=north,half=bottom,shape=straight]" */
    @Override
    public String toString() {
        // Minecraft starts with the block's own toString, which wraps the id as Block{...}; this
        // stub writes the bare registry id.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        if (values.isEmpty()) {
            return id;
        }
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
