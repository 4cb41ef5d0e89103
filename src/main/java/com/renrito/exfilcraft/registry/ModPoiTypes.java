/*
 * Registers point-of-interest types for the fish trap and table saw, each matching every block
 * state of its block, and pairs each with a resource key that names the same entry.
 */
package com.renrito.exfilcraft.registry;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** POI (point-of-interest) types for workstation blocks. */
public final class ModPoiTypes {
	private ModPoiTypes() {}

	public static final DeferredRegister<PoiType> POI_TYPES =
		DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "exfilcraft");

	/**
	 * Built from the same namespace and path as the fish_trap registration below, so it must be
	 * changed together with that name.
	 */
	public static final ResourceKey<PoiType> FISH_TRAP_KEY = ResourceKey.create(
		Registries.POINT_OF_INTEREST_TYPE,
		Identifier.fromNamespaceAndPath("exfilcraft", "fish_trap"));

	/** Fish trap POI, covering every state of the block. */
	public static final Supplier<PoiType> FISH_TRAP = POI_TYPES.register("fish_trap",
		() -> new PoiType(
			Set.copyOf(ModBlocks.FISH_TRAP.get().getStateDefinition().getPossibleStates()),
			0, 1));

	/**
	 * As with the fish trap, this key mirrors the registration name. The lambda below defers the
	 * block lookup until registration runs, when ModBlocks.TABLE_SAW must already be registered.
	 * The 0 and 1 are the ticket count and the valid range.
	 */
	public static final ResourceKey<PoiType> TABLE_SAW_KEY = ResourceKey.create(
		Registries.POINT_OF_INTEREST_TYPE,
		Identifier.fromNamespaceAndPath("exfilcraft", "table_saw"));

	/** Table Saw POI, covering every state of the block. */
	public static final Supplier<PoiType> TABLE_SAW = POI_TYPES.register("table_saw",
		() -> new PoiType(
			Set.copyOf(ModBlocks.TABLE_SAW.get().getStateDefinition().getPossibleStates()),
			0, 1));
}
