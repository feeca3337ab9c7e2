// Stand-in for REI's EntryRegistry: only what MechTrowel calls.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.common.entry.EntryStack;

/** REI's entry list: holds the entries and removes those a predicate matches. */
public class EntryRegistry {
    private final List<EntryStack<?>> entries = new ArrayList<>();

    public void addEntry(EntryStack<?> entry) {
        entries.add(entry);
    }

    public boolean removeEntryIf(Predicate<EntryStack<?>> predicate) {
        return entries.removeIf(predicate);
    }

    public Stream<EntryStack<?>> getEntryStacks() {
        return List.copyOf(entries).stream();
    }
}
