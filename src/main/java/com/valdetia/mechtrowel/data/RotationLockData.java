/*
 * Holds the Trowel's rotation settings and their NBT load and save. The settings are a set of
 * locked faces, three placement modes (stairs, slabs, open state), two boolean toggles and the
 * most recently locked face. Locked faces are written as one int bitmask built from Direction
 * ordinals, modes as their lowercase names, and the last face as its ordinal or -1.
 * toggleDirectionLock keeps the locked set and the last activated face in step, and clearLocks
 * resets both. Each mode enum pairs a stored name with a translatable label and a name lookup that
 * falls back to AUTO.
 */
package com.valdetia.mechtrowel.data;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Stores rotation locks and current modes for the Trowel.
 * Each direction can be locked independently, and rotation modes persist.
 */
public class RotationLockData {
    private static final String TAG_LOCKED_FACES = "LockedFaces";
    private static final String TAG_STAIR_MODE = "StairMode";
    private static final String TAG_SLAB_MODE = "SlabMode";
    private static final String TAG_OPEN_MODE = "OpenMode";
    private static final String TAG_STAIR_LINK = "StairLink";
    private static final String TAG_DYNAMIC_ROTATION = "DynamicRotation";
    private static final String TAG_LAST_ACTIVATED_DIRECTION = "LastActivatedDirection";

    public enum StairMode {
        AUTO("auto"),
        TOP("top"),
        BOTTOM("bottom");

        private final String name;

        StairMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public MutableComponent label() {
            // StairMode and SlabMode use the same names, so a constant such as TOP resolves to the
            // same translation key in both enums.
            return Component.translatable("gui.mechtrowel.rotation_mode." + name);
        }

