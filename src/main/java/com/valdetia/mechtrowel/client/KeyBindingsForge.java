/*
 * Client key handling for the trowel. Seven key mappings are declared and registered, and the
 * class then subscribes its static handlers to the game event bus. Key events drive the
 * hold-to-open radial menu, each client tick turns queued presses into TrowelPacketForge messages
 * for the server, and scrolling with the modifier held cycles the wand placement restriction.
 * Every handler first locates a trowel with findTrowel and skips its trowel work when none is
 * held; wasRadialPressed is the only state carried between events.
 */
package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.ModNetworkForge;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.valdetia.mechtrowel.network.TrowelPacketForge;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public class KeyBindingsForge {
    
    public static final KeyMapping OPEN_PALETTE_GUI = new KeyMapping(
        "key.mechtrowel.open_palette",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_G,
        "key.categories.mechtrowel"
    );
    
    public static final KeyMapping TOGGLE_BUILD_MODE = new KeyMapping(
        "key.mechtrowel.toggle_build_mode",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        "key.categories.mechtrowel"
    );
    
    public static final KeyMapping TOGGLE_REPLACE = new KeyMapping(
        "key.mechtrowel.toggle_replace",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_V,
        "key.categories.mechtrowel"
    );
    
    public static final KeyMapping RADIAL_MENU = new KeyMapping(
        "key.mechtrowel.open_radial_menu",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_LEFT_ALT,
        "key.categories.mechtrowel"
    );
    
    /**
     * Has no default key, like the two mappings below.
     */
    public static final KeyMapping TOGGLE_CHIPPED = new KeyMapping(
        "key.mechtrowel.toggle_chipped",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.f_84822_.m_84873_(),
        "key.categories.mechtrowel"
    );
    
    public static final KeyMapping SWITCH_TO_LAST_MODE = new KeyMapping(
        "key.mechtrowel.switch_last_mode",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.f_84822_.m_84873_(),
        "key.categories.mechtrowel"
    );
    
    public static final KeyMapping RESTRICTION_MODIFIER = new KeyMapping(
        "key.mechtrowel.restriction_modifier",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.f_84822_.m_84873_(),
        "key.categories.mechtrowel"
    );
    
    /**
     * Set on the first press event and cleared on release, so a held key acts once and a release
     * with no recorded press is ignored.
     */
    private static boolean wasRadialPressed = false;
    
    /**
     * Called from the mod-bus key mapping event; subscribing the class to MinecraftForge.EVENT_BUS
     * here means the handlers below only start once the mappings exist.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PALETTE_GUI);
        event.register(TOGGLE_BUILD_MODE);
        event.register(TOGGLE_REPLACE);
        event.register(RADIAL_MENU);
        event.register(TOGGLE_CHIPPED);
        event.register(SWITCH_TO_LAST_MODE);
        event.register(RESTRICTION_MODIFIER);
        
        // Register event listeners
        MinecraftForge.EVENT_BUS.register(KeyBindingsForge.class);
    }
    
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        // Handle radial menu key override (with key down/up events)
        if (RADIAL_MENU.getKey().m_84873_() == event.getKey()) {
            ItemStack trowelStack = findTrowel(mc);
            
            if (trowelStack != null) {
                // Action 1 is GLFW_PRESS and 0 is GLFW_RELEASE; GLFW_REPEAT (2) matches neither
                // branch, so holding the key does not reopen the menu.
                if (event.getAction() == 1 && !wasRadialPressed) { // Key press
                    wasRadialPressed = true;
                    // The flag is set even when f_91080_ is non-null, so the matching release is
                    // still paired with this press.
                    if (mc.f_91080_ == null) {
                        mc.m_91152_(new RadialMenuScreen(TrowelData.getOrCreate(trowelStack)));
                    }
                } else if (event.getAction() == 0 && wasRadialPressed) { // Key release
                    wasRadialPressed = false;
                    // If another screen has replaced the radial one, release only clears the flag.
                    if (mc.f_91080_ instanceof RadialMenuScreen radialScreen) {
                        radialScreen.m_7379_(); // Close with selection
                    }
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires at both START and END; filtering to END handles presses once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        
        ItemStack trowelStack = findTrowel(mc);
        if (trowelStack == null) {
            // Uses | rather than || so every mapping's m_90859_ runs on each pass; the loop
            // repeats until all five return false. RADIAL_MENU and RESTRICTION_MODIFIER are not
            // drained here.
            while (OPEN_PALETTE_GUI.m_90859_() | TOGGLE_BUILD_MODE.m_90859_() | TOGGLE_REPLACE.m_90859_()
                | TOGGLE_CHIPPED.m_90859_() | SWITCH_TO_LAST_MODE.m_90859_()) {
                // Presses made without a trowel in hand are discarded.
            }
            return;
        }
        
        // Send packets for keybinds that were pressed since last tick
        
        // Palette GUI (G key by default)
        if (OPEN_PALETTE_GUI.m_90859_()) {
            // Each packet carries only its action, 0 and an empty tag; the five branches differ
            // only in the action.
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.OPEN_PALETTE_GUI, 0, new CompoundTag()));
        }
        
        // Toggle Build Mode (R key by default)
        if (TOGGLE_BUILD_MODE.m_90859_()) {
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.TOGGLE_BUILD_MODE, 0, new CompoundTag()));
        }
        
        // Toggle Replace Mode (V key by default) - only if enabled in config
        if (TOGGLE_REPLACE.m_90859_() && ConfigHelper.isReplaceModeEnabled()) {
            // m_90859_ is evaluated before the config check, so it is still called for
            // TOGGLE_REPLACE when replace mode is disabled and no packet is sent.
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.TOGGLE_REPLACE, 0, new CompoundTag()));
        }
        
        // Toggle Chipped Blocks (unbound by default)
        if (TOGGLE_CHIPPED.m_90859_()) {
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.TOGGLE_CHIPPED, 0, new CompoundTag()));
        }
        
        // Switch to Last Mode (unbound by default)
        if (SWITCH_TO_LAST_MODE.m_90859_()) {
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.SWITCH_TO_LAST_MODE, 0, new CompoundTag()));
        }
    }
    
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Wand placement restriction cycling (modifier + Scroll)
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        
        ItemStack trowelStack = findTrowel(mc);
        if (trowelStack == null) return;
        
        TrowelData data = TrowelData.getOrCreate(trowelStack);
        // Cycling applies only in WAND building mode; in other modes the scroll passes through
        // untouched.
        if (data.getBuildingMode() != TrowelData.BuildingMode.WAND) return;
        
        // Restriction modifier held, or Shift when the modifier is unbound
        boolean modifierHeld = RESTRICTION_MODIFIER.m_90857_() || 
            (RESTRICTION_MODIFIER.getKey().m_84873_() == InputConstants.f_84822_.m_84873_() && 
             Screen.m_96638_());
        
        // Only the sign of a nonzero delta is sent: 1.0 gives direction 1 and -2.5 gives -1.
        // Cancelling stops the game from also acting on this scroll.
        if (modifierHeld && event.getScrollDelta() != 0) {
            CompoundTag data2 = new CompoundTag();
            data2.m_128405_("direction", event.getScrollDelta() > 0 ? 1 : -1);
            ModNetworkForge.sendToServer(new TrowelPacketForge(
                TrowelPacket.Action.CYCLE_PLACEMENT_RESTRICTION, 0, data2));
            event.setCanceled(true);
        }
    }
    
    /**
     * Helper to find the trowel in player's hands.
     */
    private static ItemStack findTrowel(Minecraft mc) {
        // The main hand is checked first, so when both hands hold a MechTrowelItem the main-hand
        // stack wins; null means no trowel to every caller.
        if (mc.f_91074_ == null) return null;
        
        ItemStack mainHand = mc.f_91074_.m_21205_();
        if (mainHand.m_41720_() instanceof MechTrowelItem) {
            return mainHand;
        }
        
        ItemStack offHand = mc.f_91074_.m_21206_();
        if (offHand.m_41720_() instanceof MechTrowelItem) {
            return offHand;
        }
        
        return null;
    }
}
