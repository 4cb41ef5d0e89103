/*
 * Builds and recognises the resource keys for the mod's dimensions, all in the "exfilcraft"
 * namespace: one home dimension per player UUID, a single lobby, raid maps under "raid/" and
 * template maps under "template/". Each family has an id builder, and its Level key and LevelStem
 * key both wrap that same identifier, so a level and its stem for one dimension always share an
 * id. The is* predicates classify a Level key by its namespace and path, and homeOwner reverses
 * homeId to recover the UUID. Every member is static, and the only state is constant keys and
 * strings.
 */
package com.renrito.exfilcraft.registry;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public final class ModDimensions {

    private ModDimensions() {}

    /**
     * Dimension type key "exfilcraft:home". It is a fixed id, unlike the per-player level ids that
     * homeId builds.
     */
    public static final ResourceKey<DimensionType> HOME_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "home"));

    /**
     * The per-player home dimension id: "exfilcraft:home_<uuid>", with the
     * UUID's dashes replaced by underscores.
     */
    public static Identifier homeId(UUID owner) {
        // UUID.toString gives lowercase hex in 8-4-4-4-12 groups, so for
        // 123e4567-e89b-12d3-a456-426614174000 the result is
        // exfilcraft:home_123e4567_e89b_12d3_a456_426614174000. homeOwner undoes exactly this
        // rewrite.
        return Identifier.fromNamespaceAndPath("exfilcraft", "home_" + owner.toString().replace('-', '_'));
    }

    /**
     * Uses the same identifier as homeStemKey, so the world key and the stem key for one owner
     * always match by id.
     */
    public static ResourceKey<Level> homeLevelKey(UUID owner) {
        return ResourceKey.create(Registries.DIMENSION, homeId(owner));
    }

    public static ResourceKey<LevelStem> homeStemKey(UUID owner) {
        return ResourceKey.create(Registries.LEVEL_STEM, homeId(owner));
    }

    public static boolean isHomeLevel(ResourceKey<Level> key) {
        Identifier id = key.identifier();
        // This is only a prefix test, so a path like "home_abc" counts as a home level here even
        // though homeOwner returns null for it.
        return id.getNamespace().equals("exfilcraft") && id.getPath().startsWith("home_");
    }

    /** Owner of a home dimension, or null if the key isn't a home dimension. */
    public static UUID homeOwner(ResourceKey<Level> key) {
        Identifier id = key.identifier();
        // Both the namespace check and the prefix check must pass before parsing. Any other key
        // returns null instead of throwing.
        if (!id.getNamespace().equals("exfilcraft")) return null;
        String path = id.getPath();
        if (!path.startsWith("home_")) return null;
        try {
            // Strips "home_" and turns every underscore back into a dash, so only ids in the form
            // homeId writes will parse. For example "home_abc" becomes "abc", UUID.fromString
            // rejects it, and the catch below returns null.
            return UUID.fromString(path.substring("home_".length()).replace('_', '-'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The lobby dimension, id "exfilcraft:lobby". */
    public static final ResourceKey<DimensionType> LOBBY_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "lobby"));

    /**
     * A single fixed id with no owner or map suffix, so the lobby level key and lobby stem key are
     * the same on every call.
     */
    public static Identifier lobbyId() {
        return Identifier.fromNamespaceAndPath("exfilcraft", "lobby");
    }

    public static ResourceKey<Level> lobbyLevelKey() {
        return ResourceKey.create(Registries.DIMENSION, lobbyId());
    }

    public static ResourceKey<LevelStem> lobbyStemKey() {
        return ResourceKey.create(Registries.LEVEL_STEM, lobbyId());
    }

    public static boolean isLobbyLevel(ResourceKey<Level> key) {
        Identifier id = key.identifier();
        // Exact path match, so a path like "lobby_2" is not treated as the lobby.
        return id.getNamespace().equals("exfilcraft") && id.getPath().equals("lobby");
    }

    /**
     * Four dimension type keys for raids. They are separate from the raid map ids below, which are
     * level ids under "raid/".
     */
    public static final ResourceKey<DimensionType> RAID_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "raid"));
    public static final ResourceKey<DimensionType> RAID_NETHER_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "raid_nether"));
    public static final ResourceKey<DimensionType> RAID_END_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "raid_end"));
    public static final ResourceKey<DimensionType> RAID_DEEPDARK_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("exfilcraft", "raid_deepdark"));

    /** Map id of the deep dark raid dimension. */
    public static final String DEEP_DARK_MAP_ID = "deepdark";
    /** Map id of the nether raid dimension. */
    public static final String NETHER_MAP_ID = "nether";
    /** Map id of the end raid dimension. */
    public static final String END_MAP_ID = "end";

    /** Raid map ids live at "exfilcraft:raid/<id>". */
    public static Identifier raidId(String mapId) {
        // mapId is appended unchanged. For example NETHER_MAP_ID gives exfilcraft:raid/nether.
        return Identifier.fromNamespaceAndPath("exfilcraft", "raid/" + mapId);
    }

    public static ResourceKey<Level> raidLevelKey(String mapId) {
        return ResourceKey.create(Registries.DIMENSION, raidId(mapId));
    }

    public static ResourceKey<LevelStem> raidStemKey(String mapId) {
        return ResourceKey.create(Registries.LEVEL_STEM, raidId(mapId));
    }

    public static boolean isRaidLevel(ResourceKey<Level> key) {
        Identifier id = key.identifier();
        // The prefix includes the slash, so "template/..." ids and other "raid_"-style paths do
        // not match. Deep dark, nether and end raid levels all pass this test as well.
        return id.getNamespace().equals("exfilcraft") && id.getPath().startsWith("raid/");
    }

    public static boolean isDeepDarkLevel(ResourceKey<Level> key) {
        // Compares against a freshly built raid id for the constant map id, so the match is exact
        // equality and not a prefix test.
        return key.identifier().equals(raidId(DEEP_DARK_MAP_ID));
    }

    public static boolean isNetherRaidLevel(ResourceKey<Level> key) {
        return key.identifier().equals(raidId(NETHER_MAP_ID));
    }

    public static boolean isEndRaidLevel(ResourceKey<Level> key) {
        return key.identifier().equals(raidId(END_MAP_ID));
    }

    /** Template dimensions for a map live at "exfilcraft:template/<id>". */
    public static Identifier templateId(String mapId) {
        // Uses the same mapId suffix as raidId but under "template/", so the same mapId yields
        // both exfilcraft:raid/<id> and exfilcraft:template/<id>. isRaidLevel does not match
        // template ids.
        return Identifier.fromNamespaceAndPath("exfilcraft", "template/" + mapId);
    }

    public static ResourceKey<Level> templateLevelKey(String mapId) {
        return ResourceKey.create(Registries.DIMENSION, templateId(mapId));
    }

    public static ResourceKey<LevelStem> templateStemKey(String mapId) {
        return ResourceKey.create(Registries.LEVEL_STEM, templateId(mapId));
    }
}
