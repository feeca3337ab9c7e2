// Stand-in for AE2's IStorageService: only what MechTrowel calls.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

/** The grid's storage service; it serves the network's whole inventory. */
public class IStorageService {
    private final MEStorage inventory = new MEStorage();

    public MEStorage getInventory() {
        return inventory;
    }
}
