// Stand-in for Minecraft's InteractionResult: only what MechTrowel calls.
package net.minecraft.world;

/** The outcome of using an item; SUCCESS and CONSUME end the interaction. */
public enum InteractionResult {
    SUCCESS(true),
    CONSUME(true),
    FAIL(false),
    PASS(false);

    private final boolean consumesAction;

    InteractionResult(boolean consumesAction) {
        this.consumesAction = consumesAction;
    }

    public boolean consumesAction() {
        return consumesAction;
    }
}
