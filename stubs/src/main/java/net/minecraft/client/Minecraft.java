// Stand-in for Minecraft's Minecraft: only what MechTrowel calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

/**
 * The client. Client and server share one JVM, so {@link #player} is the very player object the
 * server uses; the host sets it, and {@link #hitResult} for what the crosshair points at.
 */
public class Minecraft {
    private static Minecraft instance;

    public Player player;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(1920, 1080, 2);
    private final SoundManager soundManager = new SoundManager();

    private Minecraft() {
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Runs the task at once: callers are already on the client's one thread. */
    public void execute(Runnable task) {
        task.run();
    }
}
