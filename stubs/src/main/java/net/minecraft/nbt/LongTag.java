// Stand-in for Minecraft's LongTag: a long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
