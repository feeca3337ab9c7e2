/*
 * Preview widget on the rotation screen. The screen pushes the block and its context in through
 * setters and reads back the pause flag, while the mouse handlers below keep the view state in
 * their own fields. Drawing shows the current block as its item icon in the middle of the widget,
 * and nothing when no block is set.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The rotation screen's block preview: left-drag turns the view, right-click resets it, the
 * middle button pauses the block cycling and scrolling zooms. Mouse buttons here are the
 * rotation screen's own (0 left, 1 right, 2 middle).
 */
public class Block3DPreview extends AbstractWidget {
    /**
     * Starting view angles, restored whenever the view rotation is reset by a right-click.
     */
    private static final float DEFAULT_YAW = 225.0f;
    private static final float DEFAULT_PITCH = 30.0f;

    private BlockState blockState;
    private PaletteData.WeightedBlock weightedBlock;
    private Player player;
    private float playerYaw;
    private RotationLockData rotationData;
    private TrowelData trowelData;

    private float viewYaw = DEFAULT_YAW;
    private float viewPitch = DEFAULT_PITCH;
    /**
     * Kept between 0.5 and 2.0 by mouseScrolled; resetZoom puts it back to 1.0.
     */
    private float zoom = 1.0f;
    /**
     * Toggled by the middle button and cleared by resumeCycling; the screen polls it through
     * isCyclingPaused.
     */
    private boolean cyclingPaused;

    public Block3DPreview(int x, int y, int width, int height, BlockState blockState) {
        super(x, y, width, height, Component.empty());
        this.blockState = blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void setWeightedBlock(PaletteData.WeightedBlock weightedBlock) {
        this.weightedBlock = weightedBlock;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlayerYaw(float playerYaw) {
        this.playerYaw = playerYaw;
    }

    public void setRotationData(RotationLockData rotationData) {
        this.rotationData = rotationData;
    }

    public void setTrowelData(TrowelData trowelData) {
        this.trowelData = trowelData;
    }

    public void resetViewRotation() {
        viewYaw = DEFAULT_YAW;
        viewPitch = DEFAULT_PITCH;
    }

    public void resetZoom() {
        zoom = 1.0f;
    }

    public void resumeCycling() {
        cyclingPaused = false;
    }

    public boolean isCyclingPaused() {
        return cyclingPaused;
    }

    /**
     * False when no block is set, so callers need no null check.
     */
    public boolean isShowingCopycat() {
        return blockState != null && CreateCompat.isCopycatBlock(blockState.getBlock());
    }

    public boolean isShowingFramed() {
        return blockState != null && FramedBlocksCompat.isFramedBlock(blockState.getBlock());
    }

    /**
     * Returns false when hidden, outside the widget or for any other button, so the screen can
     * pass the click on.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        switch (button) {
            // Focus marks the drag as started; mouseDragged ignores drags without it.
            case 0 -> setFocused(true); // start a drag
            case 1 -> resetViewRotation();
            case 2 -> cyclingPaused = !cyclingPaused;
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Each pixel of drag turns the view by two degrees: a dragX of 5 adds 10 to yaw. Yaw is
     * unbounded, but pitch is clamped to ±90, so pitch 80 plus a dragY of 10 gives 90, not 100.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !isFocused()) return false;
        viewYaw = (float) (viewYaw + dragX * 2.0);
        viewPitch = Math.max(-90.0f, Math.min(90.0f, (float) (viewPitch + dragY * 2.0)));
        return true;
    }

    /**
     * Any release ends the drag and is consumed, even outside the widget or for another button.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        setFocused(false);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // One notch (scrollY 1) adds 0.1: 1.0 becomes 1.1, while 1.95 would reach 2.05 and is
        // clamped to 2.0.
        zoom = Math.max(0.5f, Math.min(2.0f, zoom + (float) scrollY * 0.1f));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The icon is 16 pixels, so in a 50-pixel-wide box it sits 17 pixels in from each side.
        if (blockState == null) return;
        // The block is shown as its item, centred in the preview box.
        graphics.item(new ItemStack(blockState.getBlock()), getX() + (width - 16) / 2, getY() + (height - 16) / 2);
    }
}
