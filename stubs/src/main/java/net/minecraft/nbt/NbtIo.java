// Stand-in for Minecraft's NbtIo: the binary named-tag format (root is a named compound).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtIo {
    /** The named root: type id 10, an empty name, then the compound. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, accounter);
    }

    /** The network form: type id then payload, no name. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    /** Reads what writeAnyTag wrote; null for a lone end byte (0). */
    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        // Minecraft's readAnyTag returns EndTag.INSTANCE for that byte, so callers here see null
        // where Minecraft gives a tag.
        return type == 0 ? null : readPayload(type, in, accounter);
    }

    private static Tag readPayload(byte type, DataInput in, NbtAccounter acc) throws IOException {
        switch (type) {
            case 1: acc.accountBytes(9); return new ByteTag(in.readByte());
            case 2: acc.accountBytes(10); return new ShortTag(in.readShort());
            case 3: acc.accountBytes(12); return new IntTag(in.readInt());
            case 4: acc.accountBytes(16); return new LongTag(in.readLong());
            case 5: acc.accountBytes(12); return new FloatTag(in.readFloat());
            case 6: acc.accountBytes(16); return new DoubleTag(in.readDouble());
            case 7: {
                int n = in.readInt();
                acc.accountBytes(24 + (long) n);
                byte[] data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case 8: {
                String s = in.readUTF();
                acc.accountBytes(36 + 2L * s.length());
                return new StringTag(s);
            }
            case 9: {
                acc.pushDepth();
                byte elementType = in.readByte();
                int n = in.readInt();
                if (elementType == 0 && n > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                acc.accountBytes(37 + 4L * n);
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    Tag element = readPayload(elementType, in, acc);
                    // Unwrap what ListTag.write wrapped for a mixed list.
                    if (element instanceof CompoundTag c && ListTag.needsWrap(c)) {
                        element = c.get("");
                    }
                    list.add(element);
                }
                acc.popDepth();
                return new ListTag(list);
            }
            case 10: {
                acc.pushDepth();
                acc.accountBytes(48);
                Map<String, Tag> map = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    // Charges 36 bytes for each entry even when a key repeats, whereas Minecraft
                    // charges those 36 only when the key was not already in the map.
                    acc.accountBytes(28 + 2L * key.length() + 36);
                    map.put(key, readPayload(t, in, acc));
                }
                acc.popDepth();
                return new CompoundTag(map);
            }
            case 11: {
                int n = in.readInt();
                acc.accountBytes(24 + 4L * n);
                int[] data = new int[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case 12: {
                int n = in.readInt();
                acc.accountBytes(24 + 8L * n);
                long[] data = new long[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