        /**
         * An unknown or null name returns AUTO instead of failing, so an unrecognised saved value
         * loads as the default.
         */
        public static StairMode fromString(String name) {
            for (StairMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }

    public enum SlabMode {
        AUTO("auto"),
        TOP("top"),
        BOTTOM("bottom");

        private final String name;

        SlabMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public MutableComponent label() {
            return Component.translatable("gui.mechtrowel.rotation_mode." + name);
        }

        /**
         * Same lookup as StairMode.fromString: no match, including null, gives AUTO.
         */
        public static SlabMode fromString(String name) {
            for (SlabMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }

    public enum OpenMode {
        AUTO("auto"),
        OPEN("open"),
        CLOSED("closed");

        private final String name;

        OpenMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public MutableComponent label() {
            return Component.translatable("gui.mechtrowel.rotation_mode." + name);
        }

        /**
         * Falls back to AUTO for any name other than the three listed, so a stored value from
         * another enum such as top also loads as AUTO.
         */
        public static OpenMode fromString(String name) {
            for (OpenMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }

    // Locked faces, saved to NBT as a bitmask of direction ordinals
    private final Set<Direction> lockedFaces = EnumSet.noneOf(Direction.class);
    
    // Mode settings
    private StairMode stairMode = StairMode.AUTO;
    private SlabMode slabMode = SlabMode.AUTO;
    private OpenMode openMode = OpenMode.AUTO;
    /**
     * Both toggles default to true, both here and in load when their keys are absent.
     */
    private boolean stairLink = true;
    private boolean dynamicRotation = true;
    
    // Most recently locked direction
    private Direction lastActivatedDirection = null;

    public void load(CompoundTag tag) {
        // Cleared first, so faces whose bits are absent from the mask end up unlocked.
        lockedFaces.clear();
        if (tag.contains(TAG_LOCKED_FACES)) {
            int faces = tag.getInt(TAG_LOCKED_FACES).orElse(0);
            for (Direction dir : Direction.values()) {
                // Bit n set means the direction with ordinal n is locked. For example, a mask of 6
                // has bits 1 and 2 set, which are UP and NORTH.
                if ((faces & (1 << dir.ordinal())) != 0) {
                    lockedFaces.add(dir);
                }
            }
        }
        
        // A missing key and an unrecognised name both give AUTO.
        stairMode = StairMode.fromString(tag.getString(TAG_STAIR_MODE).orElse("auto"));
        slabMode = SlabMode.fromString(tag.getString(TAG_SLAB_MODE).orElse("auto"));
        openMode = OpenMode.fromString(tag.getString(TAG_OPEN_MODE).orElse("auto"));
        // Both the contains check and the orElse yield true, so a missing or unreadable key leaves
        // the toggle on.
        stairLink = tag.contains(TAG_STAIR_LINK) ? tag.getBoolean(TAG_STAIR_LINK).orElse(true) : true;
        dynamicRotation = tag.contains(TAG_DYNAMIC_ROTATION) ? tag.getBoolean(TAG_DYNAMIC_ROTATION).orElse(true) : true;
        
        // Load last activated direction
        if (tag.contains(TAG_LAST_ACTIVATED_DIRECTION)) {
            int dirOrdinal = tag.getInt(TAG_LAST_ACTIVATED_DIRECTION).orElse(-1);
            // Any value outside the ordinal range, including the -1 that save writes for none,
            // loads as null.
            if (dirOrdinal >= 0 && dirOrdinal < Direction.values().length) {
                lastActivatedDirection = Direction.values()[dirOrdinal];
            } else {
                lastActivatedDirection = null;
            }
        } else {
            lastActivatedDirection = null;
        }
    }

    public void save(CompoundTag tag) {
        int faces = 0;
        for (Direction dir : lockedFaces) {
            // Inverse of the decoding in load; the six directions fit in the low six bits.
            faces |= (1 << dir.ordinal());
        }
        // The mask is always written, so no locks saves as 0.
        tag.putInt(TAG_LOCKED_FACES, faces);
        tag.putString(TAG_STAIR_MODE, stairMode.getName());
        tag.putString(TAG_SLAB_MODE, slabMode.getName());
        tag.putString(TAG_OPEN_MODE, openMode.getName());
        tag.putBoolean(TAG_STAIR_LINK, stairLink);
        tag.putBoolean(TAG_DYNAMIC_ROTATION, dynamicRotation);
        
        // Save last activated direction
        tag.putInt(TAG_LAST_ACTIVATED_DIRECTION, lastActivatedDirection != null ? lastActivatedDirection.ordinal() : -1);
    }

    /**
     * Toggle lock state for a specific direction.
     * Locking a face makes it the last activated direction.
     */
    public void toggleDirectionLock(Direction direction) {
        // The same call both locks and unlocks, depending on the current state of the face.
        if (lockedFaces.contains(direction)) {
            lockedFaces.remove(direction);
            
            // If this was the last activated direction, clear it
            if (direction == lastActivatedDirection) {
                // Unlocking the last activated face sets it to null even while other faces stay
                // locked. Unlocking any other face leaves it unchanged.
                lastActivatedDirection = null;
            }
        } else {
            lockedFaces.add(direction);
            lastActivatedDirection = direction;
        }
    }

    /**
     * Check if a specific direction is locked.
     */
    public boolean isDirectionLocked(Direction direction) {
        return lockedFaces.contains(direction);
    }

    /**
     * Clear all rotation locks.
     * This also clears the last activated direction.
     */
    public void clearLocks() {
        lockedFaces.clear();
        lastActivatedDirection = null;
    }
    
    /**
     * Get the last activated direction.
     * This is the direction that was most recently locked.
     * Returns null if no direction has been activated.
     */
    public Direction getLastActivatedDirection() {
        return lastActivatedDirection;
    }

    /**
     * Check if any vertical lock is active.
     */
    public boolean hasVerticalLock() {
        // True when either vertical face is locked; together with hasHorizontalLock, the two
        // checks cover all six faces.
        return lockedFaces.contains(Direction.UP) || lockedFaces.contains(Direction.DOWN);
    }

    /**
     * Check if any horizontal lock is active.
     */
    public boolean hasHorizontalLock() {
        return lockedFaces.contains(Direction.NORTH) || lockedFaces.contains(Direction.SOUTH) ||
               lockedFaces.contains(Direction.EAST) || lockedFaces.contains(Direction.WEST);
    }

    /**
     * Get the locked vertical direction, or null if none.
     */
    public Direction getLockedVerticalDirection() {
        // UP is checked first, so when both vertical faces are locked, UP is returned.
        if (lockedFaces.contains(Direction.UP)) return Direction.UP;
        if (lockedFaces.contains(Direction.DOWN)) return Direction.DOWN;
        return null;
    }

    /**
     * Get the locked horizontal direction, or null if none.
     */
    public Direction getLockedHorizontalDirection() {
        // An EnumSet iterates in ordinal order, so with several horizontal faces locked, the first
        // locked one of NORTH, SOUTH, WEST, EAST is returned.
        for (Direction dir : lockedFaces) {
            if (dir.getAxis() != Direction.Axis.Y) {
                return dir;
            }
        }
        return null;
    }

    public Set<Direction> getLockedFaces() {
        // Returns the live set; changes made through it do not update lastActivatedDirection as
        // toggleDirectionLock does.
        return lockedFaces;
    }

    public StairMode getStairMode() {
        return stairMode;
    }

    public void setStairMode(StairMode stairMode) {
        this.stairMode = stairMode;
    }

    public SlabMode getSlabMode() {
        return slabMode;
    }

    public void setSlabMode(SlabMode slabMode) {
        this.slabMode = slabMode;
    }

    public void cycleStairMode() {
        StairMode[] modes = StairMode.values();
        // Steps to the next constant by ordinal and wraps around: AUTO, TOP, BOTTOM, then AUTO
        // again.
        stairMode = modes[(stairMode.ordinal() + 1) % modes.length];
    }

    public void cycleSlabMode() {
        SlabMode[] modes = SlabMode.values();
        slabMode = modes[(slabMode.ordinal() + 1) % modes.length];
    }

    public OpenMode getOpenMode() {
        return openMode;
    }

    public void setOpenMode(OpenMode openMode) {
        this.openMode = openMode;
    }

    public void cycleOpenMode() {
        OpenMode[] modes = OpenMode.values();
        // Wraps the same way as the other cycles: AUTO, OPEN, CLOSED, then AUTO.
        openMode = modes[(openMode.ordinal() + 1) % modes.length];
    }

    public boolean isStairLink() {
        return stairLink;
    }

    public void setStairLink(boolean stairLink) {
        this.stairLink = stairLink;
    }

    public boolean isDynamicRotation() {
        return dynamicRotation;
    }

    public void setDynamicRotation(boolean dynamicRotation) {
        this.dynamicRotation = dynamicRotation;
    }
}
