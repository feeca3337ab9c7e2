// Stand-in for AE2's KeyCounter: only what MechTrowel calls.
package appeng.api.stacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Amounts per key; keys whose amount drops to zero are dropped. */
public class KeyCounter implements Iterable<KeyCounter.Entry> {
    private final Map<AEItemKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEItemKey key, long amount) {
        long now = get(key) + amount;
        // Drops a key as soon as its amount reaches zero. AE2's KeyCounter keeps zero entries
        // until removeZeros is called.
        if (now == 0) {
            amounts.remove(key);
        } else {
            amounts.put(key, now);
        }
    }

    public void remove(AEItemKey key, long amount) {
        add(key, -amount);
    }

    public long get(AEItemKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    @Override
    public Iterator<Entry> iterator() {
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<AEItemKey, Long> e : amounts.entrySet()) {
            entries.add(new Entry(e.getKey(), e.getValue()));
        }
        return entries.iterator();
    }

    public static final class Entry {
        private final AEItemKey key;
        private final long amount;

        Entry(AEItemKey key, long amount) {
            this.key = key;
            this.amount = amount;
        }

        public AEItemKey getKey() {
            return key;
        }

        public long getLongValue() {
            return amount;
        }
    }
}
