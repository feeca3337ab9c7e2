// Stand-in for Minecraft's MinecraftServer: only what MechTrowel calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * The game server: its levels, players and a queue of tasks that run on the next
 * {@link #runAllTasks()} (the host calls it every tick).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resourceManager = new ResourceManager();
    private final RecipeManager recipeManager = new RecipeManager();

    {
        reloadResources();
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        return overworld != null ? overworld : levels.values().stream().findFirst().orElse(null);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Reads the data packs again (as /reload does): the recipes, with their load conditions tested now. */
    public void reloadResources() {
        recipeManager.reload(resourceManager);
    }

    /** Queues the task to run on the server thread at the next task run. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, including ones queued while running. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Shuts the server down: every player leaves. */
    public void stopServer() {
        for (var player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
    }
}
