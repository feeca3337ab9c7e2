// Stand-in for AE2's MEStorage: only what MechTrowel calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

/** An ME inventory holding item amounts (no capacity limit). SIMULATE answers without changing it. */
public class MEStorage {
    private final KeyCounter stored = new KeyCounter();

    /** Returns how much was (or, simulated, would be) inserted. */
    public long insert(AEItemKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            stored.add(what, amount);
        }
        return amount;
    }

    /** Returns how much was (or, simulated, would be) extracted: at most what is stored. */
    public long extract(AEItemKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        long taken = Math.min(amount, stored.get(what));
        if (mode == Actionable.MODULATE && taken > 0) {
            stored.remove(what, taken);
        }
        return taken;
    }

    /** A snapshot of everything stored. */
    public KeyCounter getAvailableStacks() {
        KeyCounter copy = new KeyCounter();
        for (KeyCounter.Entry e : stored) {
            copy.add(e.getKey(), e.getLongValue());
        }
        return copy;
    }
}
