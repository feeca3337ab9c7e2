// Stand-in for Minecraft's ByteArrayTag: a byte array read from binary NBT or SNBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return 7;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag other && java.util.Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ",").append(data[i]).append('B');
        }
        return sb.append(']').toString();
    }
}
