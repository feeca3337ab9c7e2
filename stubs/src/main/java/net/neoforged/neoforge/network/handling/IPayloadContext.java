// Stand-in for NeoForge's IPayloadContext: only what MechTrowel calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the delivery. */
public interface IPayloadContext {
    /** On the server: the player who sent it. On the client: the local player. */
    Player player();

    /**
     * Runs the work on the main game thread. The host delivers payloads on that thread already,
     * so it runs at once.
     */
    void enqueueWork(Runnable work);
}
