// Stand-in for Minecraft's Attribute: only what MechTrowel calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property with its default base value. */
public final class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
