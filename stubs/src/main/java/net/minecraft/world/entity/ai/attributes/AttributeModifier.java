// Stand-in for Minecraft's AttributeModifier: only what MechTrowel calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute's value, identified by id. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** Adds amount times the base value. */
        ADD_MULTIPLIED_BASE,
        /** Multiplies the total by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
