package com.renrito.exfilcraft.raid;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.raid.SchematicSupport.Loaded;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * Loads the bunker room definitions and templates from {@code config/exfilcraft/structures/bunker_rooms/}
 * and provides the lookups the bunker builder needs: spawn a specific room by file name or definition id,
 * and pick a weighted room of a given type for a difficulty tier.
 *
 * <p>Each JSON definition ({@link BunkerRoomDef}, in {@code .../bunker_rooms/definitions/}) binds one or more
 * {@code file}s (in {@code .../bunker_rooms/templates/}) to a weight, optional per-bunker
 * {@link BunkerRoomDef#minCount() minCount}/{@link BunkerRoomDef#maxCount() maxCount} limits, an
 * {@link BunkerRoomDef#overrideAuthoredContainers()} loot-fill mode, a type and which difficulty
 * {@link BunkerRoomDef#tiers() tiers} the room may appear in (empty = all tiers).
 */
public final class BunkerRoomLibrary {
    private BunkerRoomLibrary() {}

    /** A loaded definition plus the loaded schematics for every room file it binds, in file order. */
    private record Entry(BunkerRoomDef def, List<String> names, List<SchematicSupport.Loaded> files) {}

    /** Definitions whose file(s) loaded successfully, each with its files — the weighted pick pool. */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private static final String TEMPLATES_DIR = "templates";
    private static final String DEFINITIONS_DIR = "definitions";

    /** README written out on first run so the room definition contract is documented in place. */
    private static final String README = """
            ExfilCraft — bunker room interiors
            ==================================
            The multi-level BOSS bunker fills its underground room grid from JSON DEFINITION files, so a room
            spawns at the weight you choose and only in the difficulty tiers you allow.

              templates/    drop your 17×17×15 room .nbt/.schem files here.
              definitions/  drop .json files here; each holds ONE definition or an ARRAY of them.

            A definition looks like:

              {
                "id": "resin_temple",              // optional; defaults to the file name
                "file": "bunker_room_resintemple.schem",  // REQUIRED: a file in templates/ (or an array of them)
                "type": "bunker",                  // bunker (interior) | boss (boss room)
                                                   //   | vault (sealed crystal room) | surface (entrance)
                "tiers": [2, 3],                   // which difficulty tiers; OMIT or [] = any tier
                "weight": 5,                       // relative rarity within its type+tier pool
                "overrideAuthoredContainers": true, // true = mod rolls loot into EVERY chest (replaces author-placed
                                                   //   items); false = only fill EMPTY chests, keep hand-filled ones.
                                                   //   Extra scattered chests + "crate" signs happen either way.
                "unique": false,                   // true = at most ONE of this room per bunker
                "guaranteed": false,               // true = force at least ONE per bunker (pair with unique = exactly 1)
                "maxCount": 0,                     // cap: at most this many per bunker (0 = unlimited; unique = 1)
                "minCount": 0                      // floor: force this many per bunker (0 = none; guaranteed = 1).
                                                   //   Same number in both = exactly that many.
              }

            Room contract (build a SEALED box; the mod adds the reinforced backing + cuts doors/ladder):
              - 17 wide × 17 deep × 15 tall, 3-block walls + roof, 5-block floor, 11×11×7 open interior.
              - Keep the 4 interior corners AND the centre column clear full-height (ladder shafts route there).
              - Markers:  a sign reading "crate"  -> a tier-locked loot crate (capped at the bunker cache count).
                          any vanilla chest        -> filled from exfilcraft:chests/bunker_room.
                          any mob entity            -> spawned, held persistent until a player arrives.
              - Accepts vanilla .nbt (structure block) OR WorldEdit .schem (include air; //copy -e for mobs).

            Surface entrances ("type": "surface") are a different shape, and any size you like:
              - The building the player walks into. It replaces the built-in bunker entrance for every bunker
                in the tiers you allow, so scope a new one with "tiers" until you are happy with it.
              - Markers:  a sign reading "connection" -> the hatch the ladder down comes up through. REQUIRED,
                            or the room is skipped. Stand it on your walking floor, on the block you want the
                            hatch in. Its height is what seats the whole build: the floor block under it lands
                            flush with the ground and everything below it is buried.
                          a sign reading "entrance"   -> a key-locked entrance door leaf. One sign per leaf, in
                            the door's own cell, at its LOWER half, with the block above it free. Two side by
                            side in one doorway become a double door that opens together. Which door you get is
                            the bunkerEntranceDoor setting, so the doors match every other bunker on the server.
                            You do not have to aim the sign: the door is turned to face in on its own.
              - Build it hollow. Whatever the file holds is stamped as-is, so include the air.
              - Line your walls, floor and roof with a reinforced deepslate layer. Anything a player can mine
                through is a way past the locked door, since the ladder starts inside the building.
              - Keep it inside 55x55 and about 8 blocks above the ground, which is the room a bunker reserves.
              - Chests, spawn signs and crate signs are NOT resolved in a surface room. It gets no loot.

            Add/edit files then run '/exfilcraft structures reload'.
            """;

    /** Rescan the room folders, loading every definition whose file(s) load. Templates resolve blocks against the server's registries. */
    public static void rescan(MinecraftServer server) {
        // Cleared first so a reload drops definitions whose files were removed or no longer load.
        ENTRIES.clear();
        Path root = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures").resolve("bunker_rooms");
        Path templates = root.resolve(TEMPLATES_DIR);
        Path definitions = root.resolve(DEFINITIONS_DIR);

        // Runs before loading. On a first run the folders exist but are empty, so nothing loads.
        ensureFolders(root);

        DataFixer fixer = server.getFixerUpper();
        // Templates resolve block ids against the overworld's block registry.
        HolderGetter<Block> blockLookup = server.overworld().registryAccess().lookupOrThrow(Registries.BLOCK);

        int skipped = 0;
        for (BunkerRoomDef def : loadDefinitions(definitions)) {
            List<Loaded> loaded = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // A missing or unreadable file drops only that variant. The definition survives if at
            // least one file loads.
            for (String fileName : def.file()) {
                Path file = SchematicSupport.resolveTemplate(templates, fileName);
                if (file == null) {
                    ExfilCraft.LOGGER.warn("Bunker room '{}' references missing template '{}' (in {}); skipping that file", def.resolvedId(), fileName, templates);
                    continue;
                }
                Loaded template = SchematicSupport.loadTemplate(file, fixer, blockLookup);
                if (template != null) {
                    // names and loaded are appended together, so index i in one always matches
                    // index i in the other. spawnRaw and the surface log below rely on this.
                    loaded.add(template);
                    names.add(fileName);
                }
            }
            // Dropping file-less definitions here guarantees every Entry has at least one file.
            // Variant picks can then call files.get(0) or nextInt(size) without a check.
            if (loaded.isEmpty()) {
                ExfilCraft.LOGGER.warn("Bunker room '{}' has no usable template files; skipping", def.resolvedId());
                skipped++;
                continue;
            }
            // A surface entry without a connection marker still joins the pool. surfaceFor
            // discards such a pick instead of trying another build.
            ENTRIES.add(new Entry(def, names, loaded));

            // A surface entrance without a connection marker can never be placed, so report it when it loads.
            if (def.resolvedType() == BunkerRoomDef.Type.SURFACE) {
                for (int i = 0; i < loaded.size(); i++) {
                    Loaded template = loaded.get(i);
                    if (template.connection() == null) {
                        ExfilCraft.LOGGER.warn("Surface entrance '{}' ({}) has NO 'connection' marker sign; it can never be placed and every bunker will use the built-in entrance instead",
                                def.resolvedId(), names.get(i));
                    } else {
                        ExfilCraft.LOGGER.info("Surface entrance '{}' ({}): connection at {}, {} entrance marker(s)",
                                def.resolvedId(), names.get(i), template.connection(), template.entrances().size());
                    }
                }
            }
        }
        // "skipped" counts only definitions with no usable file. Malformed JSON entries are warned
        // about in parseFile and not counted.
        ExfilCraft.LOGGER.info("Loaded {} bunker room definition(s) from {} ({} bunker, {} boss, {} vault, {} surface; {} skipped)",
                ENTRIES.size(), definitions, roomCount(), bossCount(), vaultCount(), surfaceCount(), skipped);
    }

    /** Parse every .json file in {@code dir} into one or more {@link BunkerRoomDef}s, skipping malformed entries. A file holds a single definition OR an array; nonexistent dir -> empty. */
    private static List<BunkerRoomDef> loadDefinitions(Path dir) {
        List<BunkerRoomDef> out = new ArrayList<>();
        // A missing definitions folder yields no definitions rather than an error.
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            // Sorted because Files.list gives no defined order. Sorting makes load order, ids()
            // order and the owed-room priority in pickOwed repeatable.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                // The ".json" test ignores case, so "ROOM.JSON" is read too.
                if (!Files.isRegularFile(file) || !file.getFileName().toString().toLowerCase().endsWith(".json")) continue;
                parseFile(file, out);
            }
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Failed to list bunker room definitions {}: {}", dir, e.toString());
        }
        return out;
    }

    /** Parse one definition file ({@link BunkerRoomDef#CODEC}) into {@code out}, accepting a single definition OR an array of them; malformed entries are skipped with a warning. */
    private static void parseFile(Path file, List<BunkerRoomDef> out) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement root = JsonParser.parseReader(reader);
            List<JsonElement> elems = new ArrayList<>();
            if (root.isJsonArray()) {
                for (JsonElement e : root.getAsJsonArray()) elems.add(e);
            } else {
                elems.add(root);
            }
            for (JsonElement el : elems) {
                // Each element is parsed on its own, so one bad entry in an array does not drop
                // its siblings.
                DataResult<BunkerRoomDef> parsed = BunkerRoomDef.CODEC.parse(JsonOps.INSTANCE, el);
                Optional<BunkerRoomDef> def = parsed.result();
                if (def.isPresent()) {
                    out.add(def.get());
                } else {
                    ExfilCraft.LOGGER.warn("Bad bunker room definition in {}: {}", file.getFileName(), parsed.error().map(Object::toString).orElse("unknown error"));
                }
            }
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Failed to read bunker room definitions {}: {}", file.getFileName(), e.toString());
        }
    }

    /** Create the bunker_rooms folder tree + README on first run so the pack author sees where templates and definitions go. */
    private static void ensureFolders(Path root) {
        try {
            Files.createDirectories(root.resolve(TEMPLATES_DIR));
            Files.createDirectories(root.resolve(DEFINITIONS_DIR));
            Path readme = root.resolve("README.txt");
            // An existing README is never overwritten, so local edits survive but later text
            // changes do not reach it.
            if (!Files.exists(readme)) {
                Files.writeString(readme, README);
            }
        } catch (Exception e) {
            // Logged, not thrown. The rescan continues, and missing folders simply load nothing.
            ExfilCraft.LOGGER.warn("Could not create bunker_rooms folders under {}: {}", root, e.toString());
        }
    }

    /** How many loaded definitions have the given type (counts did-load entries only). */
    private static long countType(BunkerRoomDef.Type type) {
        // Counts definitions, not files: a three-file definition counts once.
        return ENTRIES.stream().filter(e -> e.def().resolvedType() == type).count();
    }

    public static boolean hasRooms() {
        return countType(BunkerRoomDef.Type.BUNKER) > 0;
    }

    public static boolean hasBoss() {
        return countType(BunkerRoomDef.Type.BOSS) > 0;
    }

    public static boolean hasVault() {
        return countType(BunkerRoomDef.Type.VAULT) > 0;
    }

    /** Whether any surface-entrance definition loaded (with a template that resolved). */
    public static boolean hasSurface() {
        return countType(BunkerRoomDef.Type.SURFACE) > 0;
    }

    /** How many interior bunker-room definitions loaded. */
    public static int roomCount() {
        return (int) countType(BunkerRoomDef.Type.BUNKER);
    }

    /** How many boss-room definitions loaded. */
    public static int bossCount() {
        return (int) countType(BunkerRoomDef.Type.BOSS);
    }

    /** How many vault-room definitions loaded. */
    public static int vaultCount() {
        return (int) countType(BunkerRoomDef.Type.VAULT);
    }

    /** How many surface-entrance definitions loaded. */
    public static int surfaceCount() {
        return (int) countType(BunkerRoomDef.Type.SURFACE);
    }

    /** A picked room + its definition (so placement can apply the definition's override flag). */
    public record Picked(Loaded template, BunkerRoomDef def) {}

    /** The resolved id of every loaded definition, in load order. */
    public static Set<String> ids() {
        // A LinkedHashSet keeps load order and collapses repeated ids. Definitions sharing a
        // resolved id also share quota counts, and spawnById only ever reaches the first.
        Set<String> out = new LinkedHashSet<>();
        for (Entry e : ENTRIES) {
            out.add(e.def().resolvedId());
        }
        return out;
    }

    /** The source {@code .nbt}/{@code .schem} file names behind every loaded definition, each file of a multi-file definition separately. */
    public static Set<String> templateNames() {
        // A file named by several definitions is listed once.
        Set<String> out = new LinkedHashSet<>();
        for (Entry e : ENTRIES) {
            out.addAll(e.names());
        }
        return out;
    }

    /**
     * Place the loaded template with file name {@code fileName} (e.g. {@code bunker_room_shrine.schem}) at
     * {@code at}, regardless of its room type. Returns the placed bounds, or null if no loaded definition binds
     * that file or placement failed.
     */
    public static @Nullable BoundingBox spawnRaw(ServerLevel level, String fileName, BlockPos at) {
        // The name must match the "file" string exactly as written in the JSON. The first
        // definition binding it wins.
        for (Entry e : ENTRIES) {
            int i = e.names().indexOf(fileName);
            if (i < 0) continue;
            return SchematicSupport.placeAt(level, e.files().get(i), at, level.getRandom());
        }
        return null;
    }

    /** Place the definition with id {@code id} (one of {@link #ids()}) at {@code at}; a definition with several files places a uniformly-random variant. Returns whether anything placed. */
    public static boolean spawnById(ServerLevel level, String id, BlockPos at) {
        for (Entry e : ENTRIES) {
            if (!e.def().resolvedId().equals(id)) continue;
            List<Loaded> files = e.files();
            // A single-file definition skips the random draw.
            Loaded file = files.size() == 1 ? files.get(0) : files.get(level.getRandom().nextInt(files.size()));
            return SchematicSupport.placeAt(level, file, at, level.getRandom()) != null;
        }
        return false;
    }

    /**
     * Pick an interior room for {@code tier}. A room that {@code quota} still owes toward its minimum wins
     * first; otherwise a weighted pick among the eligible rooms that have not hit their cap. Returns null when
     * nothing is eligible.
     */
    public static Picked pickRoom(RandomSource rand, int tier, PlacementQuota quota) {
        // Owed rooms come first so every minimum is met before weights apply.
        Picked owed = pickOwed(rand, BunkerRoomDef.Type.BUNKER, tier, quota);
        return owed != null ? owed : pick(rand, BunkerRoomDef.Type.BUNKER, tier, quota);
    }

    /** A {@link PlacementQuota} holding the minimum of every interior room definition eligible at {@code tier}. */
    public static PlacementQuota quotaFor(int tier) {
        // Only interior rooms get minimums here. Boss, vault and surface floors are not enforced
        // by this quota.
        PlacementQuota quota = new PlacementQuota();
        for (Entry e : ENTRIES) {
            if (e.def().resolvedType() != BunkerRoomDef.Type.BUNKER || !e.def().tierMatches(tier)) continue;
            quota.require(e.def().resolvedId(), e.def().effectiveMin());
        }
        return quota;
    }

    /** Pick a boss-room build for {@code tier}; null when no eligible boss room loaded. */
    public static Picked pickBoss(RandomSource rand, int tier, PlacementQuota quota) {
        return pick(rand, BunkerRoomDef.Type.BOSS, tier, quota);
    }

    /** Pick a vault-room build for {@code tier}; null when no eligible vault room loaded. */
    public static Picked pickVault(RandomSource rand, int tier, PlacementQuota quota) {
        return pick(rand, BunkerRoomDef.Type.VAULT, tier, quota);
    }

    /** Pick the surface-entrance build matching {@code tier}, or null when no eligible surface build loaded. */
    public static Loaded pickSurface(RandomSource rand, int tier) {
        // A fresh quota each call, so no per-bunker counts carry into the surface pick.
        Picked picked = pick(rand, BunkerRoomDef.Type.SURFACE, tier, new PlacementQuota());
        return picked == null ? null : picked.template();
    }

    /**
     * The surface build for this bunker, picked deterministically from the bunker's position so every call
     * for the same bunker yields the same build. Null when there is no build or the one picked has no
     * connection marker.
     */
    public static Loaded surfaceFor(ServerLevel raid, Bunker bunker) {
        // Seeded from the bunker centre so repeated calls for one bunker agree. This holds only
        // while pickSurface draws from rand in the same order on every call.
        RandomSource rand = RaidRng.forPos(raid, 2685821657736338717L, bunker.centerX(), bunker.centerZ());
        Loaded room = pickSurface(rand, bunker.tier());
        // A picked build without a connection gives null rather than a different build.
        return room != null && room.connection() != null ? room : null;
    }

    private static Picked pick(RandomSource rand, BunkerRoomDef.Type type, int tier, PlacementQuota quota) {
        List<Entry> pool = new ArrayList<>();
        int total = 0;
        for (Entry e : ENTRIES) {
            // Skip rooms of the wrong kind, wrong tier, or that have hit their per-bunker cap.
            if (e.def().resolvedType() != type) continue;
            if (!e.def().tierMatches(tier)) continue;
            // Rooms that hit their per-bunker cap leave the pool. They still count toward
            // eligibility in pickOwed, which does not check the cap.
            if (quota.full(e.def().resolvedId(), e.def().effectiveMax())) continue;
            pool.add(e);
            total += e.def().effectiveWeight();
        }
        // Returning here keeps nextInt from ever seeing a total of 0.
        if (pool.isEmpty()) return null;

        // Default only. Since roll < total and every weight is at least 1, the loop always picks.
        // Example: weights 5, 10, 1 (total 16): roll 0-4 -> first, 5-14 -> second, 15 -> third.
        Entry chosen = pool.get(pool.size() - 1);
        int roll = rand.nextInt(total);
        for (Entry e : pool) {
            roll -= e.def().effectiveWeight();
            if (roll < 0) {
                chosen = e;
                break;
            }
        }
        List<Loaded> files = chosen.files();
        // The variant is chosen uniformly; a definition's weight does not favour any one of its
        // files.
        Loaded file = files.size() == 1 ? files.get(0) : files.get(rand.nextInt(files.size()));
        return new Picked(file, chosen.def());
    }

    /**
     * The first eligible definition of {@code type} that the bunker still owes toward its minimum, or null
     * when nothing is owed. Weights are not considered here.
     */
    private static Picked pickOwed(RandomSource rand, BunkerRoomDef.Type type, int tier, PlacementQuota quota) {
        // Quick exit so the common case skips the scan.
        if (!quota.anyOwed()) return null;
        // Definitions are tried in load order (sorted file names), so the earliest-loaded owed
        // room is placed first whatever its weight.
        for (Entry e : ENTRIES) {
            if (e.def().resolvedType() != type) continue;
            if (!e.def().tierMatches(tier)) continue;
            if (!quota.owes(e.def().resolvedId())) continue;
            List<Loaded> files = e.files();
            Loaded file = files.size() == 1 ? files.get(0) : files.get(rand.nextInt(files.size()));
            return new Picked(file, e.def());
        }
        return null;
    }

}
