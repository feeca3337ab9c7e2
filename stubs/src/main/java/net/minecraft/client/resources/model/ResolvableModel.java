// Stand-in for Minecraft's ResolvableModel: only what MechTrowel calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/**
 * A model that names the models it needs.
 */
public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    /** Collects the ids of needed models. */
    interface Resolver {
        void markDependency(Identifier id);
    }
}
