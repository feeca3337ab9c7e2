// Stand-in for REI's EntryStack: only what MechTrowel calls.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.common.entry.type.EntryType;

/** A typed value shown in REI's entry list. */
public interface EntryStack<T> {
    EntryType<T> getType();

    T getValue();

    @SuppressWarnings("unchecked")
    default <R> R castValue() {
        return (R) getValue();
    }

    static <T> EntryStack<T> of(EntryType<T> type, T value) {
        return new EntryStack<>() {
            @Override
            public EntryType<T> getType() {
                return type;
            }

            @Override
            public T getValue() {
                return value;
            }
        };
    }
}
