// Stand-in for Minecraft's PlayerList: only what MechTrowel calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** A player leaves the server. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
