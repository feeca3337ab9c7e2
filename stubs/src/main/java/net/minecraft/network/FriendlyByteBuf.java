// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's wire encodings over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Minecraft's FriendlyByteBuf itself extends ByteBuf; this one only wraps a ByteBuf and exposes a
 * few of its methods.
 */
public class FriendlyByteBuf {
    private static final long MAX_NBT_BYTES = 2097152L;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        // Writes three separate ints (12 bytes); Minecraft packs the position into a single long.
        source.writeInt(pos.getX());
        source.writeInt(pos.getY());
        source.writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(source.readInt(), source.readInt(), source.readInt());
    }

    /** Bytes left to read. */
    public int readableBytes() {
        return source.readableBytes();
    }

    /** Written as the constant's ordinal. */
    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /** Type id and payload; a null tag is written as the single end byte 0 and read back as null. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            if (tag == null) {
                source.writeByte(0);
            } else {
                NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        Tag tag = readNbt(NbtAccounter.create(MAX_NBT_BYTES));
        if (tag == null || tag instanceof CompoundTag) {
            return (CompoundTag) tag;
        }
        // Fails with IllegalStateException here; Minecraft throws its DecoderException for a tag
        // that is not a compound.
        throw new IllegalStateException("Expected a compound tag, got " + tag);
    }

    public Tag readNbt(NbtAccounter accounter) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(source), accounter);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
