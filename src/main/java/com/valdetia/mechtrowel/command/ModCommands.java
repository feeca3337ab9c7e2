/*
 * Client-side commands under the mechtrowel root that move palettes between a trowel and text
 * codes and send a looked-at block position to the server. Export picks a palette from the
 * trowel's data, encodes it with PaletteCodec and puts the code on the clipboard. Import decodes a
 * code from the clipboard or from the argument, checks the palette limit against the client's copy
 * of the trowel data, and sends the palette to the server as a TrowelPacket. Export accepts a
 * trowel anywhere in the hands or hotbar, while import and copystate need one held in either hand.
 * Each handler returns 1 on success and 0 on failure, and every failure also sends a red chat
 * message.
 */
package com.valdetia.mechtrowel.command;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.util.PaletteCodec;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-only commands for exporting/importing palettes and copying block states.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "mechtrowel", value = net.neoforged.api.distmarker.Dist.CLIENT)
public class ModCommands {
    
    @net.neoforged.bus.api.SubscribeEvent
    public static void registerCommands(net.neoforged.neoforge.client.event.RegisterClientCommandsEvent event) {
        // The dispatcher comes from the client command registration event, so these commands run
        // on the client and can use Minecraft.getInstance() and the local player.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // Both arguments are greedy strings, so a palette name or code may contain spaces. The
        // bare export uses the active palette, and the bare import reads the clipboard.
        dispatcher.register(
            Commands.literal("mechtrowel")
                .then(Commands.literal("export")
                    .executes(ModCommands::exportCurrentPalette)
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> exportPaletteByName(ctx, StringArgumentType.getString(ctx, "name")))
                    )
                )
                .then(Commands.literal("import")
                    .executes(ModCommands::importFromClipboard)
                    .then(Commands.argument("code", StringArgumentType.greedyString())
                        .executes(ctx -> importFromCode(ctx, StringArgumentType.getString(ctx, "code")))
                    )
                )
                .then(Commands.literal("copystate")
                    .executes(ModCommands::copyLookedAtBlockState)
                )
        );
    }
    
    /**
     * The search order is main hand, offhand, then hotbar slots 0 to 8, and the first trowel found
     * wins. EMPTY means no trowel was found, so callers test isEmpty() rather than null.
     */
    private static ItemStack findTrowel(Player player) {
        // Check main hand first
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        
        // Check offhand
        stack = player.getOffhandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        
        // Check hotbar
        for (int i = 0; i < 9; i++) {
            stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof MechTrowelItem) {
                return stack;
            }
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Finds a trowel only if the player is holding one (main or offhand).
     * Returns EMPTY if not holding a trowel.
     */
    static ItemStack findHeldTrowel(Player player) {
        // Unlike findTrowel, the hotbar is never searched, so a trowel sitting in slot 3 but not
        // held gives EMPTY.
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        
        stack = player.getOffhandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Sends a chat message to the player.
     */
    private static void chat(Player player, net.minecraft.network.chat.Component message) {
        // Used only for client feedback; the text is shown to the local player and nothing is sent
        // to the server.
        player.sendSystemMessage(message);
    }
    
    /**
     * Sends a translatable error message when player is not holding a Mechanical Trowel.
     */
    private static void sendHoldTrowelMessage(Player player) {
        chat(player, Component.translatable("message.mechtrowel.hold_trowel").withStyle(ChatFormatting.RED));
    }
    
    private static int exportCurrentPalette(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return 0;
        
        ItemStack trowel = findTrowel(player);
        if (trowel.isEmpty()) {
            // The message key refers to the hotbar because findTrowel also searches the hotbar
            // slots.
            chat(player, Component.translatable("message.mechtrowel.no_mech_trowel_found_in_hotbar").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        // A trowel with no active palette gives null here, which is reported as an error instead
        // of being exported.
        PaletteData palette = data.getActivePalette();
        
        if (palette == null) {
            chat(player, Component.translatable("message.mechtrowel.no_palette").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        return exportPalette(player, palette);
    }
    
    private static int exportPaletteByName(CommandContext<CommandSourceStack> ctx, String name) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return 0;
        
        ItemStack trowel = findTrowel(player);
        if (trowel.isEmpty()) {
            chat(player, Component.translatable("message.mechtrowel.no_mech_trowel_found_in_hotbar").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        PaletteData palette = null;
        // The first palette whose name matches ignoring case is used; for example the argument
        // "stone" selects a palette named "Stone". If two palettes share a name, the one earlier
        // in the list wins.
        for (PaletteData p : data.getPalettes()) {
            if (p.getName().equalsIgnoreCase(name)) {
                palette = p;
                break;
            }
        }
        
        if (palette == null) {
            chat(player, Component.translatable("message.mechtrowel.palette_not_found", name).withStyle(ChatFormatting.RED));
            return 0;
        }
        
        return exportPalette(player, palette);
    }
    
    private static int exportPalette(Player player, PaletteData palette) {
        // A null code means encoding failed; the clipboard is only overwritten when there is a
        // code to put on it.
        String code = PaletteCodec.encode(palette);
        if (code != null) {
            Minecraft.getInstance().keyboardHandler.setClipboard(code);
            chat(player, Component.translatable("message.mechtrowel.palette_exported", palette.getName()));
            return 1;
        } else {
            chat(player, Component.translatable("message.mechtrowel.palette_export_failed").withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    private static int importFromClipboard(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.getInstance();
        // The clipboard text is passed unchecked; importPalette reports a null or empty string as
        // an empty clipboard.
        String code = mc.keyboardHandler.getClipboard();
        return importPalette(mc.player, code);
    }
    
    private static int importFromCode(CommandContext<CommandSourceStack> ctx, String code) {
        Minecraft mc = Minecraft.getInstance();
        // mc.player may be null here; importPalette returns 0 in that case.
        return importPalette(mc.player, code);
    }
    
    /**
     * Copy the block state the player is looking at.
     * Usage: /mechtrowel copystate (while looking at a block)
     * Only works when holding a Mechanical Trowel.
     * Sends the targeted block position to the server.
     */
    private static int copyLookedAtBlockState(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return 0;
        
        // Check if player is holding a trowel
        ItemStack trowel = findHeldTrowel(player);
        if (trowel.isEmpty()) {
            sendHoldTrowelMessage(player);
            return 0;
        }
        
        // Get the block the player is looking at
        net.minecraft.world.phys.HitResult hitResult = mc.hitResult;
        // Both the class check and the BLOCK type are needed before blockHit is used; a miss or an
        // entity hit falls to the else branch and gets the same no-block message as air.
        if (hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit && 
            hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            
            BlockState lookedAtState = player.level().getBlockState(blockHit.getBlockPos());
            
            // Air cannot be copied
            if (lookedAtState.isAir()) {
                chat(player, Component.translatable("message.mechtrowel.copystate_no_block").withStyle(ChatFormatting.RED));
                return 0;
            }
            
            // Send the target position to the server
            BlockPos targetPos = blockHit.getBlockPos();
            // Only the x, y and z coordinates go into the payload; the block state read above is
            // used just for the air check and is not sent.
            CompoundTag payload = new CompoundTag();
            payload.putInt("x", targetPos.getX());
            payload.putInt("y", targetPos.getY());
            payload.putInt("z", targetPos.getZ());
            com.valdetia.mechtrowel.network.PacketSender.sendTrowelPacket(
                com.valdetia.mechtrowel.network.TrowelPacket.Action.COPY_STATE, 0, payload);
            
            return 1;
        } else {
            chat(player, Component.translatable("message.mechtrowel.copystate_no_block").withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    private static int importPalette(Player player, String code) {
        // The checks run in a fixed order: player, held trowel, empty code, decode, palette limit.
        // So a player without a trowel gets the hold-trowel message even when the code is also
        // empty.
        if (player == null) return 0;
        
        // Check if player is holding a trowel
        ItemStack trowel = findHeldTrowel(player);
        if (trowel.isEmpty()) {
            sendHoldTrowelMessage(player);
            return 0;
        }
        
        if (code == null || code.isEmpty()) {
            chat(player, Component.translatable("message.mechtrowel.clipboard_empty").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        // A null result means the code could not be decoded, which gives the import-failed
        // message.
        PaletteData imported = PaletteCodec.decode(code);
        if (imported != null) {
            // Check palette limit before sending to server
            TrowelData data = TrowelData.getOrCreate(trowel);
            // The limit is checked against the client's copy of the trowel data. For example, with
            // a maximum of 5 and 5 palettes already stored, the import is rejected and no packet
            // is sent.
            if (data.getPalettes().size() >= ConfigHelper.getMaxPalettes()) {
                chat(player, Component.translatable("message.mechtrowel.palette_limit_reached").withStyle(ChatFormatting.RED));
                return 0;
            }
            
            // Send palette to server via packet
            var dataTag = new net.minecraft.nbt.CompoundTag();
            // The decoded palette goes to the server as the CompoundTag written by
            // PaletteData.save, not as the code string.
            imported.save(dataTag);
            com.valdetia.mechtrowel.network.PacketSender.sendTrowelPacket(
                com.valdetia.mechtrowel.network.TrowelPacket.Action.IMPORT_PALETTE, 0, dataTag);
            
            // The success message is sent right after the packet goes out, without waiting for any
            // reply from the server.
            chat(player, Component.translatable("message.mechtrowel.palette_imported", imported.getName()));
            return 1;
        } else {
            chat(player, Component.translatable("message.mechtrowel.palette_import_failed").withStyle(ChatFormatting.RED));
            return 0;
        }
    }
}
