// Stand-in for Minecraft's class BuiltInRegistries: the built-in registries, map-backed and filled by
// DeferredRegister and the vanilla holder classes (Items, Blocks, ...) as they load.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.ChatType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacerType;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProviderType;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;

public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<GameEvent> GAME_EVENT = registerSimple(Registries.GAME_EVENT);
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final Registry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "minecraft:empty");
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
    public static final Registry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<Item> ITEM = registerDefaulted(Registries.ITEM, "minecraft:air");
    public static final Registry<Potion> POTION = registerSimple(Registries.POTION);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU);
    public static final Registry<Feature<?>> FEATURE = registerSimple(Registries.FEATURE);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = registerSimple(Registries.POINT_OF_INTEREST_TYPE);
    public static final Registry<FoliagePlacerType<?>> FOLIAGE_PLACER_TYPE = registerSimple(Registries.FOLIAGE_PLACER_TYPE);
    public static final Registry<TrunkPlacerType<?>> TRUNK_PLACER_TYPE = registerSimple(Registries.TRUNK_PLACER_TYPE);
    public static final Registry<RootPlacerType<?>> ROOT_PLACER_TYPE = registerSimple(Registries.ROOT_PLACER_TYPE);
    public static final Registry<TreeDecoratorType<?>> TREE_DECORATOR_TYPE = registerSimple(Registries.TREE_DECORATOR_TYPE);
    public static final Registry<BlockStateProviderType<?>> BLOCK_STATE_PROVIDER_TYPE = registerSimple(Registries.BLOCK_STATE_PROVIDER_TYPE);
    public static final Registry<MapCodec<? extends SurfaceRules.ConditionSource>> MATERIAL_CONDITION = registerSimple(Registries.MATERIAL_CONDITION);
    public static final Registry<MapCodec<? extends SurfaceRules.RuleSource>> MATERIAL_RULE = registerSimple(Registries.MATERIAL_RULE);
    public static final Registry<RecipeBookCategory> RECIPE_BOOK_CATEGORY = registerSimple(Registries.RECIPE_BOOK_CATEGORY);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = registerSimple(Registries.VILLAGER_PROFESSION);
    public static final Registry<VillagerType> VILLAGER_TYPE = registerSimple(Registries.VILLAGER_TYPE);
    public static final Registry<MapCodec<? extends LootItemCondition>> LOOT_CONDITION_TYPE = registerSimple(Registries.LOOT_CONDITION_TYPE);
    public static final Registry<MapCodec<? extends LootPoolEntryContainer>> LOOT_POOL_ENTRY_TYPE = registerSimple(Registries.LOOT_POOL_ENTRY_TYPE);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = registerSimple(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = registerSimple(Registries.BIOME_SOURCE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registerSimple(Registries.RECIPE_SERIALIZER);
    public static final Registry<StructurePlacementType<?>> STRUCTURE_PLACEMENT = registerSimple(Registries.STRUCTURE_PLACEMENT);
    public static final Registry<BlockStateProviderType<?>> BLOCKSTATE_PROVIDER_TYPE = BLOCK_STATE_PROVIDER_TYPE;

    // The vanilla/NeoForge loot condition types that data files name. Registered here, after LOOT_CONDITION_TYPE
    // exists, so they are present whichever class is loaded first (AnyOfCondition reads DIRECT_CODEC lazily).
    static {
        registerLootConditions();
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> reg = new MappedRegistry<>(key);
        REGISTRY.register(key.identifier(), (Registry) reg);
        return reg;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        MappedRegistry<T> reg = new MappedRegistry.Defaulted<>(defaultKey, key);
        REGISTRY.register(key.identifier(), (Registry) reg);
        return reg;
    }

    // Loads the vanilla holder classes so their constants register themselves (call once before the
    // register events, as the game's bootstrap does).
    public static void bootStrap() {
        for (String name : new String[] {"net.minecraft.core.component.DataComponents", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.item.alchemy.Potions",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.EntityTypes", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.level.gameevent.GameEvent", "net.minecraft.world.entity.ai.attributes.Attributes"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // that holder class is not part of the stand-in
            }
        }
        registerVanillaCodecs();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerLootConditions() {
        ((MappedRegistry) LOOT_CONDITION_TYPE).register(Identifier.withDefaultNamespace("any_of"),
                net.minecraft.world.level.storage.loot.predicates.AnyOfCondition.CODEC);
        ((MappedRegistry) LOOT_CONDITION_TYPE).register(Identifier.fromNamespaceAndPath("neoforge", "loot_table_id"),
                net.neoforged.neoforge.common.loot.LootTableIdCondition.CODEC);
        ((MappedRegistry) LOOT_CONDITION_TYPE).register(Identifier.withDefaultNamespace("location_check"),
                net.minecraft.world.level.storage.loot.predicates.LocationCheck.CODEC);
        ((MappedRegistry) LOOT_CONDITION_TYPE).register(Identifier.withDefaultNamespace("block_state_property"),
                net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition.CODEC);
    }

    // The vanilla chunk generator and biome source types, so ChunkGenerator.CODEC / BiomeSource.CODEC round-trip them.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerVanillaCodecs() {
        ((MappedRegistry) CHUNK_GENERATOR).register(Identifier.withDefaultNamespace("noise"),
                net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator.CODEC);
        ((MappedRegistry) BIOME_SOURCE).register(Identifier.withDefaultNamespace("fixed"),
                net.minecraft.world.level.biome.FixedBiomeSource.CODEC);
        ((MappedRegistry) BIOME_SOURCE).register(Identifier.withDefaultNamespace("multi_noise"),
                net.minecraft.world.level.biome.MultiNoiseBiomeSource.CODEC);
    }
}
