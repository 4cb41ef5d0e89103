/*
 * Registers the mod's custom tree-generation component types across five registries: foliage
 * placers, trunk placers, root placers, tree decorators and block-state providers. Each entry's
 * supplier returns the TYPE constant already held by its class, so the registry and that class
 * share one instance instead of creating another. The same path may appear in several registers,
 * such as magnolia in the foliage, trunk and root ones, because each registry keeps its own ids.
 * None of these holders resolve until their registers have been attached to the mod bus.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.worldgen.ru.AttachedToLogsDecorator;
import com.renrito.exfilcraft.worldgen.ru.BioshroomFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.FancyPineFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.HangingVinesDecorator;
import com.renrito.exfilcraft.worldgen.ru.MagnoliaFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.MagnoliaRootPlacer;
import com.renrito.exfilcraft.worldgen.ru.MagnoliaTrunkPlacer;
import com.renrito.exfilcraft.worldgen.ru.MapleFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.PlaceOnGroundDecorator;
import com.renrito.exfilcraft.worldgen.ru.RandomizedGroundCoverStateProvider;
import com.renrito.exfilcraft.worldgen.ru.RedwoodFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.RedwoodTrunkPlacer;
import com.renrito.exfilcraft.worldgen.ru.SkinnyPineFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.WillowFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.WillowRootPlacer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacerType;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProviderType;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom foliage, trunk and root placer, tree decorator and block-state provider types.
 */
public final class ModTreePlacers {
	/**
	 * Private so the class only serves as a holder for static registers and entries.
	 */
	private ModTreePlacers() {}

	/**
	 * Each of the five registers must be attached to the mod event bus separately; attaching only
	 * some leaves the other types unregistered.
	 */
	public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
		DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "exfilcraft");

	public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
		DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "exfilcraft");

	public static final DeferredRegister<RootPlacerType<?>> ROOT_PLACERS =
		DeferredRegister.create(Registries.ROOT_PLACER_TYPE, "exfilcraft");

	public static final DeferredRegister<TreeDecoratorType<?>> TREE_DECORATORS =
		DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "exfilcraft");

	public static final DeferredRegister<BlockStateProviderType<?>> BLOCK_STATE_PROVIDERS =
		DeferredRegister.create(Registries.BLOCK_STATE_PROVIDER_TYPE, "exfilcraft");

	/**
	 * Returning BioshroomFoliagePlacer.TYPE ties the id exfilcraft:bioshroom to the type that
	 * class exposes, so configured features naming this id decode with that placer.
	 */
	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<BioshroomFoliagePlacer>> BIOSHROOM =
		FOLIAGE_PLACERS.register("bioshroom", () -> BioshroomFoliagePlacer.TYPE);

	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<FancyPineFoliagePlacer>> FANCY_PINE =
		FOLIAGE_PLACERS.register("fancy_pine", () -> FancyPineFoliagePlacer.TYPE);

	/**
	 * The field is MAGNOLIA_FOLIAGE while the id stays magnolia; the trunk and root entries reuse
	 * that path in their own registries.
	 */
	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<MagnoliaFoliagePlacer>> MAGNOLIA_FOLIAGE =
		FOLIAGE_PLACERS.register("magnolia", () -> MagnoliaFoliagePlacer.TYPE);

	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<MapleFoliagePlacer>> MAPLE =
		FOLIAGE_PLACERS.register("maple", () -> MapleFoliagePlacer.TYPE);

	/**
	 * redwood is also used as a trunk placer path below; the two ids are distinct because they sit
	 * in different registries.
	 */
	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<RedwoodFoliagePlacer>> REDWOOD_FOLIAGE =
		FOLIAGE_PLACERS.register("redwood", () -> RedwoodFoliagePlacer.TYPE);

	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<SkinnyPineFoliagePlacer>> SKINNY_PINE =
		FOLIAGE_PLACERS.register("skinny_pine", () -> SkinnyPineFoliagePlacer.TYPE);

	public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<WillowFoliagePlacer>> WILLOW_FOLIAGE =
		FOLIAGE_PLACERS.register("willow", () -> WillowFoliagePlacer.TYPE);

	/**
	 * This entry is registered under TRUNK_PLACERS, so this magnolia id does not clash with the
	 * foliage one.
	 */
	public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<MagnoliaTrunkPlacer>> MAGNOLIA_TRUNK =
		TRUNK_PLACERS.register("magnolia", () -> MagnoliaTrunkPlacer.TYPE);

	public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<RedwoodTrunkPlacer>> REDWOOD_TRUNK =
		TRUNK_PLACERS.register("redwood", () -> RedwoodTrunkPlacer.TYPE);

	public static final DeferredHolder<RootPlacerType<?>, RootPlacerType<MagnoliaRootPlacer>> MAGNOLIA_ROOT =
		ROOT_PLACERS.register("magnolia", () -> MagnoliaRootPlacer.TYPE);

	/**
	 * willow is shared with the foliage register, again without a clash, because root placer ids
	 * are kept apart.
	 */
	public static final DeferredHolder<RootPlacerType<?>, RootPlacerType<WillowRootPlacer>> WILLOW_ROOT =
		ROOT_PLACERS.register("willow", () -> WillowRootPlacer.TYPE);

	/**
	 * Tree decorators are registered through TREE_DECORATORS, and each supplier again returns the
	 * class's own TYPE.
	 */
	public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<AttachedToLogsDecorator>> ATTACHED_TO_LOGS =
		TREE_DECORATORS.register("attached_to_logs", () -> AttachedToLogsDecorator.TYPE);

	public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<HangingVinesDecorator>> HANGING_VINES =
		TREE_DECORATORS.register("hanging_vines", () -> HangingVinesDecorator.TYPE);

	public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<PlaceOnGroundDecorator>> PLACE_ON_GROUND =
		TREE_DECORATORS.register("place_on_ground", () -> PlaceOnGroundDecorator.TYPE);

	/**
	 * This is the only block-state provider type, in its own register, and it needs
	 * BLOCK_STATE_PROVIDERS attached like the others.
	 */
	public static final DeferredHolder<BlockStateProviderType<?>, BlockStateProviderType<RandomizedGroundCoverStateProvider>> RANDOMIZED_GROUND_COVER =
		BLOCK_STATE_PROVIDERS.register("randomized_ground_cover", () -> RandomizedGroundCoverStateProvider.TYPE);
}
