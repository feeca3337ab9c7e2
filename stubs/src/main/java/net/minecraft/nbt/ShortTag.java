// Stand-in for Minecraft's ShortTag: a short value read from binary NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ShortTag(short value) implements NumericTag {
    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
