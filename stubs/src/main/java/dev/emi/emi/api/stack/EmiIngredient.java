// Stand-in for EMI's EmiIngredient: only what MechTrowel calls.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();
}
