/*
 * Describes a color gradient as an ordered list of at most MAX_SECTIONS sections whose sizes are
 * kept summing to about 1. It also holds an axis, a position mode, optional start and end block
 * positions and a distance clamped to 1..MAX_RELATIVE_DISTANCE. CODEC serializes it as a record
 * for saved data and STREAM_CODEC writes it to a network buffer. Both rebuild an instance through
 * the clamping setters and finish with normalizeSections, so decoded data is clamped and rescaled
 * the same way. Each section carries its own size share, color choice and left and right
 * transition fractions.
 */
package com.valdetia.mechtrowel.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Gradient configuration made up of sections whose sizes sum to 1.
 */
public class GradientData {

    /**
     * MIN_SECTION_SIZE is the floor normalizeSections pins small sections to; with at most ten
     * sections, ten floors sum to no more than 1.
     */
    public static final int MAX_SECTIONS = 10;
    public static final float MIN_SECTION_SIZE = 0.1f;
    public static final int MAX_RELATIVE_DISTANCE = 1024;

    private List<GradientSection> sections = new ArrayList<>();
    private GradientAxis axis = GradientAxis.BOTH;
    private GradientPositionMode positionMode = GradientPositionMode.RELATIVE;
    private BlockPos startPos = null;
    private BlockPos endPos = null;
    /**
     * Default distance; setRelativeDistance clamps later values into 1..MAX_RELATIVE_DISTANCE.
     */
    private int relativeDistance = 10;

