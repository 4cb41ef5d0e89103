// Stand-in for the vanilla data pack's tags: binds common minecraft: item, block and entity tags from the
// registered vanilla ids (by name pattern), since no vanilla tag files are on the classpath.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class VanillaTags {
    private static final Set<String> WOODS = Set.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove",
            "cherry", "pale_oak", "bamboo", "crimson", "warped");

    private VanillaTags() {
    }

    public static void bindDefaults() {
        bindItems();
        bindBlocks();
        bindEntities();
        // Touching PoiTypes registers the vanilla point-of-interest types before their tag is bound.
        if (net.minecraft.world.entity.ai.village.poi.PoiTypes.MEETING != null)
            bind(BuiltInRegistries.POINT_OF_INTEREST_TYPE, PoiTypeTags.VILLAGE, is("armorer", "butcher", "cartographer", "cleric",
                "farmer", "fisherman", "fletcher", "leatherworker", "librarian", "mason", "shepherd", "toolsmith",
                "weaponsmith", "home", "meeting"));
        // Every game event the stand-in has is a vibration, but a shriek; sneaking hides steps, landings,
        // shots, swimming and item use.
        if (net.minecraft.world.level.gameevent.GameEvent.STEP != null) {
            bind(BuiltInRegistries.GAME_EVENT, GameEventTags.VIBRATIONS, p -> !p.equals("shriek"));
            bind(BuiltInRegistries.GAME_EVENT, GameEventTags.IGNORE_VIBRATIONS_SNEAKING, is("hit_ground", "projectile_shoot",
                    "step", "swim", "item_interact_start", "item_interact_finish"));
        }
    }

    private static void bindItems() {
        Predicate<String> helmet = p -> p.endsWith("_helmet");
        Predicate<String> chest = p -> p.endsWith("_chestplate");
        Predicate<String> legs = p -> p.endsWith("_leggings");
        Predicate<String> boots = p -> p.endsWith("_boots");
        Predicate<String> sword = p -> p.endsWith("_sword");
        Predicate<String> axe = p -> p.endsWith("_axe") && !p.endsWith("_pickaxe");
        Predicate<String> pickaxe = p -> p.endsWith("_pickaxe");
        Predicate<String> shovel = p -> p.endsWith("_shovel");
        Predicate<String> hoe = p -> p.endsWith("_hoe");
        Predicate<String> spear = p -> p.endsWith("_spear");
        Predicate<String> armor = helmet.or(chest).or(legs).or(boots);
        Predicate<String> tools = sword.or(axe).or(pickaxe).or(shovel).or(hoe).or(spear);
        Registry<?> items = BuiltInRegistries.ITEM;
        bind(items, ItemTags.HEAD_ARMOR, helmet);
        bind(items, ItemTags.CHEST_ARMOR, chest);
        bind(items, ItemTags.LEG_ARMOR, legs);
        bind(items, ItemTags.FOOT_ARMOR, boots);
        bind(items, ItemTags.SWORDS, sword);
        bind(items, ItemTags.AXES, axe);
        bind(items, ItemTags.PICKAXES, pickaxe);
        bind(items, ItemTags.SHOVELS, shovel);
        bind(items, ItemTags.HOES, hoe);
        bind(items, ItemTags.SPEARS, spear);
        bind(items, ItemTags.ARROWS, is("arrow", "spectral_arrow", "tipped_arrow"));
        bind(items, ItemTags.LECTERN_BOOKS, is("written_book", "writable_book"));
        bind(items, ItemTags.BOW_ENCHANTABLE, is("bow"));
        bind(items, ItemTags.CROSSBOW_ENCHANTABLE, is("crossbow"));
        bind(items, ItemTags.MACE_ENCHANTABLE, is("mace"));
        bind(items, ItemTags.DURABILITY_ENCHANTABLE, armor.or(tools).or(is("bow", "crossbow", "trident", "mace", "shield",
                "fishing_rod", "shears", "flint_and_steel", "elytra", "carrot_on_a_stick", "warped_fungus_on_a_stick", "brush")));
        bind(items, ItemTags.SAPLINGS, p -> p.endsWith("_sapling") || p.equals("mangrove_propagule") || p.equals("azalea")
                || p.equals("flowering_azalea"));
        bind(items, ItemTags.LOGS, VanillaTags::isLog);
        bind(items, ItemTags.PLANKS, p -> p.endsWith("_planks"));
        bind(items, ItemTags.WOOL, p -> p.endsWith("_wool"));
        bind(items, ItemTags.BANNERS, p -> p.endsWith("_banner") && !p.endsWith("_wall_banner"));
        bind(items, ItemTags.REPAIRS_LEATHER_ARMOR, is("leather"));
        bind(items, ItemTags.REPAIRS_CHAIN_ARMOR, is("iron_ingot"));
        bind(items, ItemTags.REPAIRS_IRON_ARMOR, is("iron_ingot"));
        bind(items, ItemTags.REPAIRS_GOLD_ARMOR, is("gold_ingot"));
        bind(items, ItemTags.REPAIRS_DIAMOND_ARMOR, is("diamond"));
        bind(items, ItemTags.REPAIRS_NETHERITE_ARMOR, is("netherite_ingot"));
        bind(items, ItemTags.REPAIRS_COPPER_ARMOR, is("copper_ingot"));
        bind(items, ItemTags.REPAIRS_TURTLE_HELMET, is("turtle_scute"));
        bind(items, ItemTags.REPAIRS_WOLF_ARMOR, is("armadillo_scute"));
        bind(items, ItemTags.WOODEN_TOOL_MATERIALS, p -> p.endsWith("_planks"));
        bind(items, ItemTags.STONE_TOOL_MATERIALS, is("cobblestone", "blackstone", "cobbled_deepslate"));
        bind(items, ItemTags.IRON_TOOL_MATERIALS, is("iron_ingot"));
        bind(items, ItemTags.GOLD_TOOL_MATERIALS, is("gold_ingot"));
        bind(items, ItemTags.DIAMOND_TOOL_MATERIALS, is("diamond"));
        bind(items, ItemTags.NETHERITE_TOOL_MATERIALS, is("netherite_ingot"));
        bind(items, ItemTags.COPPER_TOOL_MATERIALS, is("copper_ingot"));
    }

    private static void bindBlocks() {
        Registry<?> blocks = BuiltInRegistries.BLOCK;
        Predicate<String> dirt = is("dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block",
                "pale_moss_block", "mud", "muddy_mangrove_roots");
        bind(blocks, BlockTags.LOGS, VanillaTags::isLog);
        bind(blocks, BlockTags.LEAVES, p -> p.endsWith("_leaves"));
        bind(blocks, BlockTags.PLANKS, p -> p.endsWith("_planks"));
        bind(blocks, BlockTags.SAND, is("sand", "red_sand", "suspicious_sand"));
        bind(blocks, BlockTags.DIRT, dirt);
        bind(blocks, BlockTags.SUBSTRATE_OVERWORLD, dirt);
        bind(blocks, BlockTags.GRASS_BLOCKS, is("grass_block"));
        bind(blocks, BlockTags.DOORS, p -> p.endsWith("_door"));
        bind(blocks, BlockTags.TRAPDOORS, p -> p.endsWith("_trapdoor"));
        bind(blocks, BlockTags.FENCES, p -> p.endsWith("_fence"));
        bind(blocks, BlockTags.WOODEN_FENCES, p -> p.endsWith("_fence") && woodPrefixed(p));
        bind(blocks, BlockTags.FENCE_GATES, p -> p.endsWith("_fence_gate"));
        bind(blocks, BlockTags.WALLS, p -> p.endsWith("_wall"));
        bind(blocks, BlockTags.WOODEN_SLABS, p -> p.endsWith("_slab") && woodPrefixed(p));
        bind(blocks, BlockTags.WOODEN_STAIRS, p -> p.endsWith("_stairs") && woodPrefixed(p));
        bind(blocks, BlockTags.SLABS, p -> p.endsWith("_slab"));
        bind(blocks, BlockTags.STAIRS, p -> p.endsWith("_stairs"));
        bind(blocks, BlockTags.WOOL, p -> p.endsWith("_wool"));
        bind(blocks, BlockTags.BEDS, p -> p.endsWith("_bed"));
        bind(blocks, BlockTags.SAPLINGS, p -> p.endsWith("_sapling"));
        bind(blocks, BlockTags.TERRACOTTA, p -> p.equals("terracotta") || (p.endsWith("_terracotta") && !p.contains("glazed")));
        bind(blocks, BlockTags.SNOW, is("snow", "snow_block", "powder_snow"));
        bind(blocks, BlockTags.NYLIUM, is("crimson_nylium", "warped_nylium"));
        bind(blocks, BlockTags.CLIMBABLE, p -> p.equals("ladder") || p.equals("vine") || p.equals("scaffolding")
                || p.startsWith("weeping_vines") || p.startsWith("twisting_vines") || p.startsWith("cave_vines"));
        bind(blocks, BlockTags.IMPERMEABLE, p -> p.endsWith("glass"));
        bind(blocks, BlockTags.BASE_STONE_OVERWORLD, is("stone", "granite", "diorite", "andesite", "tuff", "deepslate"));
        bind(blocks, BlockTags.STONE_ORE_REPLACEABLES, is("stone", "granite", "diorite", "andesite"));
        bind(blocks, BlockTags.DEEPSLATE_ORE_REPLACEABLES, is("deepslate", "tuff"));
        bind(blocks, BlockTags.REPLACEABLE_BY_TREES, p -> p.endsWith("_leaves") || is("short_grass", "tall_grass", "fern",
                "large_fern", "dead_bush", "vine", "glow_lichen", "snow", "water").test(p));
        bind(blocks, BlockTags.FLOWERS, p -> p.endsWith("_tulip") || is("dandelion", "poppy", "blue_orchid", "allium",
                "azure_bluet", "oxeye_daisy", "cornflower", "lily_of_the_valley", "sunflower", "lilac", "rose_bush", "peony",
                "wither_rose", "torchflower", "pink_petals", "flowering_azalea").test(p));
        bind(blocks, BlockTags.CROPS, is("wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem",
                "torchflower_crop", "pitcher_crop"));
    }

    private static void bindEntities() {
        Registry<?> types = BuiltInRegistries.ENTITY_TYPE;
        Predicate<String> skeletons = is("skeleton", "stray", "wither_skeleton", "skeleton_horse", "bogged", "parched");
        Predicate<String> zombies = is("zombie", "husk", "drowned", "zombie_villager", "zombified_piglin", "zombie_horse", "zoglin");
        bind(types, EntityTypeTags.SKELETONS, skeletons);
        bind(types, EntityTypeTags.ZOMBIES, zombies);
        Predicate<String> undead = skeletons.or(zombies).or(is("phantom", "wither"));
        bind(types, EntityTypeTags.UNDEAD, undead);
        bind(types, EntityTypeTags.INVERTED_HEALING_AND_HARM, undead);
        bind(types, EntityTypeTags.ILLAGER, is("evoker", "illusioner", "pillager", "vindicator"));
        bind(types, EntityTypeTags.RAIDERS, is("evoker", "illusioner", "pillager", "vindicator", "ravager", "witch"));
        bind(types, EntityTypeTags.WITHER_FRIENDS, undead);
        bind(types, EntityTypeTags.ARTHROPOD, is("spider", "cave_spider", "bee", "endermite", "silverfish"));
    }

    private static boolean isLog(String p) {
        return p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae");
    }

    private static boolean woodPrefixed(String p) {
        for (String w : WOODS) if (p.startsWith(w + "_")) return true;
        return false;
    }

    private static Predicate<String> is(String... paths) {
        Set<String> set = Set.of(paths);
        return set::contains;
    }

    // Binds the minecraft: entries whose path matches (only when the registry has no such tag yet).
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(Registry registry, TagKey tag, Predicate<String> pathFilter) {
        if (!(registry instanceof MappedRegistry mapped) || mapped.get(tag).isPresent()) return;
        List<Holder> members = new ArrayList<>();
        for (Object o : mapped.listElements().toList()) {
            Holder.Reference ref = (Holder.Reference) o;
            Identifier id = ref.key().identifier();
            if ("minecraft".equals(id.getNamespace()) && pathFilter.test(id.getPath())) members.add(ref);
        }
        mapped.bindTag(tag, members);
    }
}
