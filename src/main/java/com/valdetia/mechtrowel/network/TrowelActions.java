/*
 * Applies trowel packet actions on the server to the trowel stack that the sending player is
 * using. handle resolves that stack through TrowelPacketTarget, loads its TrowelData, and changes
 * it for the given action, often through PaletteActions. It then writes the data back with save.
 * Actions that change palettes then sync the open PaletteMenu and the inventory slot. Toggles and
 * mode changes instead send a status message. save always runs before syncPalette and syncItem, so
 * the client gets the newly written data.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.util.PaletteBalancer;
import com.valdetia.mechtrowel.util.PlatformUtil;
import com.valdetia.mechtrowel.util.WandUndoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dispatches {@link TrowelPacket} actions on the server for the player's trowel.
 */
public final class TrowelActions {
    /**
     * Squared limit of 24 blocks for COPY_STATE (24 * 24 = 576), so the check can compare squared
     * distances without taking a square root.
     */
    private static final double COPY_STATE_MAX_DIST_SQR = 24.0 * 24.0;

    private TrowelActions() {}

    /**
     * The meaning of index depends on the action: a palette index, an on/off flag for
     * TOGGLE_GRADIENT, or a ghost slot index. A null payload becomes an empty tag, so handlers can
     * read keys without null checks. If no trowel is found, the packet is logged and dropped with
     * nothing changed.
     */
    public static void handle(ServerPlayer player, TrowelPacket.Action action, int index, CompoundTag payload) {
        CompoundTag tag = payload != null ? payload : new CompoundTag();
        ItemStack stack = TrowelPacketTarget.resolve(player);
        if (stack.isEmpty()) {
            MechTrowel.LOGGER.warn("Could not find trowel item for packet handling");
            return;
        }
        TrowelData data = TrowelData.getOrCreate(stack);

        switch (action) {
            case SAVE_PALETTE -> {
                PaletteActions.handleSavePalette(data, index, tag);
                save(player, stack, data);
                // Saving or renaming only broadcasts menu changes (false). Create, delete, switch
                // and import pass true so the container is rebuilt from the palette list.
                syncPalette(player, false);
                syncItem(player, stack);
            }
            case CREATE_PALETTE -> {
                PaletteActions.handleCreatePalette(data, tag);
                save(player, stack, data);
                syncPalette(player, true);
                syncItem(player, stack);
            }
            case DELETE_PALETTE -> {
                PaletteActions.handleDeletePalette(data, index);
                save(player, stack, data);
                syncPalette(player, true);
                syncItem(player, stack);
            }
            case RENAME_PALETTE -> {
                PaletteActions.handleRenamePalette(data, index, tag);
                save(player, stack, data);
                syncPalette(player, false);
                syncItem(player, stack);
            }
            case SWITCH_PALETTE -> {
                data.setActivePaletteIndex(index);
                // Switching palettes always turns gradient mode off.
                data.setGradientEnabled(false);
                PaletteData active = data.getActivePalette();
                // If there is no active palette after the switch, the last-used timestamp is
                // skipped but the data is still saved and synced.
                if (active != null) {
                    active.updateLastUsedTime();
                }
                save(player, stack, data);
                syncPalette(player, true);
                syncItem(player, stack);
            }
            // Rotation edits only persist to the stack; no menu or item sync follows.
            case UPDATE_BLOCK_ROTATION_CONFIG -> {
                PaletteActions.handleUpdateBlockRotationConfig(data, index, tag);
                save(player, stack, data);
            }
            case SAVE_ROTATION -> {
                PaletteActions.handleSaveRotation(data, tag);
                save(player, stack, data);
            }
            case TOGGLE_GRADIENT -> {
                // Any nonzero index enables the gradient: 1 turns it on and 0 turns it off.
                data.setGradientEnabled(index != 0);
                save(player, stack, data);
            }
            case CYCLE_PALETTE -> {
                data.cycleActivePalette();
                save(player, stack, data);
                syncItem(player, stack);
            }
            case TOGGLE_BUILD_MODE -> {
                data.toggleBuildingMode();
                save(player, stack, data);
                sendModeMessage(player, data.getBuildingMode());
            }
            case SWITCH_TO_LAST_MODE -> {
                data.switchToLastUsedMode();
                save(player, stack, data);
                sendModeMessage(player, data.getBuildingMode());
            }
            case TOGGLE_REPLACE -> {
                data.setReplaceMode(!data.isReplaceMode());
                save(player, stack, data);
                sendToggleMessage(player, "message.mechtrowel.toggle.replace", data.isReplaceMode());
            }
            case TOGGLE_CHIPPED -> {
                // Each feature toggle below only flips when its upgrade flag is set; otherwise the
                // packet does nothing and sends no message.
                if (data.isChippedConversionEnabled()) {
                    data.setChippedConversionActive(!data.isChippedConversionActive());
                    save(player, stack, data);
                    List<String> activeMods = new ArrayList<>();
                    if (ChippedCompat.isChippedLoaded()) {
                        activeMods.add("Chipped");
                    }
                    if (RechiseledCompat.isRechiseledLoaded()) {
                        activeMods.add("Rechiseled");
                    }
                    // Lists whichever variant mods are loaded, e.g. both give "Chipped +
                    // Rechiseled". This text goes before the on/off argument.
                    String modsText = String.join(" + ", activeMods);
                    sendToggleMessage(player, "message.mechtrowel.toggle.variant",
                            data.isChippedConversionActive(), modsText);
                }
            }
            case TOGGLE_CAPACITY -> {
                if (data.isCapacityUpgraded()) {
                    data.setCapacityActive(!data.isCapacityActive());
                    save(player, stack, data);
                    sendToggleMessage(player, "message.mechtrowel.toggle.capacity", data.isCapacityActive());
                }
            }
            case TOGGLE_AE2 -> {
                if (data.isAE2Enabled()) {
                    data.setAE2Active(!data.isAE2Active());
                    save(player, stack, data);
                    sendToggleMessage(player, "message.mechtrowel.toggle.ae2", data.isAE2Active());
                }
            }
            case TOGGLE_RS -> {
                if (data.isRSEnabled()) {
                    data.setRSActive(!data.isRSActive());
                    save(player, stack, data);
                    sendToggleMessage(player, "message.mechtrowel.toggle.rs", data.isRSActive());
                }
            }
            case TOGGLE_REACH -> {
                if (data.isReachUpgraded()) {
                    data.setReachActive(!data.isReachActive());
                    save(player, stack, data);
                    // Formatted with one decimal for the message, e.g. a bonus of 2.5 becomes
                    // "2.5".
                    double reachBonus = ConfigHelper.getReachUpgradeBonus();
                    sendToggleMessage(player, "message.mechtrowel.toggle.reach", data.isReachActive(),
                            String.format("%.1f", reachBonus));
                }
            }
            case CYCLE_PLACEMENT_RESTRICTION -> {
                // Restrictions only cycle in WAND mode; in other modes nothing is saved or shown.
                if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
                    // A missing direction reads as 0, so only a positive value moves forward; zero
                    // or negative moves backward.
                    int direction = tag.getInt("direction").orElse(0);
                    if (direction > 0) {
                        data.cycleRestrictionForward();
                    } else {
                        data.cycleRestrictionBackward();
                    }
                    save(player, stack, data);
                    var restriction = data.getPlacementRestriction();
                    ChatFormatting restrictionColor = switch (restriction) {
                        case NONE -> ChatFormatting.RED;
                        case VERTICAL, HORIZONTAL -> ChatFormatting.LIGHT_PURPLE;
                        case EAST_WEST, NORTH_SOUTH -> ChatFormatting.GOLD;
                        // Covers any restriction not listed above.
                        default -> ChatFormatting.WHITE;
                    };
                    Style restrictionStyle = Style.EMPTY.withColor(restrictionColor);
                    PlatformUtil.sendClientMessage(player,
                            Component.translatable("message.mechtrowel.wand_restriction",
                                    restriction.label().withStyle(restrictionStyle))
                                    .withStyle(ChatFormatting.WHITE),
                            true);
                }
            }
            // Opening menus changes no data here; TrowelMenus handles any reset itself.
            case OPEN_PALETTE_GUI -> TrowelMenus.openPaletteGui(player, stack);
            case OPEN_GRADIENT_GUI -> TrowelMenus.openGradientGui(player, stack);
            case UNDO_WAND -> handleUndoWand(player);
            case SET_GRADIENT_START_POINT -> {
                // Picking a new start or end point always cancels a previous gradient
                // confirmation.
                data.setPointSelectionMode(TrowelData.PointSelectionMode.START_POINT);
                data.setGradientConfirmed(false);
                save(player, stack, data);
                PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.gradient_select_start"), true);
            }
            case SET_GRADIENT_END_POINT -> {
                data.setPointSelectionMode(TrowelData.PointSelectionMode.END_POINT);
                data.setGradientConfirmed(false);
                save(player, stack, data);
                PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.gradient_select_end"), true);
            }
            case CONFIRM_GRADIENT -> {
                data.setGradientConfirmed(true);
                save(player, stack, data);
            }
            case UNCONFIRM_GRADIENT -> {
                data.setGradientConfirmed(false);
                save(player, stack, data);
            }
            // Only touches the open PaletteMenu; the trowel data is neither changed nor saved.
            case UPDATE_GHOST_SLOT -> handleUpdateGhostSlot(player, index, tag);
            case IMPORT_PALETTE -> {
                PaletteActions.handleImportPalette(data, tag);
                save(player, stack, data);
                syncPalette(player, true);
                syncItem(player, stack);
            }
            case COPY_STATE -> {
                // Save and sync only run on success, so a rejected copy leaves the stack
                // untouched.
                if (handleCopyState(player, data, tag)) {
                    save(player, stack, data);
                    syncPalette(player, true);
                    syncItem(player, stack);
                }
            }
        }
    }

    /**
     * Checks, in this order, that the coordinates exist, a palette is active, its size is below
     * the hard cap, the block is within range, and the block is not air. Each failure sends a red
     * message and returns false. On success the captured state is appended and the weights are
     * rebalanced.
     */
    private static boolean handleCopyState(ServerPlayer player, TrowelData data, CompoundTag tag) {
        if (tag == null || !tag.contains("x") || !tag.contains("y") || !tag.contains("z")) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.copystate_failed").withStyle(ChatFormatting.RED),
                    true);
            return false;
        }
        var palette = data.getActivePalette();
        if (palette == null) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.no_palette").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Checked before adding, so this path can never push a palette past MAX_BLOCKS_HARD_CAP.
        if (palette.getBlocks().size() >= PaletteData.MAX_BLOCKS_HARD_CAP) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.copystate_failed").withStyle(ChatFormatting.RED),
                    true);
            return false;
        }
        int x = tag.getInt("x").orElse(0);
        int y = tag.getInt("y").orElse(0);
        int z = tag.getInt("z").orElse(0);
        BlockPos pos = new BlockPos(x, y, z);

        // Distance runs from the block centre to the player's eye. For a block at (10,64,10) with
        // the player at x=10.5, z=10.5 and eye y 65.5, the squared distance is 1, which passes. A
        // block 30 blocks away gives 900 > 576, which is rejected.
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        if ((dx * dx + dy * dy + dz * dz) > COPY_STATE_MAX_DIST_SQR) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.copystate_failed").withStyle(ChatFormatting.RED),
                    true);
            return false;
        }
        BlockState capturedState = player.level().getBlockState(pos);
        if (capturedState.isAir()) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.copystate_failed").withStyle(ChatFormatting.RED),
                    true);
            return false;
        }
        // Starts at weight 10.0 and is marked as exact state. The redistribution below can then
        // change that weight to fit the palette's other entries.
        PaletteData.WeightedBlock newBlock = new PaletteData.WeightedBlock(capturedState, 10.0f, false);
        newBlock.setExactState(true);
        palette.getBlocks().add(newBlock);
        PaletteBalancer.redistributeAfterBlockChange(palette);
        palette.updateLastUsedTime();

        PlatformUtil.sendClientMessage(player,
                Component.translatable("message.mechtrowel.copystate_added", capturedState.getBlock().getName()),
                true);
        return true;
    }

    private static void handleUndoWand(ServerPlayer player) {
        // Either result is reported to the player, so an empty undo history still gets a reply.
        if (WandUndoManager.undoLastAction(player)) {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.wand_undo_success"), true);
        } else {
            PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.wand_undo_no_actions"), true);
        }
    }

    /**
     * Only works while a PaletteMenu is open. The id is looked up in the item registry and must
     * name a BlockItem. Any failed step logs a warning and returns without changing the slot.
     */
    private static void handleUpdateGhostSlot(ServerPlayer player, int index, CompoundTag tag) {
        if (!(player.containerMenu instanceof PaletteMenu paletteMenu)) {
            MechTrowel.LOGGER.warn("UPDATE_GHOST_SLOT received but player doesn't have PaletteMenu open");
            return;
        }
        if (!tag.contains("blockId")) {
            MechTrowel.LOGGER.warn("UPDATE_GHOST_SLOT received without blockId");
            return;
        }
        // Presence was checked just above, so the empty fallback only covers a value of the wrong
        // type.
        String blockId = tag.getString("blockId").orElse("");
        Identifier blockRL = Identifier.tryParse(blockId);
        if (blockRL == null) {
            MechTrowel.LOGGER.warn("Invalid block ID received: {}", blockId);
            return;
        }
        Optional<Holder.Reference<Item>> itemOptional = BuiltInRegistries.ITEM.get(blockRL);
        if (itemOptional.isEmpty()) {
            MechTrowel.LOGGER.warn("Item not found: {}", blockId);
            return;
        }
        Item item = itemOptional.get().value();
        if (!(item instanceof BlockItem)) {
            MechTrowel.LOGGER.warn("Item is not a block: {}", blockId);
            return;
        }
        // The ghost slot always gets a single-count stack, whatever the count of the source.
        ItemStack ghostStack = new ItemStack(item, 1);
        paletteMenu.updateGhostSlot(index, ghostStack);
    }

    /**
     * Writes the data into the stack, then marks the inventory changed so the change is sent out.
     */
    private static void save(ServerPlayer player, ItemStack stack, TrowelData data) {
        data.save(stack);
        player.getInventory().setChanged();
    }

    private static void syncPalette(ServerPlayer player, boolean updateGhostSlots) {
        if (player.containerMenu instanceof PaletteMenu paletteMenu) {
            // True rebuilds the menu's slots from the palette first; false only pushes pending
            // changes.
            if (updateGhostSlots) {
                paletteMenu.syncContainerWithPalette();
            }
            paletteMenu.broadcastChanges();
        }
    }

    private static void syncItem(ServerPlayer player, ItemStack stack) {
        int slot = TrowelPacketTarget.findSlot(player.getInventory(), stack);
        if (slot >= 0) {
            // Hotbar slots 0–8 map to inventory menu slots 36–44; other indices pass through
            // unchanged. For example, slot 3 becomes 39 and slot 20 stays 20.
            int menuSlot = slot < 9 ? slot + 36 : slot;
            player.inventoryMenu.getSlot(menuSlot).setChanged();
        }
        // A full resend runs even when the stack was not found in the inventory.
        player.inventoryMenu.broadcastFullState();
    }

    private static void sendModeMessage(ServerPlayer player, TrowelData.BuildingMode mode) {
        // The switch covers all three modes: QUICK white, BUILDER blue, WAND purple.
        ChatFormatting color = switch (mode) {
            case QUICK -> ChatFormatting.WHITE;
            case BUILDER -> ChatFormatting.BLUE;
            case WAND -> ChatFormatting.LIGHT_PURPLE;
        };
        PlatformUtil.sendClientMessage(player,
                Component.translatable("message.mechtrowel.trowel_mode", mode.label().withStyle(color))
                        .withStyle(ChatFormatting.WHITE),
                true);
    }

    private static void sendToggleMessage(ServerPlayer player, String baseKey, boolean active, Object... prefixArgs) {
        // The on/off component is appended after the caller's arguments. For reach this gives args
        // = ["2.5", ON in green], so the translation's last placeholder is the state. copy() keeps
        // the styling off the shared on/off constants.
        Object[] args = Arrays.copyOf(prefixArgs, prefixArgs.length + 1);
        args[prefixArgs.length] = (active ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF).copy()
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.RED);
        PlatformUtil.sendClientMessage(player,
                Component.translatable(baseKey, args).withStyle(ChatFormatting.WHITE),
                true);
    }
}
