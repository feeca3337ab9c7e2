/*
 * Holds one slot's rotation settings: a set of locked face directions, plus stair, slab and open
 * modes and a stair-link flag. The toggle and set methods keep at most one horizontal and one
 * vertical direction in the lock set. load and save move the whole state to and from a
 * CompoundTag, packing the locks into one int bitmask. isConfigured and clear measure against, or
 * restore, the defaults the no-arg constructor sets.
 */
package com.valdetia.mechtrowel.data;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Per-block-slot rotation configuration:
 *   - Per-face-direction rotation locks (at most one horizontal and one vertical direction)
 *   - Stair mode, stair link toggle, slab mode, open mode
 */
public class BlockRotationConfig {

    /**
     * These keys name the entries in saved tags; renaming one makes load fall back to the default
     * for data written under the old key.
     */
    private static final String TAG_LOCKED_FACES = "LockedFaces";
    private static final String TAG_STAIR_MODE   = "StairMode";
    private static final String TAG_SLAB_MODE    = "SlabMode";
    private static final String TAG_OPEN_MODE    = "OpenMode";
    private static final String TAG_STAIR_LINK   = "StairLink";

    /**
     * Direction.values() ordinal order: DOWN=0, UP=1, NORTH=2, SOUTH=3, WEST=4, EAST=5.
     * Encoded as a set into a 6-bit int for NBT serialization.
     */
    private final Set<Direction> lockedFaces;

    private RotationLockData.StairMode stairMode;
    private RotationLockData.SlabMode  slabMode;
    private RotationLockData.OpenMode  openMode;
    private boolean stairLink;

    public BlockRotationConfig() {
        this.lockedFaces = EnumSet.noneOf(Direction.class);
        this.stairMode   = RotationLockData.StairMode.AUTO;
        this.slabMode    = RotationLockData.SlabMode.AUTO;
        this.openMode    = RotationLockData.OpenMode.AUTO;
        this.stairLink   = true;
    }

    /**
     * Copy constructor.
     */
    public BlockRotationConfig(BlockRotationConfig other) {
        // Builds a fresh EnumSet, so later lock changes on either copy do not show up in the
        // other; the mode values are enum constants shared by reference.
        this.lockedFaces = EnumSet.copyOf(other.lockedFaces.isEmpty() ? EnumSet.noneOf(Direction.class) : other.lockedFaces);
        this.stairMode   = other.stairMode;
        this.slabMode    = other.slabMode;
        this.openMode    = other.openMode;
        this.stairLink   = other.stairLink;
    }

    // ========== NBT I/O ==========

    public void load(CompoundTag tag) {
        // Clears first, so a tag without LockedFaces leaves no locks instead of keeping whatever
        // was set before.
        lockedFaces.clear();
        if (tag.contains(TAG_LOCKED_FACES)) {
            int bits = tag.getInt(TAG_LOCKED_FACES).orElse(0);
            for (Direction dir : Direction.values()) {
                // Bit n set means the direction with ordinal n is locked; e.g. bits 5 (binary 101)
                // restores DOWN and NORTH.
                if ((bits & (1 << dir.ordinal())) != 0) {
                    lockedFaces.add(dir);
                }
            }
        }
        stairMode = RotationLockData.StairMode.fromString(tag.getString(TAG_STAIR_MODE).orElse("auto"));
        slabMode  = RotationLockData.SlabMode.fromString(tag.getString(TAG_SLAB_MODE).orElse("auto"));
        openMode  = RotationLockData.OpenMode.fromString(tag.getString(TAG_OPEN_MODE).orElse("auto"));
        // A missing StairLink entry reads as true, matching the constructor default.
        stairLink = !tag.contains(TAG_STAIR_LINK) || tag.getBoolean(TAG_STAIR_LINK).orElse(true);
    }

    public void save(CompoundTag tag) {
        // Packs each locked direction as 1 << ordinal, the inverse of load; locking NORTH and UP
        // gives 4 | 2 = 6. Every field is written, even at its default.
        int bits = 0;
        for (Direction dir : lockedFaces) {
            bits |= (1 << dir.ordinal());
        }
        tag.putInt(TAG_LOCKED_FACES, bits);
        tag.putString(TAG_STAIR_MODE, stairMode.getName());
        tag.putString(TAG_SLAB_MODE, slabMode.getName());
        tag.putString(TAG_OPEN_MODE, openMode.getName());
        tag.putBoolean(TAG_STAIR_LINK, stairLink);
    }

