/*
 * Holds one named Trowel palette and converts it to and from NBT: a list of weighted block
 * entries, an optional icon state and a last-used timestamp. load rebuilds the whole palette from
 * a tag, reading at most MAX_BLOCKS_HARD_CAP entries through WeightedBlock.load. It then clamps
 * each weight and hands the palette to PaletteBalancer, and save writes the same keys back. The
 * index-based accessors read and change entries in place and ignore out-of-range indexes.
 * WeightedBlock keeps the raw tag of any state that resolves to air, so such an entry reports
 * itself unavailable and is saved back with that tag.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Represents a palette for the Trowel.
 * Contains a list of weighted blocks.
 */
public class PaletteData {
    private static final String TAG_NAME = "Name";
    private static final String TAG_BLOCKS = "Blocks";
    private static final String TAG_ICON_BLOCK = "IconBlock";
    private static final String TAG_LAST_USED = "LastUsed";
    
    /**
     * Applied only in load, where it limits how many saved entries are read.
     */
    public static final int MAX_BLOCKS_HARD_CAP = 256;
    /**
     * Enforced by clampName, which cuts longer names down to their first 64 characters.
     */
    public static final int MAX_NAME_LENGTH = 64;
    
    private String name;
    private final List<WeightedBlock> blocks;
    private BlockState iconBlock;
    private long lastUsedTime;
    
    public PaletteData() {
        this("New Palette");
    }
    
    public PaletteData(String name) {
        this.name = name;
        this.blocks = new ArrayList<>();
        this.iconBlock = null;
        // A new palette counts as used at the moment it is created.
        this.lastUsedTime = System.currentTimeMillis();
    }
    
    /**
     * Load palette data from NBT.
     */
    public void load(CompoundTag tag) {
        // A missing name becomes the default, and a longer name is truncated; for example, a saved
        // name of 70 characters loads as its first 64.
        this.name = clampName(tag.getString(TAG_NAME).orElse("New Palette"));
        if (tag.contains(TAG_ICON_BLOCK)) {
            // If the stored state fails to parse, the icon becomes null rather than keeping its
            // previous value.
            tag.getCompound(TAG_ICON_BLOCK).ifPresent(iconTag ->
                this.iconBlock = BlockState.CODEC.parse(NbtOps.INSTANCE, iconTag)
                    .result().orElse(null));
        } else {
            this.iconBlock = null;
        }
        // Without a stored timestamp, the time of loading is used.
        this.lastUsedTime = tag.getLong(TAG_LAST_USED).orElse(System.currentTimeMillis());
        
        // Clearing first makes load replace the entries rather than merge into them.
        blocks.clear();
        if (tag.contains(TAG_BLOCKS)) {
            var blockList = tag.getListOrEmpty(TAG_BLOCKS);
            // A saved list of 300 entries yields only the first 256. Entries that are not
            // compounds are skipped, so fewer may be added.
            int limit = Math.min(blockList.size(), MAX_BLOCKS_HARD_CAP);
            for (int i = 0; i < limit; i++) {
                blockList.getCompound(i).ifPresent(blockTag -> {
                    WeightedBlock weightedBlock = new WeightedBlock();
                    weightedBlock.load(blockTag);
                    blocks.add(weightedBlock);
                });
            }
        }
        
        // Runs once every entry is in place, because the balancer is given the whole palette.
        validateAndBalance();
    }
    
    private static String clampName(String raw) {
        if (raw == null) return "New Palette";
        return raw.length() > MAX_NAME_LENGTH ? raw.substring(0, MAX_NAME_LENGTH) : raw;
    }
    
    /**
     * Save palette data to NBT.
     */
    public void save(CompoundTag tag) {
        tag.putString(TAG_NAME, name);
        // The icon key is left out when there is no icon, and load reads its absence back as null.
        if (iconBlock != null) {
            tag.put(TAG_ICON_BLOCK, NbtUtils.writeBlockState(iconBlock));
        }
        tag.putLong(TAG_LAST_USED, lastUsedTime);
        
        ListTag blockList = new ListTag();
        for (WeightedBlock block : blocks) {
            CompoundTag blockTag = new CompoundTag();
            block.save(blockTag);
            blockList.add(blockTag);
        }
        // The Blocks list is always written, even when it is empty.
        tag.put(TAG_BLOCKS, blockList);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = clampName(name);
    }
    
