/*
 * Adds the standing and wall signs of each wood family to the vanilla sign block entity type, and
 * their hanging variants to the hanging sign type, when the block-entity-type event fires on the
 * mod bus.
 */
package com.renrito.exfilcraft.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;

/**
 * Adds every Exfilcraft wood-family sign/hanging-sign block to the matching vanilla block-entity
 * type ({@code BlockEntityTypes.SIGN} / {@code BlockEntityTypes.HANGING_SIGN}) via
 * {@link BlockEntityTypeAddBlocksEvent}, so placed Exfilcraft signs get a sign block entity.
 */
public final class ModSignBlockEntities {
	private ModSignBlockEntities() {}

	/**
	 * There are 31 families, and each gives two blocks to each list, so 62 signs and 62 hanging
	 * signs are added.
	 */
	private static final String[] FAMILIES = {
		"dragon_tree", "helix_tree", "lacugrove", "pythadendron", "lucernia", "tenanea", "umbrella_tree", "mossy_glowshroom", "jellyshroom", "end_lotus",
		"blackwood", "brimwood", "cobalt", "joshua", "magnolia", "maple", "palm", "pine", "redwood", "willow", "wisteria",
		"larch", "dead", "eucalyptus", "ashen", "silver_birch", "small_oak", "baobab", "cypress", "kapok", "socotra"
	};

	public static void register(IEventBus modBus) {
		// The typed lambda parameter tells addListener which event to listen for, so register must
		// be called with the mod bus before that event fires.
		modBus.addListener((BlockEntityTypeAddBlocksEvent event) -> {
			List<Block> signs = new ArrayList<>();
			List<Block> hangingSigns = new ArrayList<>();
			for (String family : FAMILIES) {
				signs.add(ModBlocks.signOf(family));
				signs.add(ModBlocks.wallSignOf(family));
				hangingSigns.add(ModBlocks.hangingSignOf(family));
				hangingSigns.add(ModBlocks.wallHangingSignOf(family));
			}
			event.modify(BlockEntityTypes.SIGN, signs.toArray(new Block[0]));
			event.modify(BlockEntityTypes.HANGING_SIGN, hangingSigns.toArray(new Block[0]));
		});
	}
}