    /**
     * Field names here are the saved keys; start_pos and end_pos are optional and omitted when
     * null, while the other fields are required.
     */
    public static final Codec<GradientData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        GradientSection.CODEC.listOf().fieldOf("sections").forGetter(GradientData::getSections),
        safeEnumCodec(GradientAxis.class).fieldOf("axis").forGetter(GradientData::getAxis),
        safeEnumCodec(GradientPositionMode.class).fieldOf("position_mode").forGetter(GradientData::getPositionMode),
        BlockPos.CODEC.optionalFieldOf("start_pos").forGetter(d -> Optional.ofNullable(d.getStartPos())),
        BlockPos.CODEC.optionalFieldOf("end_pos").forGetter(d -> Optional.ofNullable(d.getEndPos())),
        Codec.INT.fieldOf("relative_distance").forGetter(GradientData::getRelativeDistance)
    ).apply(instance, (sections, axis, mode, startPos, endPos, relativeDistance) -> {
        GradientData data = new GradientData();
        // Keeps only the first MAX_SECTIONS entries of a longer saved list.
        if (sections.size() > MAX_SECTIONS) {
            sections = new ArrayList<>(sections.subList(0, MAX_SECTIONS));
        }
        data.setSections(sections);
        data.setAxis(axis);
        data.setPositionMode(mode);
        data.setStartPos(startPos.orElse(null));
        data.setEndPos(endPos.orElse(null));
        data.setRelativeDistance(relativeDistance);
        // Runs last so sizes read from data are rescaled to sum to about 1 after the list is
        // trimmed.
        data.normalizeSections();
        return data;
    }));

    /**
     * Enum fields go through safeEnumCodec and travel as their constant names;
     * ByteBufCodecs.list(MAX_SECTIONS) bounds the section count, and the distance is written as a
     * VarInt.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientData> STREAM_CODEC = StreamCodec.composite(
        GradientSection.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SECTIONS)), GradientData::getSections,
        ByteBufCodecs.fromCodec(safeEnumCodec(GradientAxis.class)), GradientData::getAxis,
        ByteBufCodecs.fromCodec(safeEnumCodec(GradientPositionMode.class)), GradientData::getPositionMode,
        ByteBufCodecs.optional(BlockPos.STREAM_CODEC), data -> Optional.ofNullable(data.getStartPos()),
        ByteBufCodecs.optional(BlockPos.STREAM_CODEC), data -> Optional.ofNullable(data.getEndPos()),
        ByteBufCodecs.VAR_INT, GradientData::getRelativeDistance,
        (sections, axis, mode, startPos, endPos, relativeDistance) -> {
            GradientData data = new GradientData();
            data.setSections(sections);
            data.setAxis(axis);
            data.setPositionMode(mode);
            data.setStartPos(startPos.orElse(null));
            data.setEndPos(endPos.orElse(null));
            data.setRelativeDistance(relativeDistance);
            // Normalizes as CODEC does, so a section list received from the network is rescaled
            // before use.
            data.normalizeSections();
            return data;
        });

    public List<GradientSection> getSections() {
        // Returns the live list; edits made through it are not renormalized until
        // normalizeSections runs.
        return sections;
    }

    public void setSections(List<GradientSection> sections) {
        // Copies at most the first MAX_SECTIONS entries into a new list, so the caller's list is
        // not retained; the section objects themselves are shared.
        this.sections = new ArrayList<>(sections.subList(0, Math.min(sections.size(), MAX_SECTIONS)));
    }

    public void removePaletteReferences(int removedIndex) {
        // Drops every section pointing at the removed palette entry and shifts higher indices down
        // by one, so palette indices [0, 2, 1, 3] with index 1 removed become [0, 1, 2]. The shift
        // changes sections in place even when none is dropped.
        List<GradientSection> filtered = new ArrayList<>(sections.size());
        for (GradientSection section : sections) {
            int index = section.getPaletteIndex();
            if (index == removedIndex) continue;
            if (index > removedIndex) section.setPaletteIndex(index - 1);
            filtered.add(section);
        }
        // Renormalizes only when a section was removed, letting the survivors grow to fill the
        // freed share.
        if (filtered.size() != sections.size()) {
            sections = filtered;
            normalizeSections();
        }
    }

    public GradientAxis getAxis() {
        return axis;
    }

    public void setAxis(GradientAxis axis) {
        this.axis = axis;
    }

    public GradientPositionMode getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(GradientPositionMode positionMode) {
        this.positionMode = positionMode;
    }

    public BlockPos getStartPos() {
        return startPos;
    }

    public void setStartPos(BlockPos startPos) {
        this.startPos = startPos;
    }

    public BlockPos getEndPos() {
        return endPos;
    }

    public void setEndPos(BlockPos endPos) {
        this.endPos = endPos;
    }

    public int getRelativeDistance() {
        return relativeDistance;
    }

    public void setRelativeDistance(int relativeDistance) {
        // E.g. 0 becomes 1 and 5000 becomes MAX_RELATIVE_DISTANCE.
        this.relativeDistance = Math.max(1, Math.min(MAX_RELATIVE_DISTANCE, relativeDistance));
    }

    /**
     * Rescales section sizes to sum to 1, pinning any section whose share would fall
     * below the minimum size to that minimum and redistributing the rest.
     */
    public void normalizeSections() {
        int count = sections.size();
        if (count == 0) return;

        // Current sizes become weights; NaN, infinite, zero and negative sizes count as 0, so such
        // sections end up pinned at the minimum or, when every weight is 0, share the space
        // equally.
        double[] weights = new double[count];
        boolean[] locked = new boolean[count];
        for (int i = 0; i < count; i++) {
            float raw = sections.get(i).getSize();
            weights[i] = Float.isFinite(raw) && raw > 0 ? raw : 0.0;
        }

        // Never more than an even split, so count sections held at the minimum cannot exceed 1.
        double minimum = Math.min(MIN_SECTION_SIZE, 1.0 / count);
        double remaining = 1.0;
        int unlocked = count;

        // Each pass pins the sections whose proportional share of the remaining space falls below
        // the minimum and recomputes what is left. It repeats because a smaller remainder can push
        // more sections under, and a pass with no new pins assigns the final shares. Example:
        // sizes [0.9, 0.05, 0.05] pin the last two at 0.1, remaining becomes 0.8, and the first
        // gets 0.9 / 0.9 * 0.8 = 0.8.
        while (unlocked > 0) {
            double totalWeight = 0.0;
            for (int i = 0; i < count; i++) {
                if (!locked[i]) totalWeight += weights[i];
            }

            boolean pinnedSection = false;
            for (int i = 0; i < count; i++) {
                if (locked[i]) continue;
                // With totalWeight 0 no section is pinned; the assignment below divides remaining
                // evenly instead.
                if (totalWeight > 0.0 && weights[i] / totalWeight * remaining < minimum) {
                    locked[i] = true;
                    sections.get(i).setSize((float) minimum);
                    unlocked--;
                    pinnedSection = true;
                }
            }
            if (pinnedSection) {
                // remaining is recomputed from all pinned sections so far, not just those pinned
                // in this pass.
                remaining = 1.0 - minimum * (count - unlocked);
                continue;
            }

            for (int i = 0; i < count; i++) {
                if (!locked[i]) {
                    sections.get(i).setSize((float) (totalWeight > 0.0
                            ? weights[i] / totalWeight * remaining
                            : remaining / unlocked));
                }
            }
            // Reached only after a pass with no new pins; if every section gets pinned instead,
            // the while condition ends the loop.
            break;
        }
    }

    /**
     * Encodes an enum by name() and decodes with Enum.valueOf, turning an unknown name into a
     * DataResult error instead of an IllegalArgumentException. Because the constant name is stored
     * rather than displayName, renaming a constant changes the saved and network form.
     */
    private static <T extends Enum<T>> Codec<T> safeEnumCodec(Class<T> clazz) {
        return Codec.STRING.flatXmap(name -> {
            try {
                return DataResult.success(Enum.valueOf(clazz, name));
            } catch (IllegalArgumentException ignored) {
                return DataResult.error(() -> "Unknown " + clazz.getSimpleName() + " value: " + name);
            }
        }, value -> DataResult.success(value.name()));
    }

    public enum GradientAxis {
        HORIZONTAL, VERTICAL, BOTH
    }

    public enum GradientPositionMode {
        RELATIVE("Relative to Player"),
        CLICK_POINTS("Fixed Points");

        private final String displayName;
        GradientPositionMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * The setters clamp values; of the constructors, only the full eight-argument one routes
     * through them, and both codecs decode with that one.
     */
    public static class GradientSection {
        private int paletteIndex;
        private float size;
        private boolean smoothTransition;
        private float leftTransitionPercent;
        private float rightTransitionPercent;
        private int colorIndex;
        private int customColor;
        private boolean usingCustomColor;

        public GradientSection() {
            this.paletteIndex = 0;
            this.size = 0.5f;
            this.smoothTransition = true;
            this.leftTransitionPercent = 0.25f;
            this.rightTransitionPercent = 0.25f;
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF;
            this.usingCustomColor = false;
        }

        /**
         * Stores size and palette index unclamped; the remaining fields take the same defaults as
         * the no-argument constructor.
         */
        public GradientSection(int paletteIndex, float size, boolean smoothTransition) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = 0.25f;
            this.rightTransitionPercent = 0.25f;
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF;
            this.usingCustomColor = false;
        }

        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = leftTransitionPercent;
            this.rightTransitionPercent = rightTransitionPercent;
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF;
            this.usingCustomColor = false;
        }

        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent, int colorIndex) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = leftTransitionPercent;
            this.rightTransitionPercent = rightTransitionPercent;
            this.colorIndex = colorIndex;
            this.customColor = 0xFFFFFFFF;
            this.usingCustomColor = false;
        }

        /**
         * Routes through the setters so decoded values are clamped: size and transition fractions
         * into 0..1 with non-finite values becoming 0, a negative palette index to 0, and the
         * color index into the preset range.
         */
        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent, int colorIndex, int customColor, boolean usingCustomColor) {
            setPaletteIndex(paletteIndex);
            setSize(size);
            this.smoothTransition = smoothTransition;
            setLeftTransitionPercent(leftTransitionPercent);
            setRightTransitionPercent(rightTransitionPercent);
            setColorIndex(colorIndex);
            this.customColor = customColor;
            this.usingCustomColor = usingCustomColor;
        }

        public int getPaletteIndex() {
            return paletteIndex;
        }

        public void setPaletteIndex(int paletteIndex) {
            // Only a lower bound is enforced; an index beyond the palette is kept as given.
            this.paletteIndex = Math.max(0, paletteIndex);
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = Float.isFinite(size) ? Math.max(0f, Math.min(1f, size)) : 0f;
        }

        public boolean isSmoothTransition() {
            return smoothTransition;
        }

        public void setSmoothTransition(boolean smoothTransition) {
            this.smoothTransition = smoothTransition;
        }

        public float getLeftTransitionPercent() {
            return leftTransitionPercent;
        }

        public void setLeftTransitionPercent(float leftTransitionPercent) {
            this.leftTransitionPercent = Float.isFinite(leftTransitionPercent) ? Math.max(0f, Math.min(1f, leftTransitionPercent)) : 0f;
        }

        public float getRightTransitionPercent() {
            return rightTransitionPercent;
        }

        public void setRightTransitionPercent(float rightTransitionPercent) {
            this.rightTransitionPercent = Float.isFinite(rightTransitionPercent) ? Math.max(0f, Math.min(1f, rightTransitionPercent)) : 0f;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public void setColorIndex(int colorIndex) {
            // Clamps into 0..count()-1; with thirteen presets, 20 becomes 12 and -3 becomes 0.
            this.colorIndex = Math.max(0, Math.min(colorIndex, GradientColors.count() - 1));
        }

        public int getCustomColor() {
            return customColor;
        }

        public void setCustomColor(int customColor) {
            this.customColor = customColor;
        }

        public boolean isUsingCustomColor() {
            return usingCustomColor;
        }

        public void setUsingCustomColor(boolean usingCustomColor) {
            this.usingCustomColor = usingCustomColor;
        }

        /**
         * Argument order matches the eight-argument constructor; the last three fields have
         * defaults, so data lacking them still decodes.
         */
        public static final Codec<GradientSection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("palette_index").forGetter(GradientSection::getPaletteIndex),
            Codec.FLOAT.fieldOf("size").forGetter(GradientSection::getSize),
            Codec.BOOL.fieldOf("smooth_transition").forGetter(GradientSection::isSmoothTransition),
            Codec.FLOAT.fieldOf("left_transition_percent").forGetter(GradientSection::getLeftTransitionPercent),
            Codec.FLOAT.fieldOf("right_transition_percent").forGetter(GradientSection::getRightTransitionPercent),
            Codec.INT.fieldOf("color_index").orElse(0).forGetter(GradientSection::getColorIndex),
            Codec.INT.fieldOf("custom_color").orElse(0xFFFFFFFF).forGetter(GradientSection::getCustomColor),
            Codec.BOOL.fieldOf("using_custom_color").orElse(false).forGetter(GradientSection::isUsingCustomColor)
        ).apply(instance, GradientSection::new));

        public static final StreamCodec<FriendlyByteBuf, GradientSection> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public void encode(FriendlyByteBuf buf, GradientSection section) {
                // decode reads the fields in exactly this order, so the two must change together.
                buf.writeVarInt(section.getPaletteIndex());
                buf.writeFloat(section.getSize());
                buf.writeBoolean(section.isSmoothTransition());
                buf.writeFloat(section.getLeftTransitionPercent());
                buf.writeFloat(section.getRightTransitionPercent());
                buf.writeVarInt(section.getColorIndex());
                // A plain four-byte int: colors with the top bit set are negative ints, which a
                // VarInt would spend five bytes on.
                buf.writeInt(section.getCustomColor());
                buf.writeBoolean(section.isUsingCustomColor());
            }

            @Override
            public GradientSection decode(FriendlyByteBuf buf) {
                // Java evaluates constructor arguments left to right, so the reads run in the same
                // order encode writes.
                return new GradientSection(
                    buf.readVarInt(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readVarInt(),
                    buf.readInt(),
                    buf.readBoolean()
                );
            }
        };
    }
}
