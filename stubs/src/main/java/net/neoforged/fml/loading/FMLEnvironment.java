// Stand-in for NeoForge's FMLEnvironment: only what MechTrowel calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side; the host runs client and server together, so CLIENT. Settable. */
    public static Dist dist = Dist.CLIENT;
}
