// Stand-in for Minecraft's Tag: one NBT value with its binary type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag copy();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput out) throws IOException;
}
