package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * One gear rank's tuning as data: optional odds and optional material ladders.
 *
 * <p>Loaded from {@code exfilcraft/gear_ranks}; a file counts only when its id is
 * {@code exfilcraft:rank1} through {@code exfilcraft:rank6}, and the id sets the level.
 */
public record GearRankDef(Optional<Odds> odds, Optional<Ladders> ladders) {

    /**
     * A rank level is valid only within these bounds; levelOf and forLevel both check against
     * them.
     */
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 6;

    /** A chance plus exactly three non-negative tier weights. */
    public record Tiered(float chance, List<Integer> weights) {

        public static final Codec<Tiered> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.floatRange(0f, 1f).fieldOf("chance").forGetter(Tiered::chance),
                Codec.INT.listOf().fieldOf("weights").validate(Tiered::checkWeights)
                        .forGetter(Tiered::weights)).apply(inst, Tiered::new));

        /**
         * Rules: exactly three weights, none negative, sum above zero. [0, 0, 5] passes and only
         * the third tier can be drawn; [1, 2] and [0, 0, 0] are rejected.
         */
        private static DataResult<List<Integer>> checkWeights(List<Integer> weights) {
            if (weights.size() != 3) {
                return DataResult.error(() -> "expected exactly 3 tier weights, got " + weights.size());
            }
            int sum = 0;
            for (int w : weights) {
                if (w < 0) return DataResult.error(() -> "a tier weight may not be negative");
                sum += w;
            }
            // All-zero weights leave nothing to draw.
            return sum > 0 ? DataResult.success(weights)
                    : DataResult.error(() -> "the three tier weights sum to 0, so nothing could be drawn");
        }

        /**
         * Indexes 0..2 directly, which relies on the three-weight rule that checkWeights enforces
         * on parsed data.
         */
        public int[] asArray() {
            return new int[] { weights.get(0), weights.get(1), weights.get(2) };
        }
    }

    /**
     * Both bounds lie in 0..1 and max may not be below min; equal bounds give a fixed wear.
     */
    public record Wear(float min, float max) {

        public static final Codec<Wear> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.floatRange(0f, 1f).fieldOf("min").forGetter(Wear::min),
                Codec.floatRange(0f, 1f).fieldOf("max").forGetter(Wear::max)).apply(inst, Wear::new))
                .validate(wear -> wear.max < wear.min
                        ? DataResult.error(() -> "wear max (" + wear.max + ") is below wear min (" + wear.min + ")")
                        : DataResult.success(wear));
    }

    /** Per-rank odds; every field is optional. */
    public record Odds(Optional<Float> gear, Optional<Float> relic, Optional<Float> fill,
                       Optional<Integer> enchantLevel, Optional<Tiered> schematic,
                       Optional<Float> template,
                       Optional<Float> staff, Optional<Float> launcher,
                       Optional<Tiered> trait,
                       Optional<Tiered> book,
                       Optional<Wear> wear) {

        /**
         * An absent key gives an empty Optional rather than an error; enchant_level must be 1..100
         * when present.
         */
        public static final Codec<Odds> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.floatRange(0f, 1f).optionalFieldOf("gear").forGetter(Odds::gear),
                Codec.floatRange(0f, 1f).optionalFieldOf("relic").forGetter(Odds::relic),
                Codec.floatRange(0f, 1f).optionalFieldOf("fill").forGetter(Odds::fill),
                Codec.intRange(1, 100).optionalFieldOf("enchant_level").forGetter(Odds::enchantLevel),
                Tiered.CODEC.optionalFieldOf("schematic").forGetter(Odds::schematic),
                Codec.floatRange(0f, 1f).optionalFieldOf("template").forGetter(Odds::template),
                Codec.floatRange(0f, 1f).optionalFieldOf("staff").forGetter(Odds::staff),
                Codec.floatRange(0f, 1f).optionalFieldOf("launcher").forGetter(Odds::launcher),
                Tiered.CODEC.optionalFieldOf("trait").forGetter(Odds::trait),
                Tiered.CODEC.optionalFieldOf("book").forGetter(Odds::book),
                Wear.CODEC.optionalFieldOf("wear").forGetter(Odds::wear)).apply(inst, Odds::new));
    }

    /**
     * One weighted rung of a ladder and the items it yields.
     *
     * <p>Items, not ids: an unregistered id fails to parse, and a rung must list at least one item.</p>
     */
    public record Material(int weight, List<Item> items) {

        /**
         * A single rung may weigh 0 and is then never drawn, as long as its ladder's total stays
         * above zero.
         */
        public static final Codec<Material> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("weight").forGetter(Material::weight),
                BuiltInRegistries.ITEM.byNameCodec().listOf().fieldOf("items").forGetter(Material::items))
                .apply(inst, Material::new))
                .validate(material -> material.items.isEmpty()
                        ? DataResult.error(() -> "a material must list at least one item")
                        : DataResult.success(material));

        /** A non-empty list of materials whose weights sum above zero. */
        public static final Codec<List<Material>> LADDER = CODEC.listOf().validate(ladder -> {
            // An empty ladder is rejected here, so a present ladder always has something to draw
            // from.
            if (ladder.isEmpty()) {
                return DataResult.error(() -> "a ladder must list at least one material");
            }
            int total = 0;
            for (Material material : ladder) total += material.weight();
            // All-zero weights leave nothing to draw.
            return total > 0 ? DataResult.success(ladder)
                    : DataResult.error(() -> "every material weight in this ladder is 0");
        });
    }

    /** The per-rank material ladders; every one is optional. */
    public record Ladders(Optional<List<Material>> melee, Optional<List<Material>> meleeFull,
                          Optional<List<Material>> tools, Optional<List<Material>> armour,
                          Optional<List<Material>> ranged) {

        /**
         * JSON keys use snake_case, so "melee_full" fills meleeFull.
         */
        public static final Codec<Ladders> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Material.LADDER.optionalFieldOf("melee").forGetter(Ladders::melee),
                Material.LADDER.optionalFieldOf("melee_full").forGetter(Ladders::meleeFull),
                Material.LADDER.optionalFieldOf("tools").forGetter(Ladders::tools),
                Material.LADDER.optionalFieldOf("armour").forGetter(Ladders::armour),
                Material.LADDER.optionalFieldOf("ranged").forGetter(Ladders::ranged)).apply(inst, Ladders::new));
    }

    public static final Codec<GearRankDef> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Odds.CODEC.optionalFieldOf("odds").forGetter(GearRankDef::odds),
            Ladders.CODEC.optionalFieldOf("ladders").forGetter(GearRankDef::ladders)).apply(inst, GearRankDef::new));

    public static final JsonOverlayLoader<GearRankDef> LOADER = new JsonOverlayLoader<>(
            "exfilcraft/gear_ranks", CODEC) {

        @Override
        protected void apply(Map<Identifier, GearRankDef> parsed, ResourceManager manager, ProfilerFiller profiler) {
            // The base handling runs first, then GearRoll is told about the reload, then strays
            // are reported.
            super.apply(parsed, manager, profiler);
            // Let GearRoll pick up the reloaded ranks, then report misnamed files.
            GearRoll.onRanksReloaded();
            warnAboutStrays(parsed);
        }
    };

    /** Logs an error for every loaded file whose id names no rank; such files are ignored. */
    private static void warnAboutStrays(Map<Identifier, GearRankDef> parsed) {
        // Stray files are only reported. They stay in the loaded map, but forLevel looks up exact
        // rank ids and never reaches them.
        for (Identifier id : parsed.keySet()) {
            if (levelOf(id) == 0) {
                ExfilCraft.LOGGER.error("Gear rank file '{}' names no rank and is ignored; "
                        + "expected exfilcraft:rank1 through exfilcraft:rank{}", id, MAX_LEVEL);
            }
        }
    }

    /** 1..6 for a real rank file, 0 for anything else. */
    private static int levelOf(Identifier id) {
        // Examples: exfilcraft:rank3 gives 3, exfilcraft:rank7 gives 0, and exfilcraft:rank or
        // exfilcraft:rankX fails to parse and gives 0. A rank id in any other namespace also gives
        // 0.
        if (!id.getNamespace().equals("exfilcraft")) return 0;
        String path = id.getPath();
        if (!path.startsWith("rank")) return 0;
        try {
            int level = Integer.parseInt(path.substring("rank".length()));
            return level >= MIN_LEVEL && level <= MAX_LEVEL ? level : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** The loaded rank for a level, or {@code null} outside 1..6 or when nothing is loaded. */
    public static @Nullable GearRankDef forLevel(int level) {
        // The range check and the empty check both short-circuit before any lookup is done.
        if (level < MIN_LEVEL || level > MAX_LEVEL || LOADER.isEmpty()) return null;
        // Gives null when this particular rank file was not loaded, even if other ranks were.
        return LOADER.values().get(Identifier.fromNamespaceAndPath("exfilcraft", "rank" + level));
    }

    /** The odds for a level: {@code null} when no rank is loaded or the block is absent. */
    public static @Nullable Odds oddsFor(int level) {
        GearRankDef def = forLevel(level);
        // A null result does not tell a caller whether the rank file or only its odds block is
        // missing.
        return def == null ? null : def.odds().orElse(null);
    }

    /** The ladders for a level, with the same null-when-absent shape as {@link #oddsFor}. */
    public static @Nullable Ladders laddersFor(int level) {
        GearRankDef def = forLevel(level);
        return def == null ? null : def.ladders().orElse(null);
    }
}
