/*
 * Declares every item, menu type and creative tab of the mod through three deferred registers in
 * the "mechtrowel" namespace and exposes each as a RegistryObject for the rest of the program. The
 * registers only fill once init hands them the mod event bus, so the objects must not be resolved
 * with get() before registration has run. The mod's own tab decides at build time which templates
 * to list, from config flags and whether companion mods are loaded. A listener also places the
 * trowel in one vanilla tab.
 */
package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.compat.ae2.AE2Compat;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.compat.rs.RSCompat;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge-specific registry holder. Uses Forge's DeferredRegister and
 * RegistryObject to manage all mod content.
 */
public class ModRegistryForge {

    // DeferredRegister for each registry we care about
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "mechtrowel");

    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "mechtrowel");

    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "mechtrowel");

    // -----------------------------------------------------------------------
    // Registered objects
    // -----------------------------------------------------------------------

    public static final RegistryObject<MechTrowelItem> MECH_TROWEL =
            ITEMS.register("mech_trowel",
                    () -> new MechTrowelItem(new Item.Properties().m_41487_(1)));

    /**
     * WandTemplateItem::new serves as the supplier, so that class needs a no-argument constructor;
     * the same holds for the template items below.
     */
    public static final RegistryObject<WandTemplateItem> WAND_TEMPLATE =
            ITEMS.register("wand_template", WandTemplateItem::new);

    public static final RegistryObject<WandCapacityTemplateItem> WAND_CAPACITY_TEMPLATE =
            ITEMS.register("wand_capacity_template", WandCapacityTemplateItem::new);
    public static final RegistryObject<VariantConversionTemplateItem> VARIANT_TEMPLATE =
            ITEMS.register("variant_conversion_template", VariantConversionTemplateItem::new);
    public static final RegistryObject<ReachUpgradeTemplateItem> REACH_UPGRADE_TEMPLATE =
            ITEMS.register("reach_upgrade_template", ReachUpgradeTemplateItem::new);
    public static final RegistryObject<AE2TemplateItem> AE2_TEMPLATE =
            ITEMS.register("ae2_template", AE2TemplateItem::new);
    public static final RegistryObject<RSTemplateItem> RS_TEMPLATE =
            ITEMS.register("rs_template", RSTemplateItem::new);

    /**
     * IForgeMenuType.create makes a menu type whose client-side factory also receives the extra
     * data buffer written when the server opens the screen, so the lambda can choose which stack
     * the menu edits.
     */
    public static final RegistryObject<MenuType<PaletteMenu>> PALETTE_MENU =
            MENU_TYPES.register("palette_menu", () ->
                    IForgeMenuType.create((windowId, inv, data) -> {
                        // When the opening data carries an inventory slot,
                        // use the trowel stack in that slot.
                        if (data.readableBytes() >= 4) {
                            // The check above needs at least 4 readable bytes because readInt
                            // consumes exactly four; for example, a buffer holding only the int 5
                            // passes and opens the menu on the stack at index 5.
                            int slot = data.readInt();
                            // The stack is taken from inv at the slot index sent by the opener
                            // rather than from the hand, so the menu can edit a trowel that is not
                            // being held.
                            ItemStack trowelStack =
                                    inv.f_35978_.m_150109_().m_8020_(slot);
                            return new PaletteMenu(windowId, inv, trowelStack);
                        }
                        // Fallback: no slot sent, use the main-hand stack.
                        return new PaletteMenu(windowId, inv, inv.f_35978_.m_21205_());
                    }));
    /**
     * GradientMenu::new must accept the same window id, inventory and data buffer that the factory
     * passes in.
     */
    public static final RegistryObject<MenuType<GradientMenu>> GRADIENT_MENU_TYPE =
            MENU_TYPES.register("gradient_menu", () ->
                    IForgeMenuType.create(GradientMenu::new));

    /**
     * The icon is a supplier, so MECH_TROWEL.get() is only called when the tab is drawn, after
     * items have been registered.
     */
    public static final RegistryObject<CreativeModeTab> MECHTROWEL_TAB =
            CREATIVE_MODE_TABS.register("main", () ->
                    CreativeModeTab.builder()
                            .m_257941_(Component.m_237115_("itemGroup.mechtrowel.main"))
                            .m_257737_(() -> new ItemStack(MECH_TROWEL.get()))
                            .m_257501_((params, output) -> {
                // The trowel is listed unconditionally; every template below depends on a config
                // flag.
                output.m_246326_(MECH_TROWEL.get());

                if (ConfigHelper.isWandUpgradeEnabled())
                    output.m_246326_(WAND_TEMPLATE.get());
                if (ConfigHelper.isWandCapacityUpgradeEnabled())
                    output.m_246326_(WAND_CAPACITY_TEMPLATE.get());
                // The variant template is shown when Chipped or Rechiseled is loaded.
                if (ConfigHelper.isChippedConversionUpgradeEnabled()
                        && (ChippedCompat.isChippedLoaded()
                            || RechiseledCompat.isRechiseledLoaded())) {
                    // This entry needs its config flag plus at least one of the two compat mods
                    // loaded; with the flag off, neither mod matters.
                    output.m_246326_(VARIANT_TEMPLATE.get());
                }
                if (ConfigHelper.isReachUpgradeEnabled())
                    output.m_246326_(REACH_UPGRADE_TEMPLATE.get());
                // Listing needs both the config flag and the AE2 compat check; either one failing
                // hides the item.
                if (ConfigHelper.isAE2UpgradeEnabled()
                        && AE2Compat.isAE2Loaded())
                    output.m_246326_(AE2_TEMPLATE.get());
                // Same two-part gate as AE2, using the RS config flag and compat check.
                if (ConfigHelper.isRSUpgradeEnabled()
                        && RSCompat.isRSLoaded())
                    output.m_246326_(RS_TEMPLATE.get());
            }).m_257652_());

    // -----------------------------------------------------------------------
    // Initialization
    // -----------------------------------------------------------------------

    /**
     * Hooks the DeferredRegisters into the Forge mod event bus.
     */
    public static void init(IEventBus modEventBus) {
        // All three registers must be attached to the same mod event bus, or their RegistryObjects
        // never resolve and any get() call on them fails.
        ITEMS.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // Also list the trowel in a vanilla creative tab.
        modEventBus.addListener(ModRegistryForge::addCreative);
    }

    /**
     * Adds mod items to vanilla creative tabs.
     */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only the one vanilla tab key checked here receives the trowel, so it appears there and
        // in MECHTROWEL_TAB.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(MECH_TROWEL.get());
            // Templates are only listed in MECHTROWEL_TAB
        }
    }


    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    /** Shorthand for creating a ResourceLocation in this mod's namespace. */
    public static ResourceLocation modLoc(String path) {
        // Uses the same namespace as the deferred registers, so modLoc("palette_menu") names the
        // same id as the menu registered above.
        return new ResourceLocation("mechtrowel", path);
    }
}
