/*
 * Holds the per-stack settings of a trowel: a list of palettes with an active index, rotation lock
 * and gradient data, the building mode and the one used before it, upgrade flags and their on/off
 * switches, two storage-network bindings, and milestone cooldown times. Data moves one way on each
 * use: getOrCreate copies the stack's custom-data tag into a fresh instance through load, callers
 * change it with the setters, and save(ItemStack) writes it back. Changes stay on the instance and
 * are lost unless save(ItemStack) is called afterwards. load fills missing keys with defaults,
 * resets out-of-range values and clears a storage "bound" flag whose position or dimension is
 * missing.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.config.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class TrowelData {
    
    /**
     * These key names are the stored format. Renaming one makes load treat every stack saved
     * earlier as missing that key and fall back to its default. The "GradientConfirmed" key is
     * written as a literal in load and save rather than through a constant.
     */
    private static final String TAG_PALETTES = "Palettes";
    private static final String TAG_ACTIVE_PALETTE = "ActivePalette";
    private static final String TAG_ROTATION_DATA = "RotationData";
    private static final String TAG_BUILDING_MODE = "BuildingMode";
    private static final String TAG_REPLACE_MODE = "ReplaceMode";
    private static final String TAG_WAND_ENABLED = "WandEnabled";
    private static final String TAG_CAPACITY_UPGRADED = "CapacityUpgraded";
    private static final String TAG_REACH_UPGRADED = "ReachUpgraded";
    private static final String TAG_GRADIENT_DATA = "GradientData";
    private static final String TAG_POINT_SELECTION_MODE = "PointSelectionMode";
    private static final String TAG_LAST_GRADIENT_POSITION = "LastGradientPosition";
    private static final String TAG_MILESTONE_COOLDOWNS = "MilestoneCooldowns";
    private static final String TAG_GRADIENT_ENABLED = "GradientEnabled";
    private static final String TAG_CHIPPED_CONVERSION_ENABLED = "ChippedConversionEnabled";
    private static final String TAG_CHIPPED_CONVERSION_ACTIVE = "ChippedConversionActive";
    private static final String TAG_CAPACITY_ACTIVE = "CapacityActive";
    private static final String TAG_REACH_ACTIVE = "ReachActive";
    private static final String TAG_DAMAGE = "Damage";
    private static final String TAG_LAST_USED_MODE = "LastUsedMode";
    private static final String TAG_PLACEMENT_RESTRICTION = "PlacementRestriction";
    
    private static final String TAG_AE2_ENABLED = "AE2Enabled";
    private static final String TAG_AE2_BOUND = "AE2Bound";
    private static final String TAG_AE2_ACCESS_POINT_POS = "AE2AccessPointPos";
    private static final String TAG_AE2_DIMENSION = "AE2Dimension";
    private static final String TAG_AE2_ACTIVE = "AE2Active";
    
    private static final String TAG_RS_ENABLED = "RSEnabled";
    private static final String TAG_RS_BOUND = "RSBound";
    private static final String TAG_RS_TRANSMITTER_POS = "RSTransmitterPos";
    private static final String TAG_RS_DIMENSION = "RSDimension";
    private static final String TAG_RS_ACTIVE = "RSActive";
    
    /**
     * load always leaves at least one entry, adding a palette named "Default" when none were read,
     * but removePalette can still empty the list.
     */
    private final List<PaletteData> palettes;
    /**
     * Kept within [0, palettes.size()) by load, setActivePaletteIndex and removePalette;
     * getActivePalette still checks the range before using it.
     */
    private int activePaletteIndex;
    private final RotationLockData rotationData;
    private final GradientData gradientData;
    private BuildingMode buildingMode;
    private boolean replaceMode;
    private boolean wandEnabled;
    private boolean capacityUpgraded;
    private boolean reachUpgraded;
    private boolean gradientConfirmed;
    private boolean gradientEnabled;
    /**
     * Neither written by save nor read by load, so it is false again on every instance returned by
     * getOrCreate.
     */
    private boolean hidePointWireframes;
    private PointSelectionMode pointSelectionMode = PointSelectionMode.NONE;
    /**
     * The -999 initializer only holds on an instance that is never loaded; load always assigns
     * this field, using 0.0 when the key is absent.
     */
    private float lastGradientPosition = -999.0f;
    /**
     * Maps a milestone key to the System.currentTimeMillis() value at which it was last shown; the
     * times are saved with the stack and compared against the clock in canShowMilestone.
     */
    private final java.util.Map<String, Long> milestoneCooldowns = new java.util.HashMap<>();
    private boolean chippedConversionEnabled;
    private boolean chippedConversionActive;
    private boolean capacityActive;
    private boolean reachActive;
    private int damage;
    private BuildingMode lastUsedMode;
    private PlacementRestriction placementRestriction;
    private boolean ae2Enabled;
    private boolean ae2Bound;
    /**
     * The positions and dimensions may be null; save writes them only when set, and load derives
     * the matching bound flag from them.
     */
    private BlockPos ae2AccessPointPos;
    private ResourceKey<Level> ae2Dimension;
    private boolean ae2Active;
    private boolean rsEnabled;
    private boolean rsBound;
    private BlockPos rsTransmitterPos;
    private ResourceKey<Level> rsDimension;
    private boolean rsActive;
    
    /**
     * ae2Enabled, rsEnabled, damage and hidePointWireframes are left at the Java defaults of false
     * and 0. wandEnabled starts from the config here, and load applies the same config override
     * again.
     */
    public TrowelData() {
        this.palettes = new ArrayList<>();
        this.activePaletteIndex = 0;
        this.rotationData = new RotationLockData();
        this.gradientData = new GradientData();
        this.buildingMode = BuildingMode.QUICK;
        this.replaceMode = false;
        this.wandEnabled = ConfigHelper.isWandModeWithoutUpgrade();
        this.capacityUpgraded = false;
        this.reachUpgraded = false;
        this.gradientConfirmed = true;
        this.gradientEnabled = false;
        this.chippedConversionEnabled = false;
        this.chippedConversionActive = true;
        this.capacityActive = true;
        this.reachActive = true;
        this.lastUsedMode = BuildingMode.BUILDER;
        this.placementRestriction = PlacementRestriction.NONE;
        this.ae2Bound = false;
        this.ae2AccessPointPos = null;
        this.ae2Dimension = null;
        this.ae2Active = true;
        this.rsBound = false;
        this.rsTransmitterPos = null;
        this.rsDimension = null;
        this.rsActive = true;
    }
    
    /**
     * A stack with no custom data yields an empty tag, so every field takes its load or
     * constructor default. copyTag gives a separate tag, and the stack itself is not written, so
     * nothing is created on it until save(ItemStack) runs.
     */
    public static TrowelData getOrCreate(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        TrowelData data = new TrowelData();
        data.load(tag);
        return data;
    }
    
    /**
     * The shown keys are removed before the merge because CompoundTag.merge only adds or
     * overwrites. Positions and dimensions are written only when non-null, so a cleared value
     * would otherwise survive from the old tag. The nested compounds would be merged key by
     * key, keeping stale sub-entries. Keys this class does not write are kept.
     */
    public void save(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // The full state is first written into an empty tag through the CompoundTag overload, so
        // the snapshot holds exactly what this instance currently contains.
        CompoundTag snapshot = new CompoundTag();
        this.save(snapshot);
        tag.remove(TAG_AE2_ACCESS_POINT_POS);
        tag.remove(TAG_AE2_DIMENSION);
        tag.remove(TAG_RS_TRANSMITTER_POS);
        tag.remove(TAG_RS_DIMENSION);
        tag.remove(TAG_GRADIENT_DATA);
        tag.remove(TAG_ROTATION_DATA);
        tag.remove(TAG_MILESTONE_COOLDOWNS);
        tag.merge(snapshot);
        // The tag is a copy, so the stack only changes when a new CustomData component is set on
        // it here.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Loads data from a CompoundTag.
     */
    public void load(CompoundTag tag) {
        // Cleared first so that loading into an instance that already has palettes replaces them
        // instead of appending.
        palettes.clear();
        if (tag.contains(TAG_PALETTES)) {
            ListTag paletteList = tag.getListOrEmpty(TAG_PALETTES);
            for (int i = 0; i < paletteList.size(); i++) {
                PaletteData palette = new PaletteData();
                // An entry that is not a compound still adds an empty PaletteData, which keeps the
                // list positions aligned with the saved indices.
                paletteList.getCompound(i).ifPresent(palette::load);
                palettes.add(palette);
            }
        }
        
        if (palettes.isEmpty()) {
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            palettes.add(defaultPalette);
        }
        
        // A saved index outside the loaded list resets to 0. For example, index 3 with two
        // palettes gives 0, and so does a negative index.
        activePaletteIndex = tag.getInt(TAG_ACTIVE_PALETTE).orElse(0);
        if (activePaletteIndex < 0 || activePaletteIndex >= palettes.size()) {
            activePaletteIndex = 0;
        }
        
        // When the key is absent, the rotation data keeps whatever state it already had, which for
        // an instance from getOrCreate is the constructor's state.
        tag.getCompound(TAG_ROTATION_DATA).ifPresent(rotationData::load);
        
        // Load gradient data
        tag.getCompound(TAG_GRADIENT_DATA).ifPresent(gradientTag -> {
            // resultOrPartial logs any error and still applies a partial result when the codec
            // produces one. The values are copied into the existing gradientData because that
            // field is final and may already be shared through getGradientData.
            GradientData.CODEC.parse(NbtOps.INSTANCE, gradientTag)
                .resultOrPartial(error -> MechTrowel.LOGGER.error("Failed to load gradient data: {}", error))
                .ifPresent(data -> {
                    gradientData.setSections(data.getSections());
                    gradientData.setAxis(data.getAxis());
                    gradientData.setPositionMode(data.getPositionMode());
                    gradientData.setStartPos(data.getStartPos());
                    gradientData.setEndPos(data.getEndPos());
                    gradientData.setRelativeDistance(data.getRelativeDistance());
                });
        });
        
        // An unknown name falls back to BUILDER. A missing key keeps the current value, which is
        // QUICK on a fresh instance.
        tag.getString(TAG_BUILDING_MODE).ifPresent(modeName -> {
            try {
                buildingMode = BuildingMode.valueOf(modeName);
            } catch (IllegalArgumentException e) {
                buildingMode = BuildingMode.BUILDER;
            }
        });
        
        // With no saved last mode, the other of QUICK and BUILDER is chosen. A current mode of
        // QUICK gives BUILDER, while BUILDER or WAND gives QUICK.
        tag.getString(TAG_LAST_USED_MODE).ifPresentOrElse(lastModeName -> {
            try {
                lastUsedMode = BuildingMode.valueOf(lastModeName);
            } catch (IllegalArgumentException e) {
                lastUsedMode = BuildingMode.BUILDER;
            }
        }, () -> {
            // Initialize lastUsedMode to a mode other than the current one for the first switch
            lastUsedMode = (buildingMode == BuildingMode.QUICK) ? BuildingMode.BUILDER : BuildingMode.QUICK;
        });
        
        replaceMode = tag.getBoolean(TAG_REPLACE_MODE).orElse(false);
        wandEnabled = tag.getBoolean(TAG_WAND_ENABLED).orElse(false);
        
        // The config setting that allows wand mode without an upgrade overrides a stored false
        // every time a stack is loaded.
        if (ConfigHelper.isWandModeWithoutUpgrade()) {
            wandEnabled = true;
        }
        
        capacityUpgraded = tag.getBoolean(TAG_CAPACITY_UPGRADED).orElse(false);
        reachUpgraded = tag.getBoolean(TAG_REACH_UPGRADED).orElse(false);
        gradientConfirmed = tag.getBoolean("GradientConfirmed").orElse(true);
        tag.getString(TAG_POINT_SELECTION_MODE).ifPresent(mode -> {
            try {
                pointSelectionMode = PointSelectionMode.valueOf(mode);
            } catch (IllegalArgumentException e) {
                pointSelectionMode = PointSelectionMode.NONE;
            }
        });
        // Falls back to 0.0, not the field's -999 initializer.
        lastGradientPosition = tag.getFloat(TAG_LAST_GRADIENT_POSITION).orElse(0.0f);
        // Entries are added to the existing map without clearing it first; an entry that cannot be
        // read as a long is stored as 0, which canShowMilestone treats as long expired.
        tag.getCompound(TAG_MILESTONE_COOLDOWNS).ifPresent(cooldowns ->
            cooldowns.keySet().forEach(key -> milestoneCooldowns.put(key, cooldowns.getLong(key).orElse(0L))));
        gradientEnabled = tag.getBoolean(TAG_GRADIENT_ENABLED).orElse(false);
        chippedConversionEnabled = tag.getBoolean(TAG_CHIPPED_CONVERSION_ENABLED).orElse(false);
        chippedConversionActive = tag.getBoolean(TAG_CHIPPED_CONVERSION_ACTIVE).orElse(true);
        capacityActive = tag.getBoolean(TAG_CAPACITY_ACTIVE).orElse(true);
        reachActive = tag.getBoolean(TAG_REACH_ACTIVE).orElse(true);
        damage = tag.getInt(TAG_DAMAGE).orElse(0);
        tag.getString(TAG_PLACEMENT_RESTRICTION).ifPresent(restriction -> {
            try {
                placementRestriction = PlacementRestriction.valueOf(restriction);
            } catch (IllegalArgumentException e) {
                placementRestriction = PlacementRestriction.NONE;
            }
        });
        
        ae2Enabled = tag.getBoolean(TAG_AE2_ENABLED).orElse(false);
        ae2Bound = tag.getBoolean(TAG_AE2_BOUND).orElse(false);
        // The array needs at least three ints, read as x, y and z, and any extra values are
        // ignored. A shorter array leaves the field as it was, which is null on a fresh instance.
        if (tag.contains(TAG_AE2_ACCESS_POINT_POS)) {
            int[] posArr = tag.getIntArray(TAG_AE2_ACCESS_POINT_POS).orElse(new int[0]);
            if (posArr.length >= 3) {
                ae2AccessPointPos = new BlockPos(posArr[0], posArr[1], posArr[2]);
            }
        }
        // An unparsable identifier yields null here, which validateStorageBindings then treats as
        // an unbound network.
        tag.getString(TAG_AE2_DIMENSION).ifPresent(dimString -> {
            ae2Dimension = readDimension(dimString);
        });
        ae2Active = tag.getBoolean(TAG_AE2_ACTIVE).orElse(true);
        
        rsEnabled = tag.getBoolean(TAG_RS_ENABLED).orElse(false);
        rsBound = tag.getBoolean(TAG_RS_BOUND).orElse(false);
        if (tag.contains(TAG_RS_TRANSMITTER_POS)) {
            int[] posArr = tag.getIntArray(TAG_RS_TRANSMITTER_POS).orElse(new int[0]);
            if (posArr.length >= 3) {
                rsTransmitterPos = new BlockPos(posArr[0], posArr[1], posArr[2]);
            }
        }
        tag.getString(TAG_RS_DIMENSION).ifPresent(dimString -> {
            rsDimension = readDimension(dimString);
        });
        rsActive = tag.getBoolean(TAG_RS_ACTIVE).orElse(true);
        // Runs after both positions and both dimensions have been read, so a bound flag stays true
        // only when its target was fully restored.
        validateStorageBindings();
    }
    
    /**
     * Identifier.tryParse returns null for a malformed string instead of throwing. A valid
     * identifier is wrapped as a dimension key without checking that such a level exists.
     */
    private static ResourceKey<Level> readDimension(String name) {
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(name);
        return id == null ? null : ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id);
    }
    
    /**
     * Only the bound flags are cleared; the enabled and active flags and any position or dimension
     * that was read are kept.
     */
    private void validateStorageBindings() {
        if (ae2AccessPointPos == null || ae2Dimension == null) {
            ae2Bound = false;
        }
        if (rsTransmitterPos == null || rsDimension == null) {
            rsBound = false;
        }
    }
    
    /**
     * Saves data to a CompoundTag.
     */
    public void save(CompoundTag tag) {
        // Writes every persisted field unconditionally, except lastUsedMode, the gradient data and
        // the storage positions and dimensions, which are written only when present or encodable.
        ListTag paletteList = new ListTag();
        for (PaletteData palette : palettes) {
            CompoundTag paletteTag = new CompoundTag();
            palette.save(paletteTag);
            paletteList.add(paletteTag);
        }
        tag.put(TAG_PALETTES, paletteList);
        
        tag.putInt(TAG_ACTIVE_PALETTE, activePaletteIndex);
        
        CompoundTag rotationTag = new CompoundTag();
        rotationData.save(rotationTag);
        tag.put(TAG_ROTATION_DATA, rotationTag);
        
        // Save gradient data
        GradientData.CODEC.encodeStart(NbtOps.INSTANCE, gradientData)
            .resultOrPartial(error -> MechTrowel.LOGGER.error("Failed to save gradient data: {}", error))
            .ifPresent(gradientTag -> tag.put(TAG_GRADIENT_DATA, gradientTag));
        
        tag.putString(TAG_BUILDING_MODE, buildingMode.name());
        if (lastUsedMode != null) {
            tag.putString(TAG_LAST_USED_MODE, lastUsedMode.name());
        }
        tag.putBoolean(TAG_REPLACE_MODE, replaceMode);
        tag.putBoolean(TAG_WAND_ENABLED, wandEnabled);
        tag.putBoolean(TAG_CAPACITY_UPGRADED, capacityUpgraded);
        tag.putBoolean(TAG_REACH_UPGRADED, reachUpgraded);
        tag.putBoolean("GradientConfirmed", gradientConfirmed);
        tag.putString(TAG_POINT_SELECTION_MODE, pointSelectionMode.name());
        tag.putFloat(TAG_LAST_GRADIENT_POSITION, lastGradientPosition);
        // A fresh compound is written each time, so the map's current contents fully define the
        // saved cooldowns.
        CompoundTag cooldownsTag = new CompoundTag();
        milestoneCooldowns.forEach(cooldownsTag::putLong);
        tag.put(TAG_MILESTONE_COOLDOWNS, cooldownsTag);
        tag.putBoolean(TAG_GRADIENT_ENABLED, gradientEnabled);
        tag.putBoolean(TAG_CHIPPED_CONVERSION_ENABLED, chippedConversionEnabled);
        tag.putBoolean(TAG_CHIPPED_CONVERSION_ACTIVE, chippedConversionActive);
        tag.putBoolean(TAG_CAPACITY_ACTIVE, capacityActive);
        tag.putBoolean(TAG_REACH_ACTIVE, reachActive);
        tag.putInt(TAG_DAMAGE, damage);
        tag.putString(TAG_PLACEMENT_RESTRICTION, placementRestriction.name());
        
        tag.putBoolean(TAG_AE2_ENABLED, ae2Enabled);
        tag.putBoolean(TAG_AE2_BOUND, ae2Bound);
        if (ae2AccessPointPos != null) {
            // Stored as a three-int array in x, y, z order, which is the layout load expects.
            tag.putIntArray(TAG_AE2_ACCESS_POINT_POS, new int[]{ae2AccessPointPos.getX(), ae2AccessPointPos.getY(), ae2AccessPointPos.getZ()});
        }
        if (ae2Dimension != null) {
            tag.putString(TAG_AE2_DIMENSION, ae2Dimension.identifier().toString());
        }
        tag.putBoolean(TAG_AE2_ACTIVE, ae2Active);
        
        tag.putBoolean(TAG_RS_ENABLED, rsEnabled);
        tag.putBoolean(TAG_RS_BOUND, rsBound);
        if (rsTransmitterPos != null) {
            tag.putIntArray(TAG_RS_TRANSMITTER_POS, new int[]{rsTransmitterPos.getX(), rsTransmitterPos.getY(), rsTransmitterPos.getZ()});
        }
        if (rsDimension != null) {
            tag.putString(TAG_RS_DIMENSION, rsDimension.identifier().toString());
        }
        tag.putBoolean(TAG_RS_ACTIVE, rsActive);
    }
    
    /**
     * Returns null when the list is empty, which can happen after removePalette, so callers must
     * handle a null result.
     */
    public PaletteData getActivePalette() {
        if (palettes.isEmpty() || activePaletteIndex < 0 || activePaletteIndex >= palettes.size()) {
            return null;
        }
        return palettes.get(activePaletteIndex);
    }
    
    /**
     * Wraps around: with three palettes, index 2 moves to 0. An empty list leaves the index
     * unchanged.
     */
    public void cycleActivePalette() {
        if (!palettes.isEmpty()) {
            activePaletteIndex = (activePaletteIndex + 1) % palettes.size();
        }
    }
    
    /**
     * Returns false once the list has reached the configured maximum. Palettes already loaded
     * beyond a lowered maximum are not trimmed.
     */
    public boolean addPalette(PaletteData palette) {
        if (palettes.size() < ConfigHelper.getMaxPalettes()) {
            palettes.add(palette);
            return true;
        }
        return false;
    }
    
    /**
     * The removed index is passed to the gradient data so it can update its references to
     * palettes. The active index is moved only when it falls off the end: with three palettes,
     * active 2, removing 2 gives active 1. Removing an entry below the active one leaves the index
     * unchanged, so it then points at the following palette.
     */
    public void removePalette(int index) {
        if (index >= 0 && index < palettes.size()) {
            palettes.remove(index);
            gradientData.removePaletteReferences(index);
            if (activePaletteIndex >= palettes.size() && !palettes.isEmpty()) {
                activePaletteIndex = palettes.size() - 1;
            }
        }
    }
    
    /**
     * Returns the live list, so changes made through it bypass the maximum checked in addPalette.
     */
    public List<PaletteData> getPalettes() {
        return palettes;
    }
    
    public GradientData getGradientData() {
        return gradientData;
    }
    
    /**
     * Copies the values into the owned instance instead of replacing it, so references obtained
     * earlier from getGradientData see the new values.
     */
    public void setGradientData(GradientData gradientData) {
        this.gradientData.setSections(gradientData.getSections());
        this.gradientData.setAxis(gradientData.getAxis());
        this.gradientData.setPositionMode(gradientData.getPositionMode());
        this.gradientData.setStartPos(gradientData.getStartPos());
        this.gradientData.setEndPos(gradientData.getEndPos());
        this.gradientData.setRelativeDistance(gradientData.getRelativeDistance());
    }
    
    public int getActivePaletteIndex() {
        return activePaletteIndex;
    }
    
    /**
     * An out-of-range index is ignored without any signal to the caller.
     */
    public void setActivePaletteIndex(int index) {
        if (index >= 0 && index < palettes.size()) {
            activePaletteIndex = index;
        }
    }
    
    public RotationLockData getRotationLockData() {
        return rotationData;
    }
    
    public BuildingMode getBuildingMode() {
        return buildingMode;
    }
    
    /**
     * Setting the current mode again leaves lastUsedMode alone, so switchToLastUsedMode still has
     * a different mode to return to.
     */
    public void setBuildingMode(BuildingMode mode) {
        if (mode != buildingMode) {
            lastUsedMode = buildingMode;
            buildingMode = mode;
        }
    }
    
    /**
     * Cycles QUICK, BUILDER, WAND and back to QUICK, skipping WAND when the wand is disabled.
     * lastUsedMode records the mode being left on every call.
     */
    public void toggleBuildingMode() {
        lastUsedMode = buildingMode;
        switch (buildingMode) {
            case QUICK -> buildingMode = BuildingMode.BUILDER;
            case BUILDER -> {
                if (wandEnabled) {
                    buildingMode = BuildingMode.WAND;
                } else {
                    buildingMode = BuildingMode.QUICK;
                }
            }
            case WAND -> buildingMode = BuildingMode.QUICK;
        }
    }
    
    /**
     * Swaps the current and previous modes, so two calls in a row return to the starting mode.
     */
    public void switchToLastUsedMode() {
        BuildingMode temp = buildingMode;
        buildingMode = lastUsedMode;
        lastUsedMode = temp;
    }
    
    public boolean isReplaceMode() {
        return replaceMode;
    }
    
    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }
    
    public boolean isPreviewActive() {
        return buildingMode == BuildingMode.WAND;
    }
    
    public boolean isWandEnabled() {
        return wandEnabled;
    }
    
    /**
     * Disabling the wand while in WAND mode drops to BUILDER. lastUsedMode is not changed.
     */
    public void setWandEnabled(boolean wandEnabled) {
        this.wandEnabled = wandEnabled;
        if (!wandEnabled && buildingMode == BuildingMode.WAND) {
            buildingMode = BuildingMode.BUILDER;
        }
    }
    
    public boolean isCapacityUpgraded() {
        return capacityUpgraded;
    }
    
    public void setCapacityUpgraded(boolean capacityUpgraded) {
        this.capacityUpgraded = capacityUpgraded;
    }
    
    /**
     * A fixed 225 applies only when the capacity upgrade is both installed and switched on;
     * otherwise the configured limit applies.
     */
    public int getMaxWandBlocks() {
        if (capacityUpgraded && capacityActive) {
            return 225;
        }
        return ConfigHelper.getWandMaxBlocks();
    }
    
    public boolean isReachUpgraded() {
        return reachUpgraded;
    }
    
    public void setReachUpgraded(boolean reachUpgraded) {
        this.reachUpgraded = reachUpgraded;
    }
    
    /**
     * The configured bonus applies only when the reach upgrade is installed and switched on;
     * otherwise the bonus is 0.
     */
    public double getReachBonus() {
        if (reachUpgraded && reachActive) {
            return ConfigHelper.getReachUpgradeBonus();
        }
        return 0.0;
    }
    
    public boolean isCapacityActive() {
        return capacityActive;
    }
    
    public void setCapacityActive(boolean capacityActive) {
        this.capacityActive = capacityActive;
    }
    
    public boolean isReachActive() {
        return reachActive;
    }
    
    public void setReachActive(boolean reachActive) {
        this.reachActive = reachActive;
    }
    
    public boolean isAE2Enabled() {
        return ae2Enabled;
    }
    
    public void setAE2Enabled(boolean ae2Enabled) {
        this.ae2Enabled = ae2Enabled;
    }
    
    public boolean isAE2Bound() {
        return ae2Bound;
    }
    
    /**
     * The storage setters do not re-run validateStorageBindings, so a bound flag set without a
     * position and dimension stays true until the next load clears it.
     */
    public void setAE2Bound(boolean ae2Bound) {
        this.ae2Bound = ae2Bound;
    }
    
    public BlockPos getAE2AccessPointPos() {
        return ae2AccessPointPos;
    }
    
    public void setAE2AccessPointPos(BlockPos ae2AccessPointPos) {
        this.ae2AccessPointPos = ae2AccessPointPos;
    }
    
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getAE2Dimension() {
        return ae2Dimension;
    }
    
    public void setAE2Dimension(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> ae2Dimension) {
        this.ae2Dimension = ae2Dimension;
    }
    
    public boolean isAE2Active() {
        return ae2Active;
    }
    
    public void setAE2Active(boolean ae2Active) {
        this.ae2Active = ae2Active;
    }
    
    public boolean isRSEnabled() {
        return rsEnabled;
    }
    
    public void setRSEnabled(boolean rsEnabled) {
        this.rsEnabled = rsEnabled;
    }
    
    public boolean isRSBound() {
        return rsBound;
    }
    
    public void setRSBound(boolean rsBound) {
        this.rsBound = rsBound;
    }
    
    public BlockPos getRSTransmitterPos() {
        return rsTransmitterPos;
    }
    
    public void setRSTransmitterPos(BlockPos rsTransmitterPos) {
        this.rsTransmitterPos = rsTransmitterPos;
    }
    
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getRSDimension() {
        return rsDimension;
    }
    
    public void setRSDimension(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> rsDimension) {
        this.rsDimension = rsDimension;
    }
    
    public boolean isRSActive() {
        return rsActive;
    }
    
    public void setRSActive(boolean rsActive) {
        this.rsActive = rsActive;
    }

    public boolean isGradientConfirmed() {
        return gradientConfirmed;
    }

    public void setGradientConfirmed(boolean gradientConfirmed) {
        this.gradientConfirmed = gradientConfirmed;
    }
    
    public boolean isHidePointWireframes() {
        return hidePointWireframes;
    }
    
    public void setHidePointWireframes(boolean hidePointWireframes) {
        this.hidePointWireframes = hidePointWireframes;
    }
    
    public PointSelectionMode getPointSelectionMode() {
        return pointSelectionMode;
    }
    
    public void setPointSelectionMode(PointSelectionMode mode) {
        this.pointSelectionMode = mode;
    }
    
    public float getLastGradientPosition() {
        return lastGradientPosition;
    }
    
    public void setLastGradientPosition(float position) {
        this.lastGradientPosition = position;
    }
    
    /**
     * Returns true when the key was never shown or more than 3000 ms have passed. For example,
     * shown at t=1000, a query at t=3500 gives 2500 and returns false, while one at t=4001 returns
     * true.
     */
    public boolean canShowMilestone(String key) {
        Long lastShown = milestoneCooldowns.get(key);
        if (lastShown == null) {
            return true;
        }
        // 3 second cooldown
        return System.currentTimeMillis() - lastShown > 3000;
    }

    /**
     * Entries older than 10000 ms are pruned on each mark, keeping the map and its saved tag
     * small. The entry just written is never pruned.
     */
    public void markMilestoneShown(String key) {
        milestoneCooldowns.put(key, System.currentTimeMillis());
        // Clean up old entries
        milestoneCooldowns.entrySet().removeIf(entry -> System.currentTimeMillis() - entry.getValue() > 10000);
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public boolean isChippedConversionEnabled() {
        return chippedConversionEnabled;
    }

    public void setChippedConversionEnabled(boolean enabled) {
        this.chippedConversionEnabled = enabled;
    }

    public boolean isChippedConversionActive() {
        return chippedConversionActive;
    }

    public void setChippedConversionActive(boolean active) {
        this.chippedConversionActive = active;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public PlacementRestriction getPlacementRestriction() {
        return placementRestriction;
    }

    public void setPlacementRestriction(PlacementRestriction restriction) {
        this.placementRestriction = restriction;
    }

    /**
     * Forward and backward both wrap through every restriction using the enum's next and previous.
     */
    public void cycleRestrictionForward() {
        this.placementRestriction = this.placementRestriction.next();
    }

    public void cycleRestrictionBackward() {
        this.placementRestriction = this.placementRestriction.previous();
    }

    /**
     * Saved and loaded by constant name, so renaming a constant makes stored stacks fall back to
     * the defaults chosen in load.
     */
    public enum BuildingMode {
        QUICK,
        BUILDER,
        WAND;
        
        public net.minecraft.network.chat.MutableComponent label() {
            // Locale.ROOT keeps the lowercased translation key the same in every system locale.
            return net.minecraft.network.chat.Component.translatable("gui.mechtrowel.mode." + name().toLowerCase(java.util.Locale.ROOT));
        }
    }
    
    /**
     * Saved by constant name; an unknown stored name loads as NONE.
     */
    public enum PlacementRestriction {
        NONE,
        HORIZONTAL,
        VERTICAL,
        EAST_WEST,
        NORTH_SOUTH;
        
        public net.minecraft.network.chat.MutableComponent label() {
            return net.minecraft.network.chat.Component.translatable("gui.mechtrowel.restriction." + name().toLowerCase(java.util.Locale.ROOT));
        }

        /**
         * Wraps from NORTH_SOUTH back to NONE.
         */
        public PlacementRestriction next() {
            PlacementRestriction[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        public PlacementRestriction previous() {
            PlacementRestriction[] values = values();
            // Adding the length before the modulo avoids a negative index: NONE, at ordinal 0,
            // gives (0 - 1 + 5) % 5 = 4, which is NORTH_SOUTH.
            return values[(ordinal() - 1 + values.length) % values.length];
        }
    }
    /**
     * Saved by constant name; an unknown stored name loads as NONE.
     */
    public enum PointSelectionMode {
        NONE,
        START_POINT,
        END_POINT
    }
}
