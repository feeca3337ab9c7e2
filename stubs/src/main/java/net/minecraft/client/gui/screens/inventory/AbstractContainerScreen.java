// Stand-in for Minecraft's AbstractContainerScreen: only what MechTrowel calls.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A screen showing a menu's slots in a centred image. A click no widget takes goes to the slot
 * under the pointer: PICKUP, or QUICK_MOVE while Shift (225 or 229) is held, applied to the menu.
 *
 * <p>It also keeps the older API (GuiGraphics, renderBg/renderLabels, mouse handlers taking
 * x, y and a button) for the screen written against it. That API numbers buttons like the menu
 * protocol (0 primary, 1 secondary, 2 middle); the event API uses the mod's numbers (1 primary,
 * 3 secondary, 2 middle). The event handlers pass through the older ones, so either can be
 * overridden.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    /** The frame being drawn, for the older render path. */
    private GuiGraphicsExtractor frame;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public void tick() {
        containerTick();
    }

    /** Closing the screen closes its menu too (in one JVM, the server's). */
    @Override
    public void onClose() {
        if (this.minecraft.player != null) {
            this.minecraft.player.closeContainer();
        }
        super.onClose();
    }

    protected void containerTick() {
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.frame = graphics;
        render(new GuiGraphics(graphics), mouseX, mouseY, partialTick);
    }

    /** Draws the widgets, then the labels relative to the image's corner. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.leftPos, this.topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        renderLabels(new GuiGraphics(graphics), mouseX, mouseY);
    }

    /**
     * The hovered slot's item tooltip (nothing while a stack is carried): its name, the item's
     * lines and what ItemTooltipEvent listeners add, one line each.
     */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null || !slot.hasItem() || !this.menu.getCarried().isEmpty()) {
            return;
        }
        ItemStack stack = slot.getItem();
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        MutableComponent text = Component.empty().append(lines.get(0));
        for (int i = 1; i < lines.size(); i++) {
            text.append("\n").append(lines.get(i));
        }
        graphics.setTooltipForNextFrame(text, mouseX, mouseY);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        extractContents(this.frame, mouseX, mouseY, partialTick);
        extractTooltip(this.frame, mouseX, mouseY);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    /** Draws the title and the inventory label. */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return mouseClicked(event.x(), event.y(), toMenuButton(event.button()));
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(new MouseButtonEvent(mouseX, mouseY, toEventButton(button)), false)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null || button > 1) {
            return false;
        }
        boolean shift = InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
        slotClicked(slot, slot.index, button, shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return mouseReleased(event.x(), event.y(), toMenuButton(event.button()));
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(new MouseButtonEvent(mouseX, mouseY, toEventButton(button)));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return mouseDragged(event.x(), event.y(), toMenuButton(event.button()), dragX, dragY);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.mouseDragged(new MouseButtonEvent(mouseX, mouseY, toEventButton(button)), dragX, dragY);
    }

    /** Whether the point lies on the rectangle, given relative to the image's corner (1 pixel of slack). */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - this.leftPos;
        double relY = mouseY - this.topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : this.menu.slots) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Applies a click on a slot to the menu as the server receives it: client and server share the
     * one menu object, so the click runs once, as the server.
     */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ContainerInput type) {
        int id = slot != null ? slot.index : slotId;
        Level.runOn(false, () -> this.menu.clicked(id, mouseButton, type, this.minecraft.player));
    }

    // The event API's button numbers (1 primary, 3 secondary, 2 middle, 0 unused) and the older
    // API's (0, 1, 2, 3) map one to one.
    private static int toMenuButton(int eventButton) {
        return switch (eventButton) {
            case 1 -> 0;
            case 3 -> 1;
            case 0 -> 3;
            default -> eventButton;
        };
    }

    private static int toEventButton(int menuButton) {
        return switch (menuButton) {
            case 0 -> 1;
            case 1 -> 3;
            case 3 -> 0;
            default -> menuButton;
        };
    }
}