    /**
     * Returns the backing list itself, so changes made through it alter this palette directly.
     */
    public List<WeightedBlock> getBlocks() {
        return blocks;
    }
    
    public boolean isEmpty() {
        return blocks.isEmpty();
    }
    
    /**
     * Get the percentage for a specific block index (0-100).
     */
    public int getPercentage(int index) {
        if (index >= 0 && index < blocks.size()) {
            // Weights are floats and are rounded to the nearest whole percent; for example, 33.5
            // gives 34.
            return Math.round(blocks.get(index).getWeight());
        }
        return 0;
    }
    
    /**
     * Set the percentage for a specific block index (0-100).
     */
    public void setPercentage(int index, int percentage) {
        if (index >= 0 && index < blocks.size()) {
            // Stores the value as given, without clamping or rebalancing; only load runs
            // validateAndBalance.
            blocks.get(index).setWeight(percentage);
        }
    }
    
    /**
     * Check if a block is weight-locked.
     */
    public boolean isLocked(int index) {
        if (index >= 0 && index < blocks.size()) {
            return blocks.get(index).isLocked();
        }
        return false;
    }
    
    /**
     * Set the lock state for a specific block.
     */
    public void setLocked(int index, boolean locked) {
        if (index >= 0 && index < blocks.size()) {
            blocks.get(index).setLocked(locked);
        }
    }
    
    /**
     * Validates percentages and balances them with PaletteBalancer.
     * - Each block: min 1%, max 100%
     */
    private void validateAndBalance() {
        if (blocks.isEmpty()) return;
        
        for (WeightedBlock block : blocks) {
            // Rounds, then clamps to 1..100, so 0.4 becomes 1 and 250 becomes 100. Every weight is
            // therefore a whole number before the balancer sees it.
            int percentage = Math.round(block.getWeight());
            percentage = Math.max(1, Math.min(100, percentage));
            block.setWeight(percentage);
        }
        PaletteBalancer.autoBalance(this);
    }
    
    public BlockState getIconBlock() {
        return iconBlock;
    }
    
    public void setIconBlock(BlockState iconBlock) {
        this.iconBlock = iconBlock;
    }
    
    public long getLastUsedTime() {
        return lastUsedTime;
    }
    
    public void updateLastUsedTime() {
        this.lastUsedTime = System.currentTimeMillis();
    }
    
    /**
     * Represents a block state with weighted probability and lock state.
     */
    public static class WeightedBlock {
        private static final String TAG_STATE = "BlockState";
        private static final String TAG_WEIGHT = "Weight";
        private static final String TAG_LOCKED = "Locked";
        private static final String TAG_SLOT_POSITION = "SlotPosition";
        private static final String TAG_COPYCAT_CONFIG = "CopycatConfig";
        private static final String TAG_FRAMED_CONFIG = "FramedConfig";
        private static final String TAG_ROTATION_CONFIG = "RotationConfig";
        private static final String TAG_ENABLED = "Enabled";
        private static final String TAG_EXACT_STATE = "ExactState";
        
        private BlockState state;
        /**
         * Copy of the saved state tag, kept when the state resolved to air. A non-null value marks
         * the entry unavailable and is what save writes back.
         */
        private CompoundTag unresolvedState;
        private float weight;
        private boolean locked;
        private boolean enabled = true;
        private boolean exactState = false;
        private int slotPosition = -1; // -1 = no position assigned (inventory slot position)
        private BlockRotationConfig rotationConfig;
        
        public WeightedBlock() {
            // Stone at full weight, which is also the starting point load overwrites field by
            // field.
            this(Blocks.STONE.defaultBlockState(), 100.0f, false);
        }
        
        public WeightedBlock(BlockState state, float weight, boolean locked) {
            this.state = state;
            this.weight = weight;
            this.locked = locked;
            this.slotPosition = -1; // No position assigned initially
            this.rotationConfig = null;
        }
        
        public WeightedBlock(BlockState state, float weight, boolean locked, int slotPosition) {
            this.state = state;
            this.weight = weight;
            this.locked = locked;
            this.slotPosition = slotPosition;
            this.rotationConfig = null;
        }
        
