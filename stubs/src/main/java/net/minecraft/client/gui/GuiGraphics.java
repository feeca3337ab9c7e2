// Stand-in for Minecraft's GuiGraphics: only what MechTrowel calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * The older drawing API, kept for the screen written against it. It draws into a frame: text goes,
 * at its position after this pose and then the frame's pose, into the frame's text list.
 */
public class GuiGraphics {
    private final GuiGraphicsExtractor frame;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(GuiGraphicsExtractor frame) {
        this.frame = frame;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        frame.text(font, text, Math.round(at.x), Math.round(at.y), color, shadow);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }
}
