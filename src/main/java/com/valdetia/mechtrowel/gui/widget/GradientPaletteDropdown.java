/*
 * A button showing the selected palette's name that opens a three-row scrollable panel of every
 * palette in TrowelData directly below it. The panel lies outside the widget's own bounds, so the
 * screen must call renderDropdown after its other drawing and pass scroll and click events here,
 * where explicit coordinate checks find the panel. Every open or close goes through setOpen, which
 * reports to onOpenChange; choosing a row updates selectedIndex and the label, calls
 * onSelectionChange, then closes. The palette list is read afresh on every call, so its length can
 * change between frames.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Gradient-specific dropdown widget for palette selection with 3-item scroll window.
 * Renders the dropdown panel drawn on top of any content via renderDropdown().
 */
public class GradientPaletteDropdown extends AbstractWidget {
    
    /**
     * Source of the palette list and names, read on every render and input event.
     */
    private final TrowelData trowelData;
    /**
     * Receives this widget and the new open state on every setOpen call.
     */
    private final BiConsumer<GradientPaletteDropdown, Boolean> onOpenChange;
    private boolean isOpen = false;
    /**
     * May be out of range; the label then shows the no-palette text and no row is highlighted.
     */
    private int selectedIndex;
    private final Font font;
    private final Consumer<Integer> onSelectionChange;
    /**
     * Recomputed on each renderDropdown call; -1 means no row is under the cursor.
     */
    private int hoveredIndex = -1;
    /**
     * Kept between 0 and (palette count - 3) * 20 by the scroll and open paths.
     */
    private int scrollOffset = 0;  // Current scroll position in pixels
    

    public static final int VISIBLE_ITEMS = 3;
    /**
     * Panel height is VISIBLE_ITEMS * ITEM_HEIGHT = 60 px.
     */
    public static final int ITEM_HEIGHT = 20;
    
    public GradientPaletteDropdown(Font font, int x, int y, int width, int height, int initialIndex, TrowelData trowelData, Consumer<Integer> onSelectionChange, BiConsumer<GradientPaletteDropdown, Boolean> onOpenChange) {
        super(x, y, width, height, Component.empty());
        this.font = font;
        this.onOpenChange = onOpenChange;
        this.trowelData = trowelData;
        this.selectedIndex = initialIndex;
        this.onSelectionChange = onSelectionChange;
        // Sets the label before the first render.
        updateMessage();
    }
    
    public boolean isOpen() {
        return isOpen;
    }
    
    public void setOpen(boolean open) {
        this.isOpen = open;
        // The callback runs before the scroll position is adjusted.
        onOpenChange.accept(this, open);
        if (open) {
            // Scroll to show selected item
            scrollToSelected();
        }
    }
    
