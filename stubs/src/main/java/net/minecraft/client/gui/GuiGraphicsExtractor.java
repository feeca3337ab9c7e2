// Stand-in for Minecraft's GuiGraphicsExtractor: only what MechTrowel calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Collects one frame of GUI drawing. Nothing is drawn; text is recorded, at its position after the
 * pose transform, so the host can list what a screen shows, and so is the tooltip set for the frame.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();
    @Nullable
    private Component tooltip;

    /** One piece of text drawn this frame, in GUI coordinates. */
    public record DrawnText(int x, int y, String text, int color) {
    }

    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    @Nullable
    public Component tooltip() {
        return tooltip;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Fill, lines, blits, sprites and items draw and record nothing here, unlike Minecraft, which
     * draws them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
    }

    public void verticalLine(int x, int y1, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(new DrawnText(Math.round(at.x), Math.round(at.y), text, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    /**
     * Scissor is ignored, so text outside the region is still recorded, whereas Minecraft clips
     * it.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    /**
     * Only the component is kept and the mouse position is ignored; Minecraft places the tooltip
     * at that position.
     */
    public void setTooltipForNextFrame(Component tooltip, int mouseX, int mouseY) {
        this.tooltip = tooltip;
    }
}
