/*
 * Registers the mod's items, its two menu types and its creative tab in the game's built-in
 * registries on Fabric. The public static fields stay null until init runs, so init has to be
 * called before anything reads them. The tab's icon and contents lambdas read those fields later,
 * when the tab is built. Each menu type carries an int slot index from server to client, and that
 * index picks the trowel stack the menu works on. The trowel is also added to the vanilla Tools &
 * Utilities tab through a Fabric event.
 */
package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.config.ModConfig;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;
import com.valdetia.mechtrowel.network.TrowelPacketTarget;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModRegistryFabric {

    /**
     * Each field is assigned once in init; the creative tab lambdas dereference these fields, so
     * they must already be set when the tab's icon or contents are first built.
     */
    public static MechTrowelItem       MECH_TROWEL;
    public static WandTemplateItem              WAND_TEMPLATE;
    public static WandCapacityTemplateItem      WAND_CAPACITY_TEMPLATE;
    public static VariantConversionTemplateItem VARIANT_TEMPLATE;
    public static ReachUpgradeTemplateItem      REACH_UPGRADE_TEMPLATE;
    public static AE2TemplateItem               AE2_TEMPLATE;
    public static RSTemplateItem               RS_TEMPLATE;
    public static MenuType<PaletteMenu>  PALETTE_MENU;
    public static MenuType<GradientMenu> GRADIENT_MENU_TYPE;
    public static CreativeModeTab        MECHTROWEL_TAB;

    public static void init() {
        // The item's resource key repeats the name it is registered under, so the id set on the
        // properties and the registry name agree; stacksTo(1) limits the trowel to one per stack.
        MECH_TROWEL = Registry.register(BuiltInRegistries.ITEM,
            modLoc("mech_trowel"),
            new MechTrowelItem(new Item.Properties()
                .stacksTo(1)
                .setId(ResourceKey.create(Registries.ITEM, modLoc("mech_trowel")))));

        WAND_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("wand_template"),
            new WandTemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("wand_template")))));

        WAND_CAPACITY_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("wand_capacity_template"),
            new WandCapacityTemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("wand_capacity_template")))));

        VARIANT_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("variant_conversion_template"),
            new VariantConversionTemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("variant_conversion_template")))));

        REACH_UPGRADE_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("reach_upgrade_template"),
            new ReachUpgradeTemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("reach_upgrade_template")))));

        AE2_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("ae2_template"),
            new AE2TemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("ae2_template")))));

        RS_TEMPLATE = Registry.register(BuiltInRegistries.ITEM,
            modLoc("rs_template"),
            new RSTemplateItem(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, modLoc("rs_template")))));

        // The factory runs with the int that was written into the opening data and decoded through
        // the VAR_INT codec.
        PALETTE_MENU = Registry.register(BuiltInRegistries.MENU,
            modLoc("palette_menu"),
            new ExtendedMenuType<>((int id, Inventory inv, Integer slotIndex) -> {
                // A null index becomes -1, so both null and any negative index fall through to the
                // main-hand item; for example, index 5 is looked up through itemInSlotOrMainHand
                // with slot 5, while -1 skips that lookup.
                int slot = slotIndex != null ? slotIndex : -1;
                if (slot >= 0) {
                    ItemStack trowelStack = TrowelPacketTarget.itemInSlotOrMainHand(inv.player.getInventory(), slot);
                    return new PaletteMenu(id, inv, trowelStack);
                }
                return new PaletteMenu(id, inv, inv.player.getMainHandItem());
            }, ByteBufCodecs.VAR_INT));

        // The slot index is unboxed and passed both to GradientMenu and to the stack lookup, so
        // the menu keeps the slot it was opened for alongside the stack found there.
        GRADIENT_MENU_TYPE = Registry.register(BuiltInRegistries.MENU,
            modLoc("gradient_menu"),
            new ExtendedMenuType<>((int id, Inventory inv, Integer slotIndex) ->
                new GradientMenu(id, inv, slotIndex.intValue(),
                    TrowelPacketTarget.itemInSlotOrMainHand(inv.player.getInventory(), slotIndex.intValue())),
                ByteBufCodecs.VAR_INT));

        // Creative tab
        MECHTROWEL_TAB = FabricCreativeModeTab.builder()
            .title(Component.translatable("itemGroup.mechtrowel.main"))
            .icon(() -> new ItemStack(MECH_TROWEL))
            .displayItems((params, output) -> {
                // The trowel is always listed first; each template after it depends on a config
                // switch that is read when the tab's contents are generated, not at registration
                // time.
                output.accept(MECH_TROWEL);
                if (ModConfig.isWandUpgradeEnabled()) {
                    output.accept(WAND_TEMPLATE);
                }
                if (ModConfig.isWandCapacityUpgradeEnabled()) {
                    output.accept(WAND_CAPACITY_TEMPLATE);
                }
                // The variant template needs its config switch and at least one of Chipped or
                // Rechiseled loaded; with neither mod present it stays out of the tab even when
                // the switch is on.
                if (ModConfig.isChippedConversionUpgradeEnabled()
                        && (ChippedCompat.isChippedLoaded()
                            || RechiseledCompat.isRechiseledLoaded())) {
                    output.accept(VARIANT_TEMPLATE);
                }
                if (ModConfig.isReachUpgradeEnabled()) {
                    output.accept(REACH_UPGRADE_TEMPLATE);
                }
            })
            .build();

        // The tab is registered as mechtrowel:main, the same suffix its title translation key
        // uses.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, modLoc("main"), MECHTROWEL_TAB);

        // Add trowel to the vanilla Tools & Utilities tab too
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
            .register((CreativeModeTabEvents.ModifyOutput) entries -> entries.accept(MECH_TROWEL));
    }

    /**
     * Builds an id in the mechtrowel namespace, so "palette_menu" gives mechtrowel:palette_menu;
     * init uses it for registry names and item keys alike.
     */
    public static Identifier modLoc(String path) {
        return Identifier.fromNamespaceAndPath("mechtrowel", path);
    }
}
