package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.compat.ae2.AE2Compat;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rs.RSCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.RotationMenu;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.network.TrowelPacketTarget;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry for all mod content.
 * <p>
 * Registers items, menu types, and creative tabs via NeoForge's DeferredRegister system.
 */
public class ModRegistry {

    // --- Deferred registers ---

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("mechtrowel");

    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "mechtrowel");

    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mechtrowel");

    // --- Items ---

    /** The MechTrowel item, stacking to 1. */
    public static final DeferredHolder<Item, MechTrowelItem> MECH_TROWEL =
            ITEMS.registerItem("mech_trowel", MechTrowelItem::new, () -> new Item.Properties().stacksTo(1));

    /** Wand upgrade template. */
    public static final DeferredHolder<Item, WandTemplateItem> WAND_TEMPLATE =
            ITEMS.registerItem("wand_template", WandTemplateItem::new);

    /** Wand capacity upgrade template. */
    public static final DeferredHolder<Item, WandCapacityTemplateItem> WAND_CAPACITY_TEMPLATE =
            ITEMS.registerItem("wand_capacity_template", WandCapacityTemplateItem::new);

    /** Variant conversion upgrade template. */
    public static final DeferredHolder<Item, VariantConversionTemplateItem> VARIANT_TEMPLATE =
            ITEMS.registerItem("variant_conversion_template", VariantConversionTemplateItem::new);

    /** Reach upgrade template. */
    public static final DeferredHolder<Item, ReachUpgradeTemplateItem> REACH_UPGRADE_TEMPLATE =
            ITEMS.registerItem("reach_upgrade_template", ReachUpgradeTemplateItem::new);

    /** AE2 upgrade template. */
    public static final DeferredHolder<Item, AE2TemplateItem> AE2_TEMPLATE =
            ITEMS.registerItem("ae2_template", AE2TemplateItem::new);

    /** Refined Storage upgrade template. */
    public static final DeferredHolder<Item, RSTemplateItem> RS_TEMPLATE =
            ITEMS.registerItem("rs_template", RSTemplateItem::new);

    // --- Menu types ---

    /** Menu type for the palette/material-selection GUI. */
    public static final DeferredHolder<MenuType<?>, MenuType<PaletteMenu>> PALETTE_MENU =
            MENU_TYPES.register("palette_menu", () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                // Read the trowel slot from extra data if present
                if (data.readableBytes() >= 4) {
                    // The slot index travels as a 4-byte int in the opening packet's extra data,
                    // so it is read only when at least 4 bytes remain; otherwise the read would
                    // run past the end of the buffer.
                    int slot = data.readInt();
                    // This runs on the client side as the menu opens, so the slot is looked up in
                    // the local player's own inventory to find the trowel the menu edits.
                    ItemStack trowelStack = TrowelPacketTarget.itemInSlotOrMainHand(
                            inv.player.getInventory(), slot);
                    // The menu is bound to the stack taken from that slot rather than to whatever
                    // the player is holding.
                    return new PaletteMenu(windowId, inv, trowelStack);
                }
                // No extra data — use main hand item directly
                return new PaletteMenu(windowId, inv, inv.player.getMainHandItem());
            }));

    /** Menu type for the gradient editor GUI. */
    public static final DeferredHolder<MenuType<?>, MenuType<GradientMenu>> GRADIENT_MENU_TYPE =
            MENU_TYPES.register("gradient_menu", () -> IMenuTypeExtension.create(GradientMenu::new));

    /** Menu type for the global rotation lock GUI. */
    public static final DeferredHolder<MenuType<?>, MenuType<RotationMenu>> ROTATION_MENU =
            MENU_TYPES.register("rotation_menu", () -> IMenuTypeExtension.create(
                    (windowId, inv, data) -> new RotationMenu(windowId, inv, inv.player.getMainHandItem())));

    // --- Creative mode tabs ---

    /** MechTrowel creative mode tab. Icon is the trowel itself. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MECHTROWEL_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mechtrowel.main"))
                    .icon(() -> new ItemStack(MECH_TROWEL.get()))
                    .displayItems((parameters, output) -> {
                        // The trowel is always listed first, whatever the config says.
                        output.accept(MECH_TROWEL.get());
                        // This lambda runs each time the tab contents are built, so each template
                        // appears or disappears according to the config values read at that
                        // moment.
                        if (ConfigHelper.isWandUpgradeEnabled()) {
                            output.accept(WAND_TEMPLATE.get());
                        }
                        if (ConfigHelper.isWandCapacityUpgradeEnabled()) {
                            output.accept(WAND_CAPACITY_TEMPLATE.get());
                        }
                        // Only show variant conversion template if it's enabled AND a suitable mod is loaded
                        if (ConfigHelper.isChippedConversionUpgradeEnabled()
                                && (ChippedCompat.isChippedLoaded()
                                || RechiseledCompat.isRechiseledLoaded())) {
                            // One template serves both variant mods, so it is listed if either
                            // Chipped or Rechiseled is loaded.
                            output.accept(VARIANT_TEMPLATE.get());
                        }
                        // Only show reach upgrade template if it's enabled
                        if (ConfigHelper.isReachUpgradeEnabled()) {
                            output.accept(REACH_UPGRADE_TEMPLATE.get());
                        }
                        // Only show AE2 upgrade template if it's enabled AND AE2 is loaded
                        if (ConfigHelper.isAE2UpgradeEnabled()
                                && AE2Compat.isAE2Loaded()) {
                            output.accept(AE2_TEMPLATE.get());
                        }
                        if (ConfigHelper.isRSUpgradeEnabled() && RSCompat.isRSLoaded()) {
                            output.accept(RS_TEMPLATE.get());
                        }
                    })
                    .build());

    // --- Initialisation ---

    /**
     * Wires up all DeferredRegisters and the creative tab listener.
     *
     * @param modEventBus the mod event bus
     */
    public static void init(IEventBus modEventBus) {
        // Each register must be attached to the mod bus during mod construction, before the
        // registry events fire, or its holders never resolve and get() fails.
        ITEMS.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // The listener is needed because the vanilla tab is not built by this mod and only takes
        // extra items through this event.
        modEventBus.addListener(ModRegistry::addCreative);
    }

    /**
     * Adds the trowel to the vanilla Tools & Utilities creative tab.
     *
     * @param event the creative tab build event
     */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // ResourceKey instances are interned, so comparing by reference matches the vanilla Tools
        // & Utilities tab. Only the trowel is added there; the templates stay in the mod's own
        // tab.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(MECH_TROWEL.get());
        }
    }

    /**
     * Creates an {@link Identifier} within the mechtrowel namespace.
     *
     * @param path the resource path
     * @return an Identifier with the mod's namespace
     */
    public static Identifier modLoc(String path) {
        // The namespace has to match the one passed to the deferred registers, or locations built
        // here will not point at this mod's registered entries.
        return Identifier.fromNamespaceAndPath("mechtrowel", path);
    }
}