    /**
     * Whether this config has any non-default state.
     */
    public boolean isConfigured() {
        // Compares each field with the values set by the no-arg constructor and clear(); stairLink
        // defaults to true, so false counts as configured.
        return !lockedFaces.isEmpty()
                || stairMode != RotationLockData.StairMode.AUTO
                || slabMode != RotationLockData.SlabMode.AUTO
                || openMode != RotationLockData.OpenMode.AUTO
                || !stairLink; // non-default
    }

    // ========== Per-Face Lock Operations ==========

    /**
     * Toggle a direction lock. Only one direction per axis (horizontal/vertical) can be locked.
     */
    public void toggleDirectionLock(Direction direction) {
        // Toggling an already locked direction only unlocks it; otherwise the other direction on
        // the same axis group is dropped first, so locked {NORTH, UP} plus toggle EAST becomes
        // {UP, EAST}.
        if (lockedFaces.contains(direction)) {
            lockedFaces.remove(direction);
        } else {
            if (direction.getAxis().isHorizontal()) {
                lockedFaces.removeIf(d -> d.getAxis().isHorizontal());
            } else {
                lockedFaces.removeIf(d -> d.getAxis().isVertical());
            }
            lockedFaces.add(direction);
        }
    }

    /**
     * Set a specific direction lock (replaces the other direction on the same axis).
     */
    public void setDirectionLock(Direction direction) {
        // Same replacement rule as toggleDirectionLock but never unlocks: setting an already
        // locked direction removes and re-adds it, leaving the set unchanged.
        if (direction.getAxis().isHorizontal()) {
            lockedFaces.removeIf(d -> d.getAxis().isHorizontal());
        } else {
            lockedFaces.removeIf(d -> d.getAxis().isVertical());
        }
        lockedFaces.add(direction);
    }

    public boolean isDirectionLocked(Direction direction) {
        return lockedFaces.contains(direction);
    }

    public Direction getLockedHorizontalDirection() {
        // Returns null when no horizontal direction is locked; EnumSet iterates in ordinal order,
        // so if load produced several horizontal bits the lowest ordinal wins.
        for (Direction dir : lockedFaces) {
            if (dir.getAxis().isHorizontal()) return dir;
        }
        return null;
    }

    public Direction getLockedVerticalDirection() {
        // Returns null when neither UP nor DOWN is locked.
        for (Direction dir : lockedFaces) {
            if (dir.getAxis().isVertical()) return dir;
        }
        return null;
    }

    public void clearLocks() {
        // Drops only the locks; the modes and stairLink are kept, unlike clear().
        lockedFaces.clear();
    }

    /**
     * Clear all config back to defaults.
     */
    public void clear() {
        lockedFaces.clear();
        stairMode = RotationLockData.StairMode.AUTO;
        slabMode  = RotationLockData.SlabMode.AUTO;
        openMode  = RotationLockData.OpenMode.AUTO;
        stairLink = true;
    }

    // ========== Getters/Setters ==========

    public Set<Direction> getLockedFaces() {
        // Returns the live set, so changes made through it alter this config directly without the
        // one-per-axis rule the lock methods keep.
        return lockedFaces;
    }

    public RotationLockData.StairMode getStairMode() {
        return stairMode;
    }

    public void setStairMode(RotationLockData.StairMode stairMode) {
        this.stairMode = stairMode;
    }

    public RotationLockData.SlabMode getSlabMode() {
        return slabMode;
    }

    public void setSlabMode(RotationLockData.SlabMode slabMode) {
        this.slabMode = slabMode;
    }

    public RotationLockData.OpenMode getOpenMode() {
        return openMode;
    }

    public void setOpenMode(RotationLockData.OpenMode openMode) {
        this.openMode = openMode;
    }

    public boolean isStairLink() {
        return stairLink;
    }

    public void setStairLink(boolean stairLink) {
        this.stairLink = stairLink;
    }
}
