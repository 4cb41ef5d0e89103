/*
 * Registers the mod's menu types in one deferred register, each built with a factory that the
 * client calls when the server opens that menu, passing the window id, the player's inventory and
 * the buffer of extra open data. Most factories ignore the buffer, but the enchant bench, auction
 * trade, backpack and plot villager equipment menus read their start-up data from it. For those
 * four, the server side must write exactly what each factory reads, in the same order and format.
 * The disenchant menu class backs three of these types, and the rod and bow ones fix their scope
 * in the type itself rather than in the packet.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.archeology.screen.FossilInventoryMenu;
import com.renrito.exfilcraft.auction.AuctionTradeMenu;
import com.renrito.exfilcraft.auction.TradeOffer;
import com.renrito.exfilcraft.block.BackpackMenu;
import com.renrito.exfilcraft.disenchant.DisenchantMenu;
import com.renrito.exfilcraft.disenchant.DisenchantScope;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBenchMenu;
import com.renrito.exfilcraft.fletching.FletchingMenu;
import com.renrito.exfilcraft.kiln.KilnMenu;
import com.renrito.exfilcraft.repair.RepairsmithMenu;
import com.renrito.exfilcraft.saw.TableSawMenu;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom menus. */
public final class ModMenus {
	/**
	 * Private so the class is never instantiated; it only carries static fields.
	 */
	private ModMenus() {}

	/**
	 * No entry exists until this register is attached to the mod event bus, and every menu type id
	 * below lives under the exfilcraft namespace.
	 */
	public static final DeferredRegister<MenuType<?>> MENUS =
		DeferredRegister.create(Registries.MENU, "exfilcraft");

	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<FossilInventoryMenu>> FOSSIL_MENU =
		MENUS.register("fossil_menu",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new FossilInventoryMenu(id, inv)));

	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<RepairsmithMenu>> REPAIRSMITH =
		MENUS.register("repairsmith",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new RepairsmithMenu(id, inv)));

	/**
	 * Uses the two-argument constructor, so no scope is passed here, unlike the rod and bow types
	 * below that reuse the same class.
	 */
	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<DisenchantMenu>> DISENCHANT =
		MENUS.register("disenchant",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new DisenchantMenu(id, inv)));

	/**
	 * readEnum reads the ordinal as a varint, so the server must write the scope with writeEnum,
	 * and both sides must share the same BenchScope constant order.
	 */
	@SuppressWarnings("deprecation") // The bench scope is read from the open packet.
	public static final DeferredHolder<MenuType<?>, MenuType<EnchantBenchMenu>> ENCHANT_BENCH =
		MENUS.register("enchant_bench",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new EnchantBenchMenu(id, inv, buf.readEnum(BenchScope.class))));

	@SuppressWarnings("deprecation") // Rod-scoped disenchant menu.
	public static final DeferredHolder<MenuType<?>, MenuType<DisenchantMenu>> DISENCHANT_ROD =
		MENUS.register("disenchant_rod",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new DisenchantMenu(id, inv, DisenchantScope.ROD)));

	@SuppressWarnings("deprecation") // Bow-scoped disenchant menu.
	public static final DeferredHolder<MenuType<?>, MenuType<DisenchantMenu>> DISENCHANT_BOW =
		MENUS.register("disenchant_bow",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new DisenchantMenu(id, inv, DisenchantScope.BOW)));

	/**
	 * The server must encode the offer with this same TradeOffer.STREAM_CODEC; if the formats
	 * differ, the decode reads the wrong bytes.
	 */
	@SuppressWarnings("deprecation") // The offer rides the menu-open packet payload.
	public static final DeferredHolder<MenuType<?>, MenuType<AuctionTradeMenu>> AUCTION_TRADE =
		MENUS.register("auction_trade",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new AuctionTradeMenu(id, inv,
				TradeOffer.STREAM_CODEC.decode(buf))));

	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<FletchingMenu>> FLETCHING =
		MENUS.register("fletching",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new FletchingMenu(id, inv)));

	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<TableSawMenu>> TABLE_SAW =
		MENUS.register("table_saw",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new TableSawMenu(id, inv)));

	@SuppressWarnings("deprecation")
	public static final DeferredHolder<MenuType<?>, MenuType<KilnMenu>> KILN =
		MENUS.register("kiln",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new KilnMenu(id, inv)));

	@SuppressWarnings("deprecation") // The open info rides the menu-open packet payload.
	public static final DeferredHolder<MenuType<?>, MenuType<BackpackMenu>> BACKPACK =
		MENUS.register("backpack",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new BackpackMenu(id, inv,
				BackpackMenu.OpenInfo.STREAM_CODEC.decode(buf))));

	/**
	 * The server must write the villager's id as a varint; the menu receives only that int, not
	 * the entity itself.
	 */
	@SuppressWarnings("deprecation") // The villager's entity id rides the open packet.
	public static final DeferredHolder<MenuType<?>, MenuType<PlotVillagerEquipmentMenu>> PLOT_VILLAGER_EQUIPMENT =
		MENUS.register("plot_villager_equipment",
			() -> IMenuTypeExtension.create((id, inv, buf) -> new PlotVillagerEquipmentMenu(id, inv, buf.readVarInt())));
}
