package com.renrito.exfilcraft.raid;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * Definition of one world-level structure.
 *
 * <p>Each def names its schematic {@code file} (or a {@code jigsaw} layout) and where it may be placed:
 * <ul>
 *   <li><b>role</b> ({@code friendly} / {@code contested} / {@code decoration} / {@code end_pillar}, or {@code any})</li>
 *   <li><b>dimensions + biomes</b>; biomes accept namespaced ids, {@code #tags}, {@code *}, and {@code ~}/{@code !}-prefixed exclusions</li>
 *   <li><b>weight + min/max count</b> bound placement</li>
 *   <li><b>waterSpawn + waterSeat</b> seat the structure underwater or at the water surface</li>
 * </ul>
 */
public record WorldStructureDef(
        Optional<String> id,
        List<String> file,
        List<String> dimensions,
        List<String> biomes,
        List<String> excludeBiomes,
        List<String> role,
        int weight,
        Ground ground,
        Display display,
        Containers containers,
        Encounter encounter,
        boolean unique,
        boolean guaranteed,
        int minCount,
        int maxCount,
        Optional<JigsawLayout> jigsaw
) {

    /**
     * A new constant needs a matching arm in roleMatches, whose switch expression lists every
     * case.
     */
    public enum Category { FRIENDLY, CONTESTED, DECORATION, END_PILLAR }

    public static final int DEFAULT_WEIGHT = 10;
    public static final String ROLE_FRIENDLY = "friendly";
    public static final String ROLE_CONTESTED = "contested";
    public static final String ROLE_DECORATION = "decoration";
    public static final String ROLE_END_PILLAR = "end_pillar";
    /** Matches every category except {@code end_pillar}. */
    public static final String ROLE_ANY = "any";
    public static final String WILDCARD = "*";

    /** {@code waterSeat} values (case-insensitive). Anything other than {@code surface} seats at the seabed. */
    public static final String WATER_SEAT_SEABED = "seabed";
    public static final String WATER_SEAT_SURFACE = "surface";

    /** Rank used when {@code rank} is not set. */
    public static final int DEFAULT_RANK = 2;
    /** {@code patrol} values that force the patrol flavour (case-insensitive). */
    public static final String PATROL_PILLAGERS = "pillagers";
    public static final String PATROL_GUARDIANS = "guardians";

    /**
     * Accepts a bare string or a list, so "a" decodes to a one-element list. On encode, a
     * one-element list is written back as a bare string, and any other size, including empty, is
     * written as a list.
     */
    private static final Codec<List<String>> STRING_OR_LIST = Codec.either(Codec.STRING, Codec.STRING.listOf())
            .xmap(e -> e.map(List::of, l -> l),
                    l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /**
     * This group has 16 fields, the most a RecordCodecBuilder group takes, so a new top-level key
     * must go into one of the nested records. Ground, Display, Containers and Encounter are
     * MapCodecs, so their keys sit flat beside "file" rather than under a sub-object. Only "file"
     * is required.
     */
    public static final Codec<WorldStructureDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("id").forGetter(WorldStructureDef::id),
            STRING_OR_LIST.fieldOf("file").forGetter(WorldStructureDef::file),
            STRING_OR_LIST.optionalFieldOf("dimensions", List.of("overworld")).forGetter(WorldStructureDef::dimensions),
            STRING_OR_LIST.optionalFieldOf("biomes", List.of(WILDCARD)).forGetter(WorldStructureDef::biomes),
            STRING_OR_LIST.optionalFieldOf("excludeBiomes", List.of()).forGetter(WorldStructureDef::excludeBiomes),
            STRING_OR_LIST.optionalFieldOf("role", List.of(ROLE_ANY)).forGetter(WorldStructureDef::role),
            Codec.INT.optionalFieldOf("weight", DEFAULT_WEIGHT).forGetter(WorldStructureDef::weight),
            Ground.MAP_CODEC.forGetter(WorldStructureDef::ground),
            Display.MAP_CODEC.forGetter(WorldStructureDef::display),
            Containers.MAP_CODEC.forGetter(WorldStructureDef::containers),
            Encounter.MAP_CODEC.forGetter(WorldStructureDef::encounter),
            Codec.BOOL.optionalFieldOf("unique", false).forGetter(WorldStructureDef::unique),
            Codec.BOOL.optionalFieldOf("guaranteed", false).forGetter(WorldStructureDef::guaranteed),
            Codec.INT.optionalFieldOf("minCount", 0).forGetter(WorldStructureDef::minCount),
            Codec.INT.optionalFieldOf("maxCount", 0).forGetter(WorldStructureDef::maxCount),
            JigsawLayout.CODEC.optionalFieldOf("jigsaw").forGetter(WorldStructureDef::jigsaw)
    ).apply(i, WorldStructureDef::new));

    /** True ⇒ this structure is assembled from its {@link JigsawLayout} instead of one fixed {@code file} schematic. */
    public boolean isJigsaw() {
        return jigsaw.isPresent();
    }

    /** The registry key — explicit {@code id} wins, else the {@code file} path's last segment with the extension stripped. */
    public String resolvedId() {
        // A blank explicit id counts as unset. Example: file "ruins/old_tower.nbt" gives
        // "old_tower"; both '/' and '\' separate segments.
        if (id.isPresent() && !id.get().isBlank()) return id.get();
        String f = file.isEmpty() ? "" : file.get(0);
        int slash = Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\'));
        if (slash >= 0) f = f.substring(slash + 1);
        int dot = f.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole, so ".tower" stays ".tower". With
        // no file the result is "".
        return dot > 0 ? f.substring(0, dot) : f;
    }

    /** Weight clamped to a minimum of 1. */
    public int effectiveWeight() {
        // A weight of 0 or below still counts as 1, so a listed def is never weighted out
        // entirely.
        return Math.max(1, weight);
    }

    /** {@code maxCount} clamped to at least 0; {@link #unique} caps it at 1. */
    public int effectiveMax() {
        int max = Math.max(0, maxCount);
        // effectiveMin treats 0 as no cap. With unique set the result is always 1: maxCount 0
        // gives 1, and maxCount 5 gives 1.
        if (unique) max = max == 0 ? 1 : Math.min(max, 1);
        return max;
    }

    /** {@code minCount} clamped to at least 0; {@link #guaranteed} raises it to at least 1. Never above a set cap. */
    public int effectiveMin() {
        int min = Math.max(0, minCount);
        if (guaranteed) min = Math.max(min, 1);
        int max = effectiveMax();
        // Example: minCount 3 with maxCount 2 gives 2, and guaranteed with maxCount 0 gives 1.
        return max > 0 ? Math.min(min, max) : min;
    }

    /**
     * Role names compare case-insensitively. With the default role list ["any"], a def matches
     * every category except END_PILLAR.
     */
    public boolean roleMatches(Category cat) {
        String want = switch (cat) {
            case FRIENDLY -> ROLE_FRIENDLY;
            case CONTESTED -> ROLE_CONTESTED;
            case DECORATION -> ROLE_DECORATION;
            case END_PILLAR -> ROLE_END_PILLAR;
        };
        // END_PILLAR is a special bucket — `any` doesn't bleed into it. Every other role matches `any` as a wildcard.
        boolean anyCounts = cat != Category.END_PILLAR;
        for (String r : role) {
            if (want.equalsIgnoreCase(r)) return true;
            if (anyCounts && ROLE_ANY.equalsIgnoreCase(r)) return true;
        }
        return false;
    }

    /** Empty list ⇒ overworld-only. */
    public boolean dimensionMatches(String dim) {
        // Reachable only when the key is written as an empty list, since an absent key decodes to
        // ["overworld"]. Otherwise "*" matches any dimension and names compare case-insensitively,
        // as whole strings.
        if (dimensions.isEmpty()) return "overworld".equalsIgnoreCase(dim);
        for (String d : dimensions) {
            if (d.equals(WILDCARD) || d.equalsIgnoreCase(dim)) return true;
        }
        return false;
    }

    /**
     * Biome gate. With no positive entries every biome passes. Otherwise at least one positive entry
     * (no {@code ~}/{@code !} prefix) must match, and no negative entry (with the prefix stripped)
     * may match. No {@code excludeBiomes} entry may match either. {@code holder} is used for tag
     * entries; {@code biomePath} for plain-id entries.
     */
    public boolean biomeMatches(Holder<Biome> holder, String biomePath) {
        boolean anyPositive = false;
        boolean included = false;
        for (String e : biomes) {
            if (isNegated(e)) {
                // A matching negative entry rejects at once, even after a positive entry matched,
                // so entry order does not matter.
                if (entryMatches(stripNegation(e), holder, biomePath)) return false;
                continue;
            }
            anyPositive = true;
            // Once included is true, later positive entries are not evaluated, which skips further
            // tag lookups; negative entries are still checked.
            if (!included) included = entryMatches(e, holder, biomePath);
        }
        // Example: ["#is_ocean", "!deep_ocean"] admits biomes in that tag except deep_ocean. A
        // list holding only negatives admits every other biome.
        if (anyPositive && !included) return false;
        for (String e : excludeBiomes) {
            // The prefix is optional here, so "desert" and "!desert" both exclude.
            if (entryMatches(stripNegation(e), holder, biomePath)) return false;
        }
        return true;
    }

    private static boolean isNegated(String entry) {
        if (entry == null || entry.isEmpty()) return false;
        char c = entry.charAt(0);
        return c == '~' || c == '!';
    }

    private static String stripNegation(String entry) {
        // Only text after a prefix is trimmed, so "! desert" works but a plain " desert" matches
        // nothing.
        return isNegated(entry) ? entry.substring(1).trim() : entry;
    }

    private static boolean entryMatches(String entry, Holder<Biome> holder, String biomePath) {
        if (entry == null || entry.isBlank()) return false;
        if (entry.equals(WILDCARD)) return true;
        if (entry.startsWith("#")) {
            // A tag without a namespace is read as minecraft, so "#is_ocean" means
            // minecraft:is_ocean. An id that does not parse gives null, and the entry matches
            // nothing.
            Identifier id = Identifier.tryParse(entry.substring(1).contains(":") ? entry.substring(1) : "minecraft:" + entry.substring(1));
            return id != null && holder.is(TagKey.create(Registries.BIOME, id));
        }
        // Plain ids compare by path only and case-sensitively, so "minecraft:plains" and
        // "other:plains" both match a biome whose path is "plains".
        String want = entry.contains(":") ? entry.substring(entry.indexOf(':') + 1) : entry;
        return want.equals(biomePath);
    }

    /** Per-record map styling; {@code name} is the human-facing display name. */
    public record Display(Optional<String> mapLabel, Optional<String> name, Optional<String> mapColor, boolean showOnMap) {
        public static final Display EMPTY = new Display(Optional.empty(), Optional.empty(), Optional.empty(), false);
        public static final MapCodec<Display> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("mapLabel").forGetter(Display::mapLabel),
                Codec.STRING.optionalFieldOf("name").forGetter(Display::name),
                Codec.STRING.optionalFieldOf("mapColor").forGetter(Display::mapColor),
                Codec.BOOL.optionalFieldOf("showOnMap", false).forGetter(Display::showOnMap)
        ).apply(i, Display::new));
    }

    /**
     * Group-encounter settings. {@code patrol} set to {@code "guardians"} / {@code "pillagers"} forces that
     * flavour; anything else lets {@link WorldStructureDef#patrolGuardians()} derive it from the water seating.
     */
    public record Encounter(Optional<String> patrol) {
        public static final Encounter DEFAULT = new Encounter(Optional.empty());
        public static final MapCodec<Encounter> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("patrol").forGetter(Encounter::patrol)
        ).apply(i, Encounter::new));
    }

    /**
     * Container-fill settings. {@code overrideAuthored} is read from {@code overrideAuthoredContainers}
     * (default {@code true}). The remaining fields are Optional so an explicit author value is
     * distinguishable from "fall back to the default."
     */
    public record Containers(
            boolean overrideAuthored,
            Optional<Double> rustyChestChance,
            Optional<Integer> rank,
            Optional<String> digTable,
            Optional<String> fossilTable,
            boolean convertPots
    ) {
        /**
         * overrideAuthored is true here, matching the codec default, so a def without those keys
         * stamps loot over authored tables.
         */
        public static final Containers DEFAULT = new Containers(true, Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), false);
        public static final MapCodec<Containers> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.optionalFieldOf("overrideAuthoredContainers", true).forGetter(Containers::overrideAuthored),
                Codec.DOUBLE.optionalFieldOf("rustyChestChance").forGetter(Containers::rustyChestChance),
                Codec.INT.optionalFieldOf("rank").forGetter(Containers::rank),
                Codec.STRING.optionalFieldOf("digTable").forGetter(Containers::digTable),
                Codec.STRING.optionalFieldOf("fossilTable").forGetter(Containers::fossilTable),
                Codec.BOOL.optionalFieldOf("convertPots", false).forGetter(Containers::convertPots)
        ).apply(i, Containers::new));
    }

    /** Explicit dig-site loot-table override, if any. */
    public Optional<String> digTable() {
        return containers.digTable();
    }

    /** Explicit fossil-site loot-table override, if any. */
    public Optional<String> fossilTable() {
        return containers.fossilTable();
    }

    /** True ⇒ convert the def's decorated pots to dig pots. Off by default. */
    public boolean convertPots() {
        return containers.convertPots();
    }

    /** {@code rank} override, else {@link #DEFAULT_RANK}. */
    public int effectiveRank() {
        return containers.rank().orElse(DEFAULT_RANK);
    }

    /** {@code overrideAuthoredContainers} — true stamps every fill chest's loot, false lets an authored table stand. */
    public boolean overrideAuthoredContainers() {
        return containers.overrideAuthored();
    }

    /** {@code rustyChestChance} override or 0. */
    public double effectiveRustyChestChance() {
        return containers.rustyChestChance().orElse(0D);
    }

    /**
     * Ground-seating settings for a structure def: vertical offset, floor replacement, an optional
     * Nether start band, water seating and pilings.
     *
     * <p><b>Nether band.</b> Active when {@code netherStartMaxY > netherStartMinY}; both unset ({@code 0,0})
     * ⇒ no band. {@link #hasNetherBand}, {@link #rollNetherStartY}, and {@link #netherStartMinY} expose it.
     */
    public record Ground(
            int yOffset,
            boolean replaceFloor,
            int netherStartMinY,
            int netherStartMaxY,
            boolean waterSpawn,
            String waterSeat,
            boolean clearWater,
            boolean usePilings,
            List<String> pilingBlocks,
            Optional<String> pilingFooting) {
        /**
         * Must agree with the defaults in MAP_CODEC; "seabed" is the same text as
         * WATER_SEAT_SEABED.
         */
        public static final Ground DEFAULT = new Ground(0, false, 0, 0, false, "seabed", false, false, List.of(), Optional.empty());
        public static final MapCodec<Ground> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("yOffset", 0).forGetter(Ground::yOffset),
                Codec.BOOL.optionalFieldOf("replaceFloor", false).forGetter(Ground::replaceFloor),
                Codec.INT.optionalFieldOf("netherStartMinY", 0).forGetter(Ground::netherStartMinY),
                Codec.INT.optionalFieldOf("netherStartMaxY", 0).forGetter(Ground::netherStartMaxY),
                Codec.BOOL.optionalFieldOf("waterSpawn", false).forGetter(Ground::waterSpawn),
                Codec.STRING.optionalFieldOf("waterSeat", WATER_SEAT_SEABED).forGetter(Ground::waterSeat),
                Codec.BOOL.optionalFieldOf("clearWater", false).forGetter(Ground::clearWater),
                Codec.BOOL.optionalFieldOf("usePilings", false).forGetter(Ground::usePilings),
                STRING_OR_LIST.optionalFieldOf("pilingBlocks", List.of()).forGetter(Ground::pilingBlocks),
                Codec.STRING.optionalFieldOf("pilingFooting").forGetter(Ground::pilingFooting)
        ).apply(i, Ground::new));
    }

    public int yOffset() {
        return ground.yOffset();
    }

    /** True when a Nether start band is set ({@code netherStartMaxY > netherStartMinY}). */
    public boolean hasNetherBand() {
        // Equal bounds, including the unset 0,0, and an inverted pair both count as no band.
        return ground.netherStartMaxY() > ground.netherStartMinY();
    }

    public int netherStartMinY() {
        return ground.netherStartMinY();
    }

    /** Uniform roll across {@code [netherStartMinY, netherStartMaxY]} inclusive. */
    public int rollNetherStartY(RandomSource rand) {
        int lo = ground.netherStartMinY();
        int hi = ground.netherStartMaxY();
        // Requires hasNetherBand(), since the bound hi - lo + 1 must be positive for nextInt.
        // Example: 30 and 60 give nextInt(31), so the result runs from 30 to 60 inclusive.
        return lo + rand.nextInt(hi - lo + 1);
    }

    /** True ⇒ an underwater feature. */
    public boolean waterSpawn() {
        return ground.waterSpawn();
    }

    /**
     * Which end of a {@linkplain #waterSpawn() water spawn} the structure seats at: {@code "surface"} when
     * authored as such (case-insensitive), otherwise {@code "seabed"}.
     */
    public String waterSeat() {
        String s = ground.waterSeat();
        // Normalizes the value: "Surface" gives "surface", and any other text, a misspelling
        // included, gives "seabed".
        return WATER_SEAT_SURFACE.equalsIgnoreCase(s) ? WATER_SEAT_SURFACE : WATER_SEAT_SEABED;
    }

    /** True when this def seats its {@linkplain #waterSpawn() water spawn} at the water surface ({@code "surface"} seat) rather than the seabed. */
    public boolean seatsOnSurface() {
        return WATER_SEAT_SURFACE.equals(waterSeat());
    }

    public boolean clearWater() {
        return ground.clearWater();
    }

    /** Whether pilings are enabled for this def. */
    public boolean pilingsEnabled() {
        return ground.usePilings();
    }

    /** Piling block ids. */
    public List<String> pilingBlocks() {
        return ground.pilingBlocks();
    }

    /** Optional piling footing block. */
    public Optional<String> pilingFooting() {
        return ground.pilingFooting();
    }

    public boolean replaceFloor() {
        return ground.replaceFloor();
    }

    public boolean showOnMap() {
        return display.showOnMap();
    }

    /**
     * Patrol flavour (guardians vs pillagers). The explicit {@link Encounter#patrol} value wins
     * ({@code "guardians"} / {@code "pillagers"}); otherwise a {@link #waterSpawn() waterSpawn} structure
     * seated at the seabed gets guardians and everything else pillagers.
     */
    public boolean patrolGuardians() {
        Optional<String> set = encounter.patrol();
        if (set.isPresent() && !set.get().isBlank()) {
            // Trimmed and case-insensitive, so " Guardians " forces guardians.
            String want = set.get().trim();
            if (PATROL_GUARDIANS.equalsIgnoreCase(want)) return true;
            if (PATROL_PILLAGERS.equalsIgnoreCase(want)) return false;
            // unknown value ⇒ fall through to the water-seat heuristic
        }
        // Example: waterSpawn with the "seabed" seat gives guardians, while a surface seat or a
        // land structure gives pillagers.
        return waterSpawn() && !seatsOnSurface();
    }

    /** Human-facing display name. */
    public Optional<String> name() {
        return display.name();
    }

    public Optional<String> mapLabel() {
        return display.mapLabel();
    }

    public Optional<String> mapColor() {
        return display.mapColor();
    }

    /**
     * Also the value of the named colour "gold", and the fallback for an unset, blank or
     * unparsable mapColor.
     */
    public static final int DEFAULT_MAP_COLOR = 0xFFEAD24C;

    /**
     * Keys are lower case and lookups lower-case the input with Locale.ROOT, so "Light_Gray"
     * resolves. Map.ofEntries rejects duplicate keys when the class loads.
     */
    private static final Map<String, Integer> NAMED_COLORS = Map.ofEntries(
            Map.entry("white", 0xFFFFFFFF), Map.entry("light_gray", 0xFFBFBFBF), Map.entry("gray", 0xFF808080),
            Map.entry("black", 0xFF202020), Map.entry("red", 0xFFE04040), Map.entry("orange", 0xFFFF8800),
            Map.entry("gold", DEFAULT_MAP_COLOR), Map.entry("yellow", 0xFFFFEA00),
            Map.entry("lime", 0xFF80E040), Map.entry("green", 0xFF40C040), Map.entry("aqua", 0xFF5CE1E6),
            Map.entry("cyan", 0xFF40C0C0), Map.entry("blue", 0xFF4080E0), Map.entry("purple", 0xFF9040E0),
            Map.entry("magenta", 0xFFE040E0), Map.entry("pink", 0xFFFF9AD0), Map.entry("brown", 0xFF8B5A2B));

    public int resolvedMapColor() {
        Optional<String> set = mapColor();
        if (set.isEmpty() || set.get().isBlank()) return DEFAULT_MAP_COLOR;
        String raw = set.get().trim();
        Integer named = NAMED_COLORS.get(raw.toLowerCase(java.util.Locale.ROOT));
        if (named != null) return named;
        // Up to 6 hex digits is RGB and made opaque; longer values are taken as ARGB as written.
        String hex = raw.startsWith("#") ? raw.substring(1)
                : (raw.regionMatches(true, 0, "0x", 0, 2) ? raw.substring(2) : raw);
        try {
            // Examples: "#FF0000" and "0xff0000" give 0xFFFF0000, and "abc" gives 0xFF000ABC, not
            // a tripled short form. "80FF0000" keeps alpha 0x80. Past 8 digits only the low 32
            // bits remain, and a value beyond a long's range falls back to the default.
            long v = Long.parseLong(hex, 16);
            return hex.length() <= 6 ? (int) (0xFF000000L | v) : (int) v;   // RGB -> opaque; ARGB -> as authored
        } catch (NumberFormatException e) {
            return DEFAULT_MAP_COLOR;
        }
    }

    /**
     * Best display text for the structure: explicit {@code name} wins, then {@code mapLabel}, then a
     * capitalised form of the structure id with underscores replaced by spaces (at most 64 characters).
     */
    public String displayLabel() {
        // A blank name or label is skipped. Example: id "old_watch_tower" gives "Old watch tower",
        // since only the first character is upper-cased.
        if (name().isPresent() && !name().get().isBlank()) return name().get();
        if (mapLabel().isPresent() && !mapLabel().get().isBlank()) return mapLabel().get();
        String n = resolvedId().replace('_', ' ').trim();
        // Reached when there is neither an explicit id nor a usable file name.
        if (n.isEmpty()) return "Structure";
        String cap = Character.toUpperCase(n.charAt(0)) + n.substring(1);
        return cap.length() > 64 ? cap.substring(0, 64) : cap;
    }
}
