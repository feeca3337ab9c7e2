/*
 * Adds extra lines to item tooltips, but only while the palette screen is open. From the mouse
 * position it finds which palette grid slot is hovered. It then finds the block with that slot
 * position in the held trowel's active palette. For that block it adds the copycat material and
 * lit state, the framed camo, and any locked direction.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles tooltip modifications for palette slots in the Palette GUI.
 * Shows copycat blocks, framed blocks, and rotated blocks with their sub-properties.
 */
@OnlyIn(Dist.CLIENT)
public class TooltipEventHandlerForge {
	
	/**
	 * Each guard returns without changing the tooltip, so ordinary tooltips and hovers over
	 * non-palette slots stay as they are.
	 */
	@SubscribeEvent
	public static void onItemTooltip(ItemTooltipEvent event) {
		Minecraft mc = Minecraft.m_91087_();
		
		// Only show extra tooltip info in the Palette GUI
		if (!(mc.f_91080_ instanceof PaletteScreen)) return;
		
		PaletteScreen paletteScreen = (PaletteScreen) mc.f_91080_;
		if (!(paletteScreen.m_6262_() instanceof PaletteMenu)) return;
		
		PaletteMenu paletteMenu = (PaletteMenu) paletteScreen.m_6262_();
		ItemStack hoveredStack = event.getItemStack();
		
		if (hoveredStack.m_41619_()) return;
		
		// Find which palette slot is being hovered
		double mouseX = mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85441_();
		// Raw window coordinates are scaled to GUI coordinates. For example, in a 1920-pixel-wide
		// window with a scaled width of 480, a raw x of 960 becomes 960 * 480 / 1920 = 240.
		double mouseY = mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85442_();
		
		// A result of -1 means the cursor is outside every visible palette slot, such as over the
		// player inventory.
		int hoveredSlot = findHoveredPaletteSlot(paletteScreen, (int) mouseX, (int) mouseY);
		if (hoveredSlot == -1) return;
		
		// Get the trowel stack and its palette
		ItemStack trowelStack = paletteMenu.getTrowelStack();
		if (trowelStack.m_41619_() || !(trowelStack.m_41720_() instanceof MechTrowelItem)) return;
		
		TrowelData trowelData = TrowelData.getOrCreate(trowelStack);
		PaletteData activePalette = trowelData.getActivePalette();
		// With no active palette there is nothing to describe, so the tooltip is left unchanged.
		if (activePalette == null) return;
		
		// Find the palette block at this slot
		for (PaletteData.WeightedBlock block : activePalette.getBlocks()) {
			// A block is matched by its stored slot position, not by its index in the list.
			if (block.getSlotPosition() != hoveredSlot) continue;
			
			// Check for copycat config
			if (block.getCopycatConfig() != null) {
				CopycatBlockConfig config = block.getCopycatConfig();
				if (config.getMaterial() != null) {
					// Each line is inserted at index 1, just below the item name. Because later
					// lines also go to index 1, they push earlier ones down: Direction ends up
					// above Camo, which is above Lit, which is above Material.
					event.getToolTip().add(1, Component.m_237113_("Material: ")
							.m_130940_(ChatFormatting.GRAY)
							.m_7220_(Component.m_237113_(config.getMaterial().m_60734_().m_49954_().getString()).m_130940_(ChatFormatting.AQUA)));
				}
				if (config.isLit()) {
					event.getToolTip().add(1, Component.m_237113_("Lit: ")
							.m_130940_(ChatFormatting.GRAY)
							.m_7220_(Component.m_237113_("true").m_130940_(ChatFormatting.GOLD)));
				}
			}
			
			// Check for framed config
			if (block.getFramedConfig() != null) {
				FramedBlockConfig config = block.getFramedConfig();
				if (config.getCamo() != null) {
					event.getToolTip().add(1, Component.m_237113_("Camo: ")
							.m_130940_(ChatFormatting.GRAY)
							.m_7220_(Component.m_237113_(config.getCamo().m_60734_().m_49954_().getString()).m_130940_(ChatFormatting.AQUA)));
				}
			}
			
			// Check for rotation config
			BlockRotationConfig rotConfig = block.getRotationConfig();
			if (rotConfig != null) {
				Direction locked = rotConfig.getLockedHorizontalDirection();
				// A horizontal lock takes precedence; the vertical lock is shown only when no
				// horizontal one is set.
				if (locked == null) {
					locked = rotConfig.getLockedVerticalDirection();
				}
				if (locked != null) {
					event.getToolTip().add(1, Component.m_237113_("Direction: ")
							.m_130940_(ChatFormatting.GRAY)
							.m_7220_(Component.m_237113_(locked.name()).m_130940_(ChatFormatting.YELLOW)));
				}
			}
			
			// Only the first block with this slot position is described, so duplicates do not add
			// repeated lines.
			break;
		}
	}
	
	/**
	 * This recomputes the palette grid layout to hit-test the cursor. The grid has 7 columns, each
	 * an 18-pixel slot plus a 5-pixel lock strip, with 6-pixel gaps. That gives a width of 23 * 7
	 * + 6 * 6 = 197, centered in the image. Columns step 29 pixels apart and rows 34.
	 */
	private static int findHoveredPaletteSlot(PaletteScreen screen, int mouseX, int mouseY) {
		final int SLOT_SIZE = 18;
		final int LOCK_WIDTH = 5;
		final int UNIT_GAP = 6;
		final int VERTICAL_SPACING = 34;
		
		int unitWidth = SLOT_SIZE + LOCK_WIDTH;
		int totalWidth = unitWidth * 7 + (UNIT_GAP * 6);
		int startX = screen.getLeftPos() + (screen.getImageWidth() - totalWidth) / 2;
		int gridY = screen.getCalculatedGridY();
		
		int scrollOffset = screen.getScrollOffset();
		int visibleRows = screen.getVisibleRows();
		
		for (int row = 0; row < visibleRows; row++) {
			// Visible rows are offset by the scroll amount, so with a scroll of 1, visible row 0
			// column 3 gives slot index 1 * 7 + 3 = 10.
			int actualRow = row + scrollOffset;
			if (actualRow >= ((PaletteMenu) screen.m_6262_()).paletteRows) break;
			
			for (int col = 0; col < 7; col++) {
				int slotIndex = actualRow * 7 + col;
				// This stops a partly filled last row at the real slot count.
				if (slotIndex >= ((PaletteMenu) screen.m_6262_()).paletteSlots) break;
				
				int slotX = startX + col * (unitWidth + UNIT_GAP);
				int slotY = gridY + row * VERTICAL_SPACING;
				
				// Only the 18 by 18 slot square counts as a hit; the lock strip and the gaps
				// return no slot.
				if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE &&
					mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
					return slotIndex;
				}
			}
		}
		
		return -1;
	}
}
