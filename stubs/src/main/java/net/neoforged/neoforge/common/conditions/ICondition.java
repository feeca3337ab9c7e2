// Stand-in for NeoForge's ICondition: only what MechTrowel calls.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

/** A condition on loading data (e.g. a recipe), serialised by the codec it names. */
public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may consult while it is tested. */
    interface IContext {
    }
}
