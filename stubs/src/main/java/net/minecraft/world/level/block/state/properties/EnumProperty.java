// Stand-in for Minecraft's EnumProperty: only what MechTrowel calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

/** A property over enum constants, written in lower case ("north", "bottom"). */
public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private final List<E> values;

    private EnumProperty(String name, Class<E> type, List<E> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type, E... values) {
        return new EnumProperty<>(name, type, values.length == 0 ? List.of(type.getEnumConstants()) : List.of(values));
    }

    @Override
    public List<E> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(E value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
