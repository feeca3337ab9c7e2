package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.Lazy;

/**
 * Client-side key bindings for MechTrowel.
 * 
 * Controls:
 * - G: Open palette management GUI
 * - R: Toggle build mode
 * - V: Toggle replace mode
 * - Alt: Open radial menu (hold to open, release to close)
 * - [Unbound by default]: Toggle chipped conversion mode
 * - [Unbound by default]: Switch to last used mode
 * - [Unbound by default]: Hold with Shift+Scroll: Cycle placement restriction (wand mode only)
 */
public class KeyBindings {
    /**
     * Set on the radial key's press and cleared on its release, so each open is paired with at
     * most one close.
     */
    private static boolean radialKeyPressed = false;
    /**
     * Each flag holds the key's isDown() from the last processed tick, so an action fires once on
     * the rising edge and not on every tick the key is held. They are cleared when no trowel is
     * held. They are left untouched while a screen is open.
     */
    private static boolean gKeyWasPressed = false;
    private static boolean rKeyWasPressed = false;
    private static boolean vKeyWasPressed = false;
    private static boolean cKeyWasPressed = false;
    private static boolean lastModeKeyWasPressed = false;
    
    // --- Category ---
    
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
        net.minecraft.resources.Identifier.fromNamespaceAndPath("mechtrowel", "mechtrowel"));
    
    // --- Key Mapping Instances ---
    
    public static final Lazy<KeyMapping> OPEN_PALETTE_GUI = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.open_palette",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        10,
        CATEGORY
    ));
    
    /**
     * Each mapping is built on its first get(), which happens in register, so the shared CATEGORY
     * already exists when the constructors run.
     */
    public static final Lazy<KeyMapping> TOGGLE_BUILD_MODE = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_build_mode",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        21,
        CATEGORY
    ));
    
    public static final Lazy<KeyMapping> TOGGLE_REPLACE = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_replace",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        25,
        CATEGORY
    ));
    
    public static final Lazy<KeyMapping> OPEN_RADIAL_MENU = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.open_radial_menu",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        226,
        CATEGORY
    ));
    
    public static final Lazy<KeyMapping> TOGGLE_CHIPPED = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_chipped",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        InputConstants.UNKNOWN.getValue(),  // Unbound by default
        CATEGORY
    ));
    
    public static final Lazy<KeyMapping> SWITCH_TO_LAST_MODE = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.switch_last_mode",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        InputConstants.UNKNOWN.getValue(),  // Unbound by default
        CATEGORY
    ));
    
    public static final Lazy<KeyMapping> RESTRICTION_MODIFIER = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.restriction_modifier",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYBOARD,
        InputConstants.UNKNOWN.getValue(),  // Unbound by default - hold this + Shift + Scroll to cycle restriction
        CATEGORY
    ));
    
    /**
     * Register all key mappings and their input listeners.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // The category is registered before the mappings that point at it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_PALETTE_GUI.get());
        event.register(TOGGLE_BUILD_MODE.get());
        event.register(TOGGLE_REPLACE.get());
        event.register(OPEN_RADIAL_MENU.get());
        event.register(TOGGLE_CHIPPED.get());
        event.register(SWITCH_TO_LAST_MODE.get());
        event.register(RESTRICTION_MODIFIER.get());
        
        // Add listeners
        NeoForge.EVENT_BUS.addListener(KeyBindings::onKeyInput);
        // Each call adds all three listeners again, so this must run only once or every handler
        // would fire twice.
        NeoForge.EVENT_BUS.addListener(KeyBindings::onClientTick);
        NeoForge.EVENT_BUS.addListener(KeyBindings::onMouseScroll);
    }
    
    /**
     * Handles only the radial key; a press acts only while a trowel is held in either hand. Any
     * other key falls through with no effect.
     */
    private static void onKeyInput(InputEvent.Key event) {
        KeyMapping radialKeyMapping = OPEN_RADIAL_MENU.get();
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        
        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        // Find which hand has the trowel
        ItemStack trowelStack = null;
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }
        
        // Screen currently open, if any
        var currentScreen = mc.gui.screen();
        
        // Radial menu - hold to open, release to close
        if (radialKeyMapping.getKey().getValue() == event.getKey()) {
            // Action 1 is a press and 0 a release; key-repeat events match neither branch, so
            // holding the key does not reopen the menu. Without a trowel a press is not acted on.
            if (event.getAction() == 1 && !radialKeyPressed && trowelStack != null) {
                // Key just pressed
                radialKeyPressed = true;
                
                // Open radial menu if no other screen is open
                if (currentScreen == null) {
                    // The flag is set even when another screen blocks the menu, so the matching
                    // release still clears it.
                    mc.gui.setScreen(new RadialMenuScreen(TrowelData.getOrCreate(trowelStack)));
                }
            } else if (event.getAction() == 0 && radialKeyPressed) {
                // Key just released
                radialKeyPressed = false;
                
                // If radial menu is open, close it
                if (currentScreen instanceof RadialMenuScreen radialScreen) {
                    // Only a RadialMenuScreen is closed; any other open screen is left alone.
                    radialScreen.onClose();
                }
            }
            return;
        }
    }
    
    /**
     * Edge-triggered actions for the remaining bindings, checked once per tick. Each sends a
     * TrowelPacket with value 0 and an empty tag, except where noted.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        
        // Only process if player exists and no screen is open
        if (mc.player == null || mc.gui.screen() != null) return;
        
        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        // Find which hand has the trowel
        ItemStack trowelStack = null;
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }
        
        // No trowel in hand - reset key states and return
        if (trowelStack == null) {
            gKeyWasPressed = false;
            rKeyWasPressed = false;
            vKeyWasPressed = false;
            cKeyWasPressed = false;
            lastModeKeyWasPressed = false;
            return;
        }
        
        // Check open palette GUI key
        boolean gKeyPressed = OPEN_PALETTE_GUI.get().isDown();
        // Fires only on the tick the key goes from up to down.
        if (gKeyPressed && !gKeyWasPressed) {
            // Send packet to server to open palette GUI
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new com.valdetia.mechtrowel.network.TrowelPacket(
                    com.valdetia.mechtrowel.network.TrowelPacket.Action.OPEN_PALETTE_GUI, 0,
                    new net.minecraft.nbt.CompoundTag()
                )
            );
        }
        // Stored after the check, so the next tick compares against this tick's state.
        gKeyWasPressed = gKeyPressed;
        
        // Check toggle build mode key
        boolean rKeyPressed = TOGGLE_BUILD_MODE.get().isDown();
        if (rKeyPressed && !rKeyWasPressed) {
            // Send packet to server to toggle building mode
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new com.valdetia.mechtrowel.network.TrowelPacket(
                    com.valdetia.mechtrowel.network.TrowelPacket.Action.TOGGLE_BUILD_MODE, 0,
                    new net.minecraft.nbt.CompoundTag()
                )
            );
        }
        rKeyWasPressed = rKeyPressed;
        
        // Check toggle replace key (only when replace mode is enabled in config)
        boolean vKeyPressed = TOGGLE_REPLACE.get().isDown();
        // The config check only gates sending. The stored state still updates, so turning the
        // option on while V is held does not fire until the key is pressed again.
        if (vKeyPressed && !vKeyWasPressed && 
            ConfigHelper.isReplaceModeEnabled()) {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new com.valdetia.mechtrowel.network.TrowelPacket(
                    com.valdetia.mechtrowel.network.TrowelPacket.Action.TOGGLE_REPLACE, 0,
                    new net.minecraft.nbt.CompoundTag()
                )
            );
        }
        vKeyWasPressed = vKeyPressed;
        
        // Check toggle chipped conversion key
        boolean cKeyPressed = TOGGLE_CHIPPED.get().isDown();
        if (cKeyPressed && !cKeyWasPressed) {
            // Only toggle if chipped conversion is enabled for this trowel
            TrowelData data = TrowelData.getOrCreate(trowelStack);
            if (data.isChippedConversionEnabled()) {
                net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.valdetia.mechtrowel.network.TrowelPacket(
                        com.valdetia.mechtrowel.network.TrowelPacket.Action.TOGGLE_CHIPPED, 0,
                        new net.minecraft.nbt.CompoundTag()
                    )
                );
            }
        }
        cKeyWasPressed = cKeyPressed;
        
        // Check switch-to-last-mode key (pressed)
        boolean lastModeKeyPressed = SWITCH_TO_LAST_MODE.get().isDown();
        if (lastModeKeyPressed && !lastModeKeyWasPressed) {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new com.valdetia.mechtrowel.network.TrowelPacket(
                    com.valdetia.mechtrowel.network.TrowelPacket.Action.SWITCH_TO_LAST_MODE, 0,
                    new net.minecraft.nbt.CompoundTag()
                )
            );
        }
        lastModeKeyWasPressed = lastModeKeyPressed;
    }
    
    // Shift + Scroll (plus the restriction modifier, if bound) cycles the placement restriction in wand mode
    private static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        
        // Only care about trowels for this feature
        Player player = mc.player;
        ItemStack trowelStack = null;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }
        
        if (trowelStack == null) return;
        
        // Check if left or right Shift is held
        boolean shiftPressed = InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
        
        // Check if user has a custom binding for this modifier
        KeyMapping modifierKey = RESTRICTION_MODIFIER.get();
        // An unbound mapping never reports down, hence the separate isUnbound test below.
        boolean modifierPressed = modifierKey.isDown();
        
        // If unbound, no modifier is needed - just Shift
        // If bound, Shift + the specific key must both be held
        boolean isUnbound = modifierKey.getKey().getValue() == InputConstants.UNKNOWN.getValue();
        boolean shouldActivate = shiftPressed && (isUnbound || modifierPressed);
        
        if (shouldActivate) {
            // Check if trowel is in wand mode
            TrowelData data = TrowelData.getOrCreate(trowelStack);
            // Outside wand mode the event is not cancelled and the scroll reaches the hotbar as
            // usual.
            if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
                // Cancel the event to prevent hotbar switching
                event.setCanceled(true);
                
                // Any positive delta sends 1; zero or negative sends -1. A delta of 0.5 gives 1, a
                // delta of 0 gives -1.
                int direction = event.getScrollDeltaY() > 0 ? 1 : -1;
                var tag = new net.minecraft.nbt.CompoundTag();
                tag.putInt("direction", direction);
                
                net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.valdetia.mechtrowel.network.TrowelPacket(
                        com.valdetia.mechtrowel.network.TrowelPacket.Action.CYCLE_PLACEMENT_RESTRICTION, 
                        0, 
                        tag
                    )
                );
            }
            // If not in wand mode, event not canceled - normal scrolling continues
        }
        // Scroll events without modifier are left completely untouched
    }
}