        public void load(CompoundTag tag) {
            // A state tag that does not parse falls back to air. Without a tag, the state is left
            // alone here and then set to air by rememberUnavailableState.
            tag.getCompound(TAG_STATE).ifPresent(stateTag ->
                this.state = BlockState.CODEC.parse(NbtOps.INSTANCE, stateTag)
                    .result().orElse(Blocks.AIR.defaultBlockState()));
            // Must run after the parse above, because it checks whether the parsed state is air.
            rememberUnavailableState(tag.getCompound(TAG_STATE).orElse(new CompoundTag()));
            // Each missing field falls back to the same value a freshly built entry has.
            this.weight = tag.getFloat(TAG_WEIGHT).orElse(100.0f);
            this.locked = tag.getBoolean(TAG_LOCKED).orElse(false);
            this.enabled = tag.getBoolean(TAG_ENABLED).orElse(true);
            this.exactState = tag.getBoolean(TAG_EXACT_STATE).orElse(false);
            this.slotPosition = tag.getInt(TAG_SLOT_POSITION).orElse(-1);
            tag.getCompound(TAG_ROTATION_CONFIG).ifPresent(rotTag -> {
                this.rotationConfig = new BlockRotationConfig();
                this.rotationConfig.load(rotTag);
            });
        }
        
        public void save(CompoundTag tag) {
            // Writing the kept raw tag instead of the air state carries the saved block id through
            // a load and save unchanged.
            tag.put(TAG_STATE, unresolvedState != null
                    ? unresolvedState.copy()
                    : NbtUtils.writeBlockState(state));
            tag.putFloat(TAG_WEIGHT, weight);
            tag.putBoolean(TAG_LOCKED, locked);
            tag.putBoolean(TAG_ENABLED, enabled);
            // These optional keys are written only when they differ from the values load assumes
            // for absent keys, so leaving them out reads back the same.
            if (exactState) {
                tag.putBoolean(TAG_EXACT_STATE, true);
            }
            if (slotPosition >= 0) {
                tag.putInt(TAG_SLOT_POSITION, slotPosition);
            }
            if (rotationConfig != null && rotationConfig.isConfigured()) {
                CompoundTag rotationTag = new CompoundTag();
                rotationConfig.save(rotationTag);
                tag.put(TAG_ROTATION_CONFIG, rotationTag);
            }
        }
        
        public BlockState getState() {
            return state;
        }
        
        public void setState(BlockState state) {
            this.state = state;
            // Choosing a concrete state makes the entry available again.
            this.unresolvedState = null;
        }

        private void rememberUnavailableState(CompoundTag raw) {
            // A missing state tag is treated like an unresolvable one: the state becomes air and
            // an empty tag is kept, so the entry still counts as unavailable.
            if (raw.isEmpty()) {
                state = Blocks.AIR.defaultBlockState();
            }
            // Any air result, whether from a failed parse or a stored air state, keeps a copy of
            // the raw tag; any other state clears it.
            unresolvedState = state.isAir() ? raw.copy() : null;
        }

        public boolean isAvailable() {
            return unresolvedState == null;
        }

        public String getUnavailableId() {
            if (unresolvedState == null) return "";
            // Reads the block id from the Name key of the kept raw tag.
            return unresolvedState.getString("Name").orElse("");
        }
        
        public float getWeight() {
            return weight;
        }
        
        public void setWeight(float weight) {
            this.weight = weight;
        }
        
        public boolean isLocked() {
            return locked;
        }
        
        public void setLocked(boolean locked) {
            this.locked = locked;
        }
        
        public boolean isEnabled() {
            // An unavailable entry reads as disabled even when its own flag is true; the flag
            // itself is still saved unchanged.
            return enabled && isAvailable();
        }
        
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        
        public int getSlotPosition() {
            return slotPosition;
        }
        
        public void setSlotPosition(int slotPosition) {
            this.slotPosition = slotPosition;
        }
        
        public BlockRotationConfig getRotationConfig() {
            return rotationConfig;
        }
        
        public void setRotationConfig(BlockRotationConfig config) {
            this.rotationConfig = config;
        }
        
        public boolean hasRotationConfig() {
            return rotationConfig != null && rotationConfig.isConfigured();
        }
        
        public boolean isExactState() {
            return exactState;
        }
        
        public void setExactState(boolean exactState) {
            this.exactState = exactState;
        }
    }
}
