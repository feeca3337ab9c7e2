// Stand-in for REI's EntryType: only what MechTrowel calls.
package me.shedaniel.rei.api.common.entry.type;

/** Names a kind of entry; entry types are compared by identity. */
public final class EntryType<T> {
    private final String id;

    public EntryType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