    private void scrollToSelected() {
        if (selectedIndex >= 0 && selectedIndex < trowelData.getPalettes().size()) {
            // Try to put selected item in the middle of the visible area
            int maxScroll = Math.max(0, (trowelData.getPalettes().size() - VISIBLE_ITEMS) * ITEM_HEIGHT);
            // Puts the selected row in the middle slot, e.g. 10 palettes and selection 5 give
            // offset 80 of a maximum 140, showing rows 4 to 6; selection 0 clamps from -20 to 0,
            // and three or fewer palettes always give 0.
            scrollOffset = Math.max(0, Math.min(maxScroll, (selectedIndex - 1) * ITEM_HEIGHT));
        } else {
            scrollOffset = 0;
        }
    }
    
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isOpen) return false;
        
        // Check if mouse is over the dropdown panel
        int dropdownY = getY() + height;
        int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;
        
        if (mouseX >= getX() && mouseX < getX() + width &&
            mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {
            
            int totalItems = trowelData.getPalettes().size();
            // With three or fewer palettes nothing scrolls and the event is not consumed.
            if (totalItems > VISIBLE_ITEMS) {
                int maxScroll = (totalItems - VISIBLE_ITEMS) * ITEM_HEIGHT;
                // One notch of scrollY moves one row, and positive scrollY moves toward the top;
                // fractional scrollY can leave a row partly visible.
                scrollOffset -= (int) (scrollY * ITEM_HEIGHT);
                scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
                return true;
            }
        }
        return false;
    }
    
    private void updateMessage() {
        if (selectedIndex >= 0 && selectedIndex < trowelData.getPalettes().size()) {
            setMessage(Component.literal(trowelData.getPalettes().get(selectedIndex).getName()));
        } else {
            setMessage(Component.translatable("gui.mechtrowel.palette.no_palette"));
        }
    }
    
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw the main dropdown button background
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF3C3C3C);
        graphics.fill(getX(), getY(), getX() + width, getY() + 1, 0xFF5A5A5A);
        graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, 0xFF1E1E1E);
        graphics.fill(getX(), getY(), getX() + 1, getY() + height, 0xFF5A5A5A);
        graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, 0xFF1E1E1E);
        
        // Draw the text
        graphics.text(font, getMessage(), getX() + 5, getY() + 6, 0xFFFFFFFF);
        
        // Draw dropdown arrow
        String arrow = isOpen ? "▲" : "▼";
        graphics.text(font, arrow, getX() + width - 12, getY() + 6, 0xFFFFFFFF);
    }
    
    /**
     * Render the dropdown panel. Should be called LAST in render() to draw on top.
     */
    public void renderDropdown(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isOpen) return;
        
        // Isolate the pose while drawing the panel
        graphics.pose().pushMatrix();
        
        int dropdownY = getY() + height;
        int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;
        int totalItems = trowelData.getPalettes().size();
        boolean needsScroll = totalItems > VISIBLE_ITEMS;
        
        // Dropdown background
        graphics.fill(getX(), dropdownY, getX() + width, dropdownY + visibleHeight, 0xFF2C2C2C);
        graphics.fill(getX(), dropdownY, getX() + width, dropdownY + 1, 0xFF5A5A5A);
        graphics.fill(getX(), dropdownY + visibleHeight - 1, getX() + width, dropdownY + visibleHeight, 0xFF1E1E1E);
        graphics.fill(getX(), dropdownY, getX() + 1, dropdownY + visibleHeight, 0xFF5A5A5A);
        graphics.fill(getX() + width - 1, dropdownY, getX() + width, dropdownY + visibleHeight, 0xFF1E1E1E);
        
        // Enable scissor for clipping
        graphics.enableScissor(getX() + 1, dropdownY + 1, getX() + width - 1, dropdownY + visibleHeight - 1);
        
        // Recalculate hover based on current mouse position
        hoveredIndex = -1;
        // When scrolling is needed, the 10 px scrollbar strip is excluded; mouseClicked uses the
        // same region, so hover and click agree.
        if (mouseX >= getX() && mouseX < getX() + width - (needsScroll ? 10 : 0) &&
            mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {
            // E.g. the cursor 25 px below the panel top with offset 40 gives 65 / 20 = row 3.
            int relativeY = (mouseY - dropdownY) + scrollOffset;
            hoveredIndex = relativeY / ITEM_HEIGHT;
            if (hoveredIndex >= totalItems || hoveredIndex < 0) {
                hoveredIndex = -1;
            }
        }
        
        // Draw visible options
        for (int i = 0; i < totalItems; i++) {
            int optionY = dropdownY + (i * ITEM_HEIGHT) - scrollOffset;
            
            // Only draw if visible
            if (optionY + ITEM_HEIGHT >= dropdownY && optionY < dropdownY + visibleHeight) {
                // Highlight hovered or selected option
                if (i == hoveredIndex || i == selectedIndex) {
                    // The selected row gets a stronger overlay than a hovered one and keeps it
                    // when hovered as well.
                    int highlightColor = (i == selectedIndex) ? 0x40FFFFFF : 0x20FFFFFF;
                    // The highlight stops short of the scrollbar when one is drawn.
                    graphics.fill(getX() + 1, optionY, getX() + width - (needsScroll ? 10 : 1), optionY + ITEM_HEIGHT, highlightColor);
                }
                
                String paletteName = trowelData.getPalettes().get(i).getName();
                graphics.text(font, paletteName, getX() + 5, optionY + 6, 0xFFFFFFFF);
            }
        }
        
        graphics.disableScissor();
        
        // Draw scrollbar if needed
        if (needsScroll) {
            int scrollbarX = getX() + width - 8;
            int scrollbarY = dropdownY + 2;
            int scrollbarHeight = visibleHeight - 4;
            int maxScroll = (totalItems - VISIBLE_ITEMS) * ITEM_HEIGHT;
            // The thumb is proportional to visible over total height with a 20 px minimum, e.g. 10
            // palettes give 60 / 200 * 56 = 16, raised to 20.
            int thumbHeight = Math.max(20, (int)((float)visibleHeight / (float)(totalItems * ITEM_HEIGHT) * scrollbarHeight));
            // maxScroll is non-zero here because this branch requires more than three palettes;
            // e.g. offset 70 of 140 places the thumb 18 px down the 36 px of travel.
            int thumbY = scrollbarY + (int)((float)scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));
            
            // Scrollbar track
            graphics.fill(scrollbarX, scrollbarY, scrollbarX + 6, scrollbarY + scrollbarHeight, 0xFF1A1A1A);
            // Scrollbar thumb
            graphics.fill(scrollbarX + 1, thumbY, scrollbarX + 5, thumbY + thumbHeight, 0xFF666666);
        }
        
        graphics.pose().popMatrix();
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // doubleClick is ignored. Only the raw button number decides.
        return mouseClicked(event.x(), event.y(), event.button());
    }
    

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any other button returns false, so the click is not consumed.
        if (button == 1) { // Right click - select option
            // isMouseOver covers only the button itself, so a click there toggles the panel.
            if (isMouseOver(mouseX, mouseY)) {
                setOpen(!isOpen);
                return true;
            } else if (isOpen) {
                int dropdownY = getY() + height;
                int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;
                boolean needsScroll = trowelData.getPalettes().size() > VISIBLE_ITEMS;
                
                // Check if clicking within the dropdown panel (excluding scrollbar)
                if (mouseX >= getX() && mouseX < getX() + width - (needsScroll ? 10 : 0) &&
                    mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {
                    
                    // The same row arithmetic as hover detection in renderDropdown.
                    int relativeY = (int)(mouseY - dropdownY) + scrollOffset;
                    int clickedIndex = relativeY / ITEM_HEIGHT;
                    if (clickedIndex >= 0 && clickedIndex < trowelData.getPalettes().size()) {
                        selectedIndex = clickedIndex;
                        updateMessage();
                        // Signal selection change immediately
                        onSelectionChange.accept(selectedIndex);
                        setOpen(false);
                        return true;
                    }
                }
                
                // Close dropdown if clicking outside
                setOpen(false);
                return true;
            }
        }
        return false;
    }
    

    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Narration reads the label, which is the selected palette's name or the no-palette text.
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
