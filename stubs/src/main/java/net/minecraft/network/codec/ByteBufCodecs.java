// Stand-in for Minecraft's ByteBufCodecs: the stream codecs MechTrowel builds on.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    /** A VarInt count, then the elements; more than {@code maxSize} fails both ways. */
    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) {
                // Oversized lists fail with IllegalStateException both ways; Minecraft throws
                // EncoderException on write and DecoderException on read.
                throw new IllegalStateException("List too big (" + list.size() + " > " + maxSize + ")");
            }
            buf.writeVarInt(list.size());
            for (V v : list) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int size = buf.readVarInt();
            if (size > maxSize) {
                throw new IllegalStateException("List too big (" + size + " > " + maxSize + ")");
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }

    /** A boolean presence flag, then the value if present. */
    public static <B extends FriendlyByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** The value as an NBT tag made with NbtOps; a value the codec rejects fails. */
    public static <T> StreamCodec<FriendlyByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> {
            Tag tag = codec.encodeStart(NbtOps.INSTANCE, value)
                .resultOrPartial(error -> { throw new IllegalStateException("Failed to encode: " + error + " " + value); })
                .orElseThrow();
            buf.writeNbt(tag);
        }, buf -> codec.parse(NbtOps.INSTANCE, buf.readNbt(NbtAccounter.create(2097152L)))
            .resultOrPartial(error -> { throw new IllegalStateException("Failed to decode: " + error); })
            .orElseThrow());
    }
}
