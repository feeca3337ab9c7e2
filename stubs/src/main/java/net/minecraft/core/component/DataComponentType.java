// Stand-in for Minecraft's DataComponentType: only what MechTrowel calls.
package net.minecraft.core.component;

/** Names one kind of value an ItemStack can carry; T is the value's type. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
