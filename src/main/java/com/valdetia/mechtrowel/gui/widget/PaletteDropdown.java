/*
 * A dropdown widget for picking one of a list of integer option values: the closed box shows the
 * selected option's label from displayFunction and, if an icon provider is set, a block icon. A
 * button-1 click on the closed box opens the list. The list itself is drawn only by
 * renderDropdownOverlay, which the owning screen must call after its other widgets. The open list
 * shows up to five 20-pixel rows starting at scrollOffset, and adds a scrollbar that can be
 * dragged, clicked or wheel-scrolled when there are more than five options. Choosing a row updates
 * the label, passes the option value (not its index) to onSelectionChange and closes the list.
 * Rendering and the mouse handlers each recompute the same list and thumb geometry from the shared
 * fields, so a layout change must be made in all of them.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.RenderHelper;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class PaletteDropdown extends AbstractWidget {
    
    /**
     * Row height of the open list; the list is min(size, 5) rows tall, so at most 100 pixels.
     */
    private static final int ITEM_HEIGHT = 20;
    private static final int MAX_VISIBLE_ITEMS = 5;
    private static final int SCROLLBAR_WIDTH = 6;
    
    // Color constants
    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int DROPDOWN_BG = 0xFF2C2C2C;
    private static final int HOVER_COLOR = 0xFF4C4C4C;
    private static final int SELECTED_HIGHLIGHT = 0x40FFFFFF;
    
    /**
     * Kept by reference, and updateOptions clears and refills it in place, so the list passed to
     * the constructor must be modifiable and the caller sees those changes.
     */
    private final List<Integer> options;
    /**
     * Both this function and onSelectionChange receive the option value from the list, never its
     * index.
     */
    private final Function<Integer, Component> displayFunction;
    private final Consumer<Integer> onSelectionChange;
    
    /**
     * Index into options; a value outside 0..size-1 leaves the label unchanged and hides the
     * closed-box icon instead of throwing.
     */
    private int selectedIndex;
    private boolean isOpen = false;
    /**
     * Index of the first visible row; every writer clamps it to 0..size-5 (or 0 when five or fewer
     * options).
     */
    private int scrollOffset = 0;
    /**
     * Rebuilt on each overlay render; stays -1 when the pointer is over no row.
     */
    private int hoveredIndex = -1;
    private boolean isDraggingScrollbar = false;
    /**
     * Gap between the thumb top and the pointer when a drag starts, so dragging moves the thumb by
     * the pointer's motion instead of snapping its top to the pointer.
     */
    private int scrollbarDragOffset = 0;
    private boolean needsFullRefresh = false;    private Function<Integer, BlockState> iconProvider;
    
    public PaletteDropdown(int x, int y, int width, int height, 
                          List<Integer> options, int initialSelection,
                          Function<Integer, Component> displayFunction,
                          Consumer<Integer> onSelectionChange) {
        super(x, y, width, height, Component.empty());
        this.options = options;
        this.displayFunction = displayFunction;
        this.onSelectionChange = onSelectionChange;
        this.selectedIndex = initialSelection;
        updateMessage();
    }
    
    /**
     * With an out-of-range selection the previous message is kept, so the label can lag behind
     * selectedIndex.
     */
    private void updateMessage() {
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            setMessage(displayFunction.apply(options.get(selectedIndex)));
        }
    }

    
    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        
        // Draw slot background
        graphics.fill(getX(), getY(), getX() + width, getY() + height, SLOT_BG);
        
        // Draw inset border
        renderInsetBorder(graphics, getX(), getY(), width, height);
        
        // Hover effect
        if (mouseX >= getX() && mouseX < getX() + width && 
            mouseY >= getY() && mouseY < getY() + height && !isOpen) {
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0x20FFFFFF);
        }
        
        // Draw current selection text
        Component text = this.getMessage();
        int textX = getX() + 6;
        // Centres an 8-pixel text line vertically; for a height of 20 this gives getY() + 6.
        int textY = getY() + (height - 8) / 2;
        
        // Draw icon if provider is set
        int iconOffset = 0;
        // The selected option's icon is drawn 2 pixels below the top, and the label is pushed
        // right by 20 pixels only when the provider returns a block.
        if (iconProvider != null && selectedIndex >= 0 && selectedIndex < options.size()) {
            BlockState iconBlock = iconProvider.apply(options.get(selectedIndex));
            if (iconBlock != null) {
                graphics.item(new ItemStack(iconBlock.getBlock()), textX, getY() + 2);
                iconOffset = 20;
            }
        }
        
        graphics.text(Minecraft.getInstance().font, text, textX + iconOffset, textY, TEXT_COLOR, false);
        
        // Draw dropdown arrow
        int arrowX = getX() + width - 14;
        // The arrow flips to point up while the list is open.
        int arrowY = getY() + height/2 - 2;
        graphics.text(Minecraft.getInstance().font, isOpen ? "▲" : "▼", arrowX, arrowY, TEXT_COLOR, false);
        

    }
    
    private void renderInsetBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // Dark top and left edges with light bottom and right edges give the sunken look; the same
        // pattern is used in both widgets.
        RenderHelper.hLine(graphics, x, x + width - 1, y, BORDER_DARK);
        RenderHelper.vLine(graphics, x, y, y + height - 1, BORDER_DARK);
        RenderHelper.hLine(graphics, x, x + width - 1, y + height - 1, BORDER_LIGHT);
        RenderHelper.vLine(graphics, x + width - 1, y, y + height - 1, BORDER_LIGHT);
    }    
    /**
     * Renders the dropdown list overlay. Call this after all other widgets are rendered
     * to ensure it appears on top.
     */
    public void renderDropdownOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!visible || !isOpen) return;
        renderDropdown(graphics, mouseX, mouseY);
    }

    private void renderDropdown(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The list hangs directly below the box, outside the widget's own bounds, which is why it
        // is drawn in a separate pass.
        int dropdownY = getY() + height;
        int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
        int dropdownHeight = visibleItems * ITEM_HEIGHT;
        // Example: 12 options give 5 rows (100 pixels tall) plus a scrollbar; 3 options give 3
        // rows and none.
        boolean needsScrollbar = options.size() > MAX_VISIBLE_ITEMS;
        int dropdownWidth = needsScrollbar ? width : width;
        
        // Draw shadow
        graphics.fill(getX() - 2, dropdownY - 2, 
                      getX() + dropdownWidth + 2, dropdownY + dropdownHeight + 2, 0xCC000000);
        
        // Draw dropdown background
        graphics.fill(getX(), dropdownY, getX() + dropdownWidth, dropdownY + dropdownHeight, DROPDOWN_BG);
        
        // Draw dropdown border
        RenderHelper.vLine(graphics, getX(), dropdownY, dropdownY + dropdownHeight, BORDER_DARK);
        RenderHelper.vLine(graphics, getX() + dropdownWidth - 1, dropdownY, dropdownY + dropdownHeight, BORDER_LIGHT);
        RenderHelper.hLine(graphics, getX(), getX() + dropdownWidth, dropdownY + dropdownHeight - 1, BORDER_LIGHT);
        
        // Render visible options
        hoveredIndex = -1;
        
        for (int i = 0; i < visibleItems; i++) {
            // Visible row i shows option i + scrollOffset; with scrollOffset 3, row 0 shows option
            // 3.
            int optionIndex = i + scrollOffset;
            if (optionIndex >= options.size()) break;
            
            int itemY = dropdownY + (i * ITEM_HEIGHT);
            // Rows are narrowed by the scrollbar width so neither their highlight nor their hover
            // test covers the scrollbar strip.
            int itemWidth = needsScrollbar ? width - SCROLLBAR_WIDTH : width;
            
            // Hover highlight
            if (mouseX >= getX() && mouseX < getX() + itemWidth && 
                mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                hoveredIndex = optionIndex;
                graphics.fill(getX(), itemY, getX() + itemWidth, itemY + ITEM_HEIGHT, HOVER_COLOR);
            }
            
            // Selected highlight
            if (optionIndex == selectedIndex) {
                graphics.fill(getX() + 2, itemY + 2, 
                                  getX() + itemWidth - 2, itemY + ITEM_HEIGHT - 2, SELECTED_HIGHLIGHT);
            }
            
            // Draw option text
            Component itemText = displayFunction.apply(options.get(optionIndex));
            int itemTextX = getX() + 6;
            // A fixed 6-pixel offset inside the 20-pixel row roughly centres the text.
            int itemTextY = itemY + 6;
            
            // Draw icon if provider is set
            int iconOffset = 0;
            if (iconProvider != null) {
                BlockState iconBlock = iconProvider.apply(options.get(optionIndex));
                if (iconBlock != null) {
                    graphics.item(new ItemStack(iconBlock.getBlock()), itemTextX, itemY + 2);
                    iconOffset = 20;
                }
            }
            
            graphics.text(Minecraft.getInstance().font, itemText, itemTextX + iconOffset, itemTextY, TEXT_COLOR, false);
            
            // Draw separator line
            if (i < visibleItems - 1) {
                RenderHelper.hLine(graphics, getX() + 2, getX() + itemWidth - 2, itemY + ITEM_HEIGHT - 1, BORDER_DARK);
            }
        }
        
        // Draw scrollbar if needed
        if (needsScrollbar) {
            renderScrollbar(graphics, mouseX, mouseY, dropdownY, dropdownHeight);
        }
    }    
    private void renderScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int dropdownY, int dropdownHeight) {
        int scrollbarX = getX() + width - SCROLLBAR_WIDTH;
        
        // Scrollbar track
        graphics.fill(scrollbarX, dropdownY, getX() + width, dropdownY + dropdownHeight, BORDER_DARK);
        RenderHelper.vLine(graphics, scrollbarX - 1, dropdownY, dropdownY + dropdownHeight, BORDER_DARK);
        
        // Scrollbar thumb
        int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
        float scrollPercentage = maxScroll > 0 ? (float)scrollOffset / maxScroll : 0;
        
        int scrollbarHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
        int scrollbarY = dropdownY + (int)((dropdownHeight - scrollbarHeight) * scrollPercentage);
        
        // Check if mouse is hovering over the scrollbar thumb for visual feedback
        boolean isHoveringScrollbar = mouseX >= scrollbarX && mouseX < getX() + width && 
                                     mouseY >= scrollbarY && mouseY < scrollbarY + scrollbarHeight;
        
        // The thumb brightens while hovered or being dragged.
        int thumbColor = (isDraggingScrollbar || isHoveringScrollbar) ? 0xFF6A6A6A : 0xFF4A4A4A;
        graphics.fill(scrollbarX + 1, scrollbarY, getX() + width - 1, scrollbarY + scrollbarHeight, thumbColor);
    }
    
    

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (!this.visible) return false;
        
        // Only button 1 is handled; every other button falls through to return false.
        if (button == 1) {
            if (isOpen) {
                // Check if click is on dropdown items
                int dropdownY = getY() + height;
                int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
                int dropdownHeight = visibleItems * ITEM_HEIGHT;
                boolean needsScrollbar = options.size() > MAX_VISIBLE_ITEMS;
                int itemWidth = needsScrollbar ? width - SCROLLBAR_WIDTH : width;
                
                // Check scrollbar area and drag
                if (needsScrollbar && mouseX >= getX() + width - SCROLLBAR_WIDTH && mouseX < getX() + width) {
                    // Check if clicking on the scrollbar thumb
                    int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
                    // Thumb position is recomputed the same way as in renderScrollbar to test
                    // whether the press hit the thumb.
                    float scrollPercentage = maxScroll > 0 ? (float)scrollOffset / maxScroll : 0;
                    int scrollbarHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
                    int scrollbarY = dropdownY + (int)((dropdownHeight - scrollbarHeight) * scrollPercentage);
                    
                    if (mouseY >= scrollbarY && mouseY < scrollbarY + scrollbarHeight) {
                        // Start dragging
                        isDraggingScrollbar = true;
                        // Example: a press 7 pixels below the thumb top stores 7, which
                        // mouseDragged subtracts from later pointer positions.
                        scrollbarDragOffset = (int)mouseY - scrollbarY;
                        return true;
                    } else if (mouseY >= dropdownY && mouseY < dropdownY + dropdownHeight) {
                        // Click on scrollbar track - jump to position
                        float clickPosition = (float)(mouseY - dropdownY) / dropdownHeight;
                        // A track click maps its fraction of the track onto maxScroll + 1 slots;
                        // with maxScroll 5, a click 60 of 100 pixels down gives (int)(0.6*6) = 3.
                        scrollOffset = Mth.clamp((int)(clickPosition * (maxScroll + 1)), 0, maxScroll);
                        return true;
                    }
                }
                
                // Check dropdown item click
                if (mouseX >= getX() && mouseX < getX() + itemWidth && 
                    mouseY >= dropdownY && mouseY < dropdownY + (visibleItems * ITEM_HEIGHT)) {
                    
                    // Example: a click 45 pixels below the list top falls in row 45/20 = 2, so the
                    // chosen option is 2 + scrollOffset.
                    int clickedIndex = (int)((mouseY - dropdownY) / ITEM_HEIGHT) + scrollOffset;
                    
                    if (clickedIndex >= 0 && clickedIndex < options.size()) {
                        selectedIndex = clickedIndex;
                        updateMessage();
                        // The label is updated before the callback runs, so the callback sees the
                        // new message already set.
                        onSelectionChange.accept(options.get(selectedIndex));
                        isOpen = false;
                        return true;
                    }
                }
                
                // Click outside - close dropdown
                isOpen = false;
                // Any other button-1 click that reaches this method while open, even outside the
                // widget, closes the list and is consumed.
                return true;
            } else {
                // Check if click is on the dropdown button itself
                if (mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height) {
                    // Opening does not change scrollOffset, so the list reopens at its last scroll
                    // position.
                    isOpen = true;
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // Override mouseDragged to handle scrollbar dragging
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseY = event.y();
        int button = event.button();
        if (!this.visible) return false;
        
        // Dragging only applies after a press on the thumb set isDraggingScrollbar.
        if (isDraggingScrollbar && button == 1) {
            int dropdownY = getY() + height;
            int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
            int dropdownHeight = visibleItems * ITEM_HEIGHT;
            int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
            
            // Calculate new scroll position based on thumb drag
            int scrollbarHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
            int newScrollbarY = (int)mouseY - scrollbarDragOffset;
            // The travel length is clamped to at least 1 so a thumb filling the track cannot
            // divide by zero; example: thumb top 25 pixels down a 50-pixel travel gives 0.5, and
            // with maxScroll 5 the offset becomes (int)2.5 = 2.
            float scrollPercentage = (float)(newScrollbarY - dropdownY) / Math.max(1, dropdownHeight - scrollbarHeight);
            
            scrollOffset = Mth.clamp((int)(scrollPercentage * maxScroll), 0, maxScroll);
            return true;
        }
        
        return false;
    }
      // Override mouseReleased to stop dragging
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!this.visible) return false;
        
        // Any button-1 release ends a drag and is reported as handled, even when no drag was
        // active.
        if (event.button() == 1) {
            this.isDraggingScrollbar = false;
            return true;
        }
        return false;
    }
    
    // Override the mouse scroll event handler
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input is ignored while closed and when all options already fit.
        if (!this.visible || !isOpen) return false;
        
        if (options.size() <= MAX_VISIBLE_ITEMS) return false;
        
        int dropdownY = getY() + height;
        int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
        int dropdownHeight = visibleItems * ITEM_HEIGHT;
        
        // The hit area spans the full width, including the scrollbar strip.
        if (mouseX >= getX() && mouseX < getX() + width && 
            mouseY >= dropdownY && mouseY < dropdownY + dropdownHeight) {
            
            int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
            // Use scrollY for vertical scrolling (up/down)
            int scrollAmount = scrollY > 0 ? -1 : 1;
            
            // Each wheel event moves exactly one row whatever its magnitude; positive scrollY
            // moves toward the start of the list.
            scrollOffset = Mth.clamp(scrollOffset + scrollAmount, 0, maxScroll);
            
            return true;
        }
        
        return false;
    }
      @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
    
    public void updateOptions(List<Integer> newOptions, int newSelectedIndex) {
        // Check if options actually changed to avoid unnecessary updates
        boolean optionsChanged = !this.options.equals(newOptions);
        boolean selectionChanged = this.selectedIndex != newSelectedIndex;
        
        if (!optionsChanged && !selectionChanged) {
            return; // No changes, avoid resetting scroll
        }
        
        // Store current scroll offset to preserve it when possible
        int oldScrollOffset = this.scrollOffset;
        
        // Update options list
        this.options.clear();
        // Refilling in place keeps the same list object that the other methods and the caller
        // share.
        this.options.addAll(newOptions);
        
        // Update selection
        this.selectedIndex = newSelectedIndex;
        
        // Try to preserve scroll offset if it's still valid
        int maxScroll = Math.max(0, this.options.size() - MAX_VISIBLE_ITEMS);
        // Example: shrinking to 7 options with scrollOffset 6 gives maxScroll 2, so the offset
        // becomes 2.
        this.scrollOffset = Math.min(oldScrollOffset, maxScroll);
        
        // Update the displayed text
        updateMessage();
    }
      // Expose the isOpen state for external checks
    public boolean isOpen() {
        return isOpen;
    }
    
    // Add method to close the dropdown from outside
    public void close() {
        isOpen = false;
    }
    
    public void setIconProvider(Function<Integer, BlockState> iconProvider) {
        // The provider may return null for any option, and that option is then drawn without an
        // icon.
        this.iconProvider = iconProvider;
    }
    
    // Simplified refresh for incremental updates
    public void refreshDisplay() {
        // Recomputes only the label, for when displayFunction would now give different text for
        // the same selection.
        updateMessage();
    }
}
