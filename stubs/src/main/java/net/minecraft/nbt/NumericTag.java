// Stand-in for Minecraft's NumericTag: the number tags.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
