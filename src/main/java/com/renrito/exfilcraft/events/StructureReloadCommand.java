package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.StructureSeeder;
import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.raid.BunkerRoomLibrary;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RuinHouse;
import com.renrito.exfilcraft.raid.RuinTower;
import com.renrito.exfilcraft.raid.SchematicLibrary;
import com.renrito.exfilcraft.raid.SchematicSupport;
import com.renrito.exfilcraft.raid.SpawnSigns;
import com.renrito.exfilcraft.raid.SpongeSchematic;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.raid.WorldSchematics;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /exfilcraft structures ...}: inspect, rescan, spawn, author, save,
 *  graduate and locate the data-driven structures and templates. {@code reload}
 *  only rescans the folders. */
@EventBusSubscriber(modid = "exfilcraft")
public final class StructureReloadCommand {

    private StructureReloadCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on "structures", so every subcommand below needs gamemaster
        // level. The variant arguments accept only 0 or more, leaving -1 as the value passed when
        // no variant is typed.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("structures")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(ctx -> report(ctx.getSource()))
                        .then(Commands.literal("reload")
                                .executes(ctx -> reload(ctx.getSource())))
                        .then(Commands.literal("restoredefaults")
                                .executes(ctx -> restoreDefaults(ctx.getSource())))
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("id", StringArgumentType.string())
                                        .suggests(SPAWNABLE)
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), -1))
                                        .then(Commands.argument("variant", IntegerArgumentType.integer(0))
                                                .executes(ctx -> spawn(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        IntegerArgumentType.getInteger(ctx, "variant"))))))
                        .then(Commands.literal("author")
                                .then(Commands.argument("template", StringArgumentType.string())
                                        .suggests(AUTHORABLE)
                                        .executes(ctx -> author(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "template"), -1))
                                        .then(Commands.argument("variant", IntegerArgumentType.integer(0))
                                                .executes(ctx -> author(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "template"),
                                                        IntegerArgumentType.getInteger(ctx, "variant"))))))
                        // Record that a template has been taken over by hand, so the mob-connector
                        // converter leaves it alone.
                        .then(Commands.literal("graduate")
                                .executes(ctx -> graduate(ctx.getSource(), null))
                                .then(Commands.argument("template", StringArgumentType.string())
                                        .suggests(AUTHORABLE)
                                        .executes(ctx -> graduate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "template")))))
                        .then(Commands.literal("save")
                                .executes(ctx -> save(ctx.getSource(), null))
                                .then(Commands.argument("name", StringArgumentType.string())
                                        .executes(ctx -> save(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("locate")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(LOCATABLE)
                                        .executes(ctx -> locate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))));
    }

    private static int report(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("Loaded structures: " + counts()
                + ". Run '/exfilcraft structures reload' to re-scan the folders."), false);
        return 1;
    }

    private static int reload(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        // Missing seed files are restored before the rescans, so the scans pick them up.
        StructureSeeder.restoreMissing(server);
        SchematicLibrary.rescan(server);
        BunkerRoomLibrary.rescan(server);
        WorldSchematics.rescan(server);
        // Passing true also tells other operators, whereas report answers only the caller.
        src.sendSuccess(() -> Component.literal("Reloaded structures: " + counts()
                + ". New layouts apply on each map's next raid reset "
                + "(force one with '/exfilcraft reset')."), true);
        ExfilCraft.LOGGER.info("structures reload: {}", counts());
        return 1;
    }

    /** Reset the structure data to the jar defaults: overwrite the definition
     *  files and any differing bundled template with the shipped bytes (backing
     *  up the live copies as .bak), then re-seed and rescan. */
    private static int restoreDefaults(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        // The reset runs before restoreMissing and the rescans, so the libraries load the shipped
        // bytes rather than the replaced files.
        int defs = StructureSeeder.resetDefinitions(server);
        int templates = StructureSeeder.resetTemplates(server);
        StructureSeeder.restoreMissing(server);
        SchematicLibrary.rescan(server);
        BunkerRoomLibrary.rescan(server);
        WorldSchematics.rescan(server);
        src.sendSuccess(() -> Component.literal("Reset to the shipped defaults: "
                + defs + " definitions file(s), " + templates + " template(s) (only the ones that "
                + "differed; previous copies kept as .bak). Now loaded: " + counts()
                + ". New layouts apply on each map's next raid reset "
                + "(force one with '/exfilcraft reset')."), true);
        ExfilCraft.LOGGER.info("structures restoredefaults: {} definition file(s) + {} template(s) reset, {}",
                defs, templates, counts());
        return 1;
    }

    // ---- spawn-in-place ----

    private static final int SPAWN_AHEAD = 12;

    /** Built-in ids that are built at runtime rather than from a template file. */
    private static final String RUIN_TOWER = "ruin_tower";
    private static final String RUIN_HOUSE = "ruin_house";

    /** The first solid, non-replaceable block at (x, z), scanning down from three
     *  blocks above the player's feet; falls back to the heightmap surface. */
    private static BlockPos groundAhead(ServerLevel level, ServerPlayer player, int x, int z) {
        // The scan starts three blocks above the feet, so a step or low roof in front is still
        // found. It stops above the world's minimum Y and never tests that bottom layer. Air and
        // replaceable blocks are skipped, so the result is a block the structure can stand on.
        for (int y = player.getBlockY() + 3; y > level.getMinY(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (!level.getBlockState(p).isAir() && !level.getBlockState(p).canBeReplaced()) return p;
        }
        // The heightmap gives the first free Y above the surface, so subtracting one returns the
        // top block itself: a surface block at 64 reads as 65 and yields 64.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
    }

    /** Definition ids you can spawn in front of you: the built-in ruins plus the
     *  world-scatter and bunker-room ids. Template file names are added by
     *  {@link #spawnableNames}. */
    private static Set<String> spawnableIds() {
        Set<String> out = new LinkedHashSet<>();
        out.add(RUIN_TOWER);
        out.add(RUIN_HOUSE);
        out.addAll(WorldSchematics.ids());
        out.addAll(BunkerRoomLibrary.ids());
        return out;
    }

    /** Every name {@code /exfilcraft structures spawn} accepts: the definition ids
     *  plus every template file name, including the lobby's.
     *  {@code spawn} tries the definition ids first and then falls back to the templates. */
    private static Set<String> spawnableNames() {
        Set<String> out = spawnableIds();
        out.addAll(WorldSchematics.templateNames());
        out.addAll(BunkerRoomLibrary.templateNames());
        out.addAll(LobbyManager.templateFileNames());
        return out;
    }

    /** Every placeable name (definition ids + template files + single jigsaw pieces) for tab-complete. */
    private static final SuggestionProvider<CommandSourceStack> SPAWNABLE =
            (ctx, builder) -> SharedSuggestionProvider.suggest(spawnableNames(), builder);

    // ---- authoring: edit one placed structure and save it back to its template ----

    private static final String A_FILE = "exfilcraft:authoring_file";
    private static final String A_DIM = "exfilcraft:authoring_dim";
    private static final String A_X = "exfilcraft:authoring_x";
    private static final String A_Y = "exfilcraft:authoring_y";
    private static final String A_Z = "exfilcraft:authoring_z";
    private static final String A_SX = "exfilcraft:authoring_sx";
    private static final String A_SY = "exfilcraft:authoring_sy";
    private static final String A_SZ = "exfilcraft:authoring_sz";
    /** True when the source template was a Sponge .schem, so {@code save} re-encodes
     *  back to it by default. */
    private static final String A_SCHEM = "exfilcraft:authoring_schem";
    /** Bundled-content pool the authored template lives in: {@value POOL_WORLD} /
     *  {@value POOL_BUNKER} / {@value POOL_LOBBY}. Persisted so {@code save} writes
     *  back to the right folder. */
    private static final String POOL_WORLD = "world";
    private static final String POOL_BUNKER = "bunker_rooms";
    private static final String POOL_LOBBY = "lobby";
    private static final String A_POOL = "exfilcraft:authoring_pool";

    private static int spawn(CommandSourceStack src, String id, int variant)
            throws CommandSyntaxException {
        // Throws when run from the console or a command block without a player, since placement is
        // relative to where the player stands and looks.
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.level();
        Vec3 look = player.getLookAngle();
        // The look vector is a unit vector that includes pitch, so the horizontal reach shrinks as
        // the player looks up or down. Looking straight down puts the spot under the player.
        // Mth.floor rounds toward negative infinity, so -0.5 becomes -1, not 0.
        int x = net.minecraft.util.Mth.floor(player.getX() + look.x * SPAWN_AHEAD);
        int z = net.minecraft.util.Mth.floor(player.getZ() + look.z * SPAWN_AHEAD);
        // Load the target chunk so the block reads and the heightmap below are valid.
        level.getChunk(x >> 4, z >> 4);
        BlockPos at = groundAhead(level, player, x, z);

        String kind;
        boolean placed;
        // Definition ids are matched before template file names. A template file sharing a name
        // with an id is therefore never reached here, because the id's own placement wins.
        if (RUIN_TOWER.equals(id)) {
            kind = "ruin tower";
            placed = RuinTower.build(level, level.dimensionTypeRegistration().unwrapKey().orElse(null),
                    at, level.getRandom());
        } else if (RUIN_HOUSE.equals(id)) {
            kind = "floor-plan ruin";
            placed = RuinHouse.build(level, level.dimensionTypeRegistration().unwrapKey().orElse(null),
                    at, level.getRandom());
        } else if (WorldSchematics.ids().contains(id)) {
            // With no variant, {@code spawnById} rolls one of the definition's files; a typed
            // 0-based index pins that exact file. Show which file landed + how many exist.
            String file = WorldSchematics.spawnById(level, id, at, variant);
            int n = WorldSchematics.variantCount(id);
            // The file name and variant count are shown only when the definition has more than one
            // variant and a file was placed. "rolled" marks that no index was typed.
            kind = "world-scatter structure" + (n > 1 && file != null
                    ? " [" + file + ", " + n + " variants" + (variant < 0 ? ", rolled" : "") + "]" : "");
            placed = file != null;
        } else if (BunkerRoomLibrary.ids().contains(id)) {
            kind = "bunker room";
            placed = BunkerRoomLibrary.spawnById(level, id, at);
        } else {
            // Not a definition id — try it as a template FILE name: a world, bunker-room
            // or lobby template, or a single jigsaw piece. Keep the box it placed so its
            // spawn signs can be applied.
            WorldSchematics.RawSpawn made = WorldSchematics.spawnRaw(level, id, at, variant);
            BoundingBox pieceBox = made != null ? made.box() : null;
            boolean bunker = false;
            boolean lobby = false;
            if (pieceBox == null) {
                pieceBox = BunkerRoomLibrary.spawnRaw(level, id, at);
                bunker = pieceBox != null;
            }
            if (pieceBox == null) {
                pieceBox = LobbyManager.spawnRawFile(level, at, id);
                lobby = pieceBox != null;
            }
            if (pieceBox == null) {
                src.sendFailure(Component.literal("Unknown structure '" + id
                        + "'. Tab-complete for the full list: definition ids ("
                        + String.join(", ", spawnableIds()) + ") and every template file name, including single jigsaw pieces."));
                return 0;
            }
            kind = lobby ? "lobby template file" : bunker ? "bunker-room template file" : "template file";
            // Apply the spawn signs inside the placed box and report how many mobs they made.
            int mobs = SpawnSigns.apply(level, pieceBox);
            if (mobs > 0) kind += " (" + mobs + " mob" + (mobs == 1 ? "" : "s") + ")";
            placed = true;
        }
        if (!placed) {
            src.sendFailure(Component.literal("Could not build '" + id
                    + "' there (no room, or its template failed to load)."));
            return 0;
        }
        String where = kind + " '" + id + "' at " + at.getX() + ", " + at.getY() + ", " + at.getZ();
        src.sendSuccess(() -> Component.literal("Spawned " + where), true);
        ExfilCraft.LOGGER.info("structures spawn: {} in {}", where, level.dimension().identifier());
        return 1;
    }

    /** The name without a trailing .nbt or .schem (case-insensitive). */
    private static String stripTemplateExtension(String named) {
        String lower = named.toLowerCase(java.util.Locale.ROOT);
        // Case is ignored and only one extension is removed: "a.NBT" becomes "a", and
        // "a.nbt.schem" becomes "a.nbt".
        if (lower.endsWith(".nbt")) return named.substring(0, named.length() - ".nbt".length());
        if (lower.endsWith(".schem")) return named.substring(0, named.length() - ".schem".length());
        return named;
    }

    private static final SuggestionProvider<CommandSourceStack> AUTHORABLE = (ctx, builder) -> {
        Set<String> all = new LinkedHashSet<>(WorldSchematics.templateNames());
        all.addAll(BunkerRoomLibrary.templateNames());
        // Offer the lobby template too.
        all.add(LobbyManager.templateName());
        return SharedSuggestionProvider.suggest(all, builder);
    };

    /**
     * {@code /exfilcraft structures author <template> [variant]} — place a template
     * in front of the player and remember its box in the player's data, so it can be
     * edited in the world and written back with {@code save}. A vanilla structure
     * template id works as a fallback; such a box can only be saved under a name of
     * its own, so a vanilla original is never overwritten.
     */
    private static int author(CommandSourceStack src, String template, int variant)
            throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.level();
        Vec3 look = player.getLookAngle();
        int x = net.minecraft.util.Mth.floor(player.getX() + look.x * SPAWN_AHEAD);
        int z = net.minecraft.util.Mth.floor(player.getZ() + look.z * SPAWN_AHEAD);
        // x >> 4 is the chunk coordinate and floors for negatives, so x = -1 lands in chunk -1,
        // where dividing by 16 would give 0. Loading the chunk first keeps the block reads and
        // heightmap below valid, as in spawn.
        level.getChunk(x >> 4, z >> 4);
        BlockPos at = groundAhead(level, player, x, z);

        // A lobby village template places the lobby building and is authored under
        // the lobby template's name.
        String pool = POOL_WORLD;
        String named = template;
        BoundingBox box = null;
        // The lobby check runs first, so a village template name places the lobby building. If
        // that placement fails, the name falls through to the world and bunker lookups.
        if (LobbyManager.isVillageTemplate(template)) {
            box = LobbyManager.spawnRaw(level, at);
            if (box != null) {
                pool = POOL_LOBBY;
                named = LobbyManager.templateName();
            }
        }
        // Lookup order is world templates, then bunker rooms, then vanilla ids, and the first hit
        // wins. A name found in more than one place is authored from the earliest.
        if (box == null) {
            WorldSchematics.RawSpawn made = WorldSchematics.spawnRaw(level, template, at, variant);
            if (made != null) {
                named = made.file();
                box = made.box();
            } else {
                box = BunkerRoomLibrary.spawnRaw(level, template, at);
                if (box != null) pool = POOL_BUNKER;
            }
        }
        boolean vanilla = false;
        if (box == null) {
            // Not one of ours — try it as a vanilla structure template id.
            box = spawnVanilla(level, template, at);
            if (box != null) {
                vanilla = true;
                pool = POOL_WORLD;
                named = template.trim();
            }
        }
        if (box == null) {
            src.sendFailure(Component.literal("No template '" + template
                    + "' is loaded — not one of ours, not a world-scatter definition id, and not a vanilla structure either. "
                    + "Tab-complete for ours, run '/exfilcraft structures reload', or check the vanilla id."));
            return 0;
        }

        // Each player has one authoring session. Every author run overwrites all of these keys, so
        // only the latest box can be saved.
        CompoundTag pd = player.getPersistentData();
        pd.putString(A_FILE, named);
        pd.putString(A_POOL, pool);
        // A vanilla placement defaults to NBT.
        pd.putBoolean(A_SCHEM, !vanilla && sourceIsSchem(pool, named));
        pd.putString(A_DIM, level.dimension().identifier().toString());
        pd.putInt(A_X, box.minX());        pd.putInt(A_Y, box.minY());        pd.putInt(A_Z, box.minZ());
        pd.putInt(A_SX, box.getXSpan());   pd.putInt(A_SY, box.getYSpan());   pd.putInt(A_SZ, box.getZSpan());
        // The variant count is looked up by the typed name, not the resolved file name, so the
        // variant hint depends on what was typed.
        int variants = WorldSchematics.variantCount(template.trim());
        String where = named + " at " + box.minX() + ", " + box.minY() + ", " + box.minZ()
                + " (" + box.getXSpan() + "x" + box.getYSpan() + "x" + box.getZSpan() + ")"
                + (variants > 1 ? " [" + variants + " variants" + (variant < 0 ? ", rolled" : "")
                + "; add an index 0-" + (variants - 1) + " to pin one]" : "");
        src.sendSuccess(() -> Component.literal("Authoring " + where
                + ". Edit it, then run '/exfilcraft structures save'."), true);
        ExfilCraft.LOGGER.info("structures author: {} in {}", where, level.dimension().identifier());
        return 1;
    }

    /**
     * {@code /exfilcraft structures save [name]} writes the authored box back to the
     * template it came from, with the player as author. An optional name saves to
     * that file instead — required when the authored template was a vanilla
     * structure id, so the original is never touched.
     */
    private static int save(CommandSourceStack src, String name) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        CompoundTag pd = player.getPersistentData();
        String file = pd.getStringOr(A_FILE, "");
        if (file.isEmpty()) {
            src.sendFailure(Component.literal("Nothing to save — run '/exfilcraft structures author <template>' first."));
            return 0;
        }
        ServerLevel level = player.level();
        String dim = pd.getStringOr(A_DIM, "");
        // The stored coordinates only mean something in the dimension they were recorded in.
        // Saving from anywhere else would capture unrelated blocks.
        if (!dim.equals(level.dimension().identifier().toString())) {
            src.sendFailure(Component.literal("Your authoring box is in " + dim
                    + " — go back there to save it, or run 'author' again here."));
            return 0;
        }
        // Missing keys read as 0, so a session with no stored size fails the size check below
        // instead of saving an empty template.
        BlockPos min = new BlockPos(pd.getIntOr(A_X, 0), pd.getIntOr(A_Y, 0), pd.getIntOr(A_Z, 0));
        Vec3i size = new Vec3i(pd.getIntOr(A_SX, 0), pd.getIntOr(A_SY, 0), pd.getIntOr(A_SZ, 0));
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            src.sendFailure(Component.literal("Your authoring box has no size — run 'author' again."));
            return 0;
        }

        // A vanilla id like "minecraft:village_plains" is not a file name and must
        // never become a target by accident. Require an explicit one.
        boolean fromVanillaId = file.indexOf('/') >= 0 || file.indexOf(':') >= 0;
        // A stored name containing '/' or ':' is treated as a vanilla id. This runs before the
        // plain-name check, so that case gets the explanatory message rather than the generic
        // rejection.
        if ((name == null || name.isBlank()) && fromVanillaId) {
            src.sendFailure(Component.literal("'" + file
                    + "' is a vanilla structure, so it needs a name of its own: '/exfilcraft structures save <name>'. The vanilla original is never touched."));
            return 0;
        }
        String requested = (name == null || name.isBlank()) ? file : name.trim();
        // The target must be a bare file name. Separators and ".." are refused, so the write and
        // its .bak stay inside the pool folder, both live and bundled.
        if (requested.contains("/") || requested.contains("\\") || requested.contains("..")) {
            src.sendFailure(Component.literal("'" + requested + "' is not a plain file name."));
            return 0;
        }
        // An explicit extension picks the encoding; otherwise keep the source's format.
        boolean schemOut;
        if (requested.toLowerCase(java.util.Locale.ROOT).endsWith(".schem")) schemOut = true;
        else if (requested.toLowerCase(java.util.Locale.ROOT).endsWith(".nbt")) schemOut = false;
        else schemOut = pd.getBooleanOr(A_SCHEM, false);
        // Exactly one trailing .nbt or .schem is swapped for the chosen one. "house.SCHEM" becomes
        // "house.schem", and a bare "house" from an NBT source becomes "house.nbt".
        String target = stripTemplateExtension(requested) + (schemOut ? ".schem" : ".nbt");
        String pool = pd.getStringOr(A_POOL, POOL_WORLD);

        // Write into the LIVE folder (what generation reads) AND into the BUNDLED copy
        // under the repo checkout, so editor runs ship without copying files.
        // Each copy gets a .bak backup of what it replaced. The run-dir write is primary;
        // the bundled one is best-effort (dev checkout only) and warned on failure.
        Path dir = poolDir(FMLPaths.CONFIGDIR.get().resolve(
                                "exfilcraft").resolve("structures"), pool);
        Path out = dir.resolve(target);
        StructureTemplate template = new StructureTemplate();
        // true captures entities as well as blocks. The empty list skips no block type.
        template.fillFromWorld(level, min, size, true, List.of());
        template.setAuthor(player.getGameProfile().name());
        try {
            Files.createDirectories(dir);
            // Only one backup generation is kept, and each save overwrites the previous .bak. The
            // backup keeps the extension, for example "house.nbt.bak".
            if (Files.isRegularFile(out)) {
                Files.copy(out, out.resolveSibling(target + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            }
            CompoundTag tag = template.save(new CompoundTag());
            net.minecraft.nbt.NbtIo.writeCompressed(
                    schemOut ? SpongeSchematic.fromStructureTag(tag) : tag, out);
        } catch (Exception e) {
            src.sendFailure(Component.literal("Could not write " + out + ": " + e));
            ExfilCraft.LOGGER.warn("structures save: writing {} failed", out, e);
            return 0;
        }

        // Mirror to the bundled copy so the save ships without a manual copy.
        String shipped = "";
        Path module = findModuleRoot();
        if (module != null) {
            Path repoDir = poolDir(module.resolve("src").resolve("main").resolve("resources")
                    .resolve("data").resolve("exfilcraft").resolve("seed_structures"), pool);
            Path repoOut = repoDir.resolve(target);
            try {
                Files.createDirectories(repoDir);
                if (Files.isRegularFile(repoOut)) {
                    Files.copy(repoOut, repoOut.resolveSibling(target + ".bak"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                // The bundled copy is a byte copy of the file just written, so both match. It is
                // only tried after the live write succeeded, because a failure there returns
                // earlier.
                Files.copy(out, repoOut, StandardCopyOption.REPLACE_EXISTING);
                shipped = " Bundled copy updated too (" + repoOut + ") — this is the one that ships.";
                ExfilCraft.LOGGER.info("structures save: bundled copy written to {}", repoOut);
            } catch (Exception e) {
                shipped = " WARNING: could not update the bundled copy at " + repoOut + " (" + e
                        + ") — this save will NOT ship until you copy it there by hand.";
                ExfilCraft.LOGGER.warn("structures save: writing bundled copy {} failed", repoOut, e);
            }
        } else {
            shipped = " No dev checkout found from here, so only the run copy was written — it will NOT ship.";
        }
        // Point the authoring session at the file just written, so a later save or
        // graduate uses it.
        pd.putString(A_FILE, target);
        pd.putBoolean(A_SCHEM, schemOut);
        String saved = target;
        // Names are compared with the extension stripped. "house.nbt" saved as "house.schem" notes
        // the format change, while saving under a different stem adds no note.
        String note = (stripTemplateExtension(file).equals(stripTemplateExtension(saved))
                && !file.equals(saved))
                ? " (format changed from '" + file + "'; definitions resolve by name, so nothing to update.)" : "";
        String next = POOL_LOBBY.equals(pool)
                ? " The lobby is built once and persisted, so wipe the lobby dimension to see it rebuilt."
                : " Run '/exfilcraft structures reload' to pick it up.";
        String ships = shipped;
        src.sendSuccess(() -> Component.literal("Saved " + saved + " (" + size.getX() + "x"
                + size.getY() + "x" + size.getZ() + ") to " + dir + "." + next + ships + note), true);
        ExfilCraft.LOGGER.info("structures save: wrote {} ({}x{}x{}) from {} in {}",
                out, size.getX(), size.getY(), size.getZ(), min, level.dimension().identifier());
        return 1;
    }

    /**
     * {@code /exfilcraft structures graduate [template]} — record a template in the
     * converter's manifest (tools/graduated.txt) so the converter leaves it alone.
     * Defaults to the template being authored. Outside a dev checkout nothing is
     * written.
     */
    private static int graduate(CommandSourceStack src, String template) throws CommandSyntaxException {
        String name = template;
        if (name == null || name.isBlank()) {
            name = src.getPlayerOrException().getPersistentData().getStringOr(A_FILE, "");
            if (name.isEmpty()) {
                src.sendFailure(Component.literal("Nothing to graduate — name a template, or run '/exfilcraft structures author <template>' first."));
                return 0;
            }
        }
        String want = name.trim();
        // Only loaded world and bunker-room template names can be graduated, matched exactly after
        // trimming.
        if (!WorldSchematics.templateNames().contains(want) && !BunkerRoomLibrary.templateNames().contains(want)) {
            src.sendFailure(Component.literal("No template '" + want + "' is loaded — check the spelling."));
            return 0;
        }
        Path tools = findToolsDir();
        // Without a checkout this still reports success, since nothing failed. The message says
        // how to record it by hand.
        if (tools == null) {
            src.sendSuccess(() -> Component.literal("No converter found from here (not a dev checkout), so "
                    + "nothing was written. To graduate '" + want + "', add it to GRADUATED in "
                    + "tools/convert_mob_connectors.py."), false);
            return 1;
        }
        Path manifest = tools.resolve("graduated.txt");
        try {
            for (String line : Files.exists(manifest) ? Files.readAllLines(manifest) : List.<String>of()) {
                // Text after '#' is a comment and whitespace is trimmed, so "house.nbt  #
                // hand-edited" still matches "house.nbt".
                if (line.split("#", 2)[0].trim().equals(want)) {
                    src.sendSuccess(() -> Component.literal("'" + want + "' is already graduated."), false);
                    return 1;
                }
            }
            // The header is written only when the manifest is new. The name is then appended, so
            // an existing manifest keeps its content and gains one line.
            if (!Files.exists(manifest)) {
                Files.writeString(manifest, "# Templates taken over by hand — convert_mob_connectors.py leaves these alone.\n"
                        + "# Written by /exfilcraft structures graduate; safe to edit. One file name per line.\n");
            } else if (Files.size(manifest) > 0 && !Files.readString(manifest).endsWith("\n")) {
                Files.writeString(manifest, "\n", StandardOpenOption.APPEND);
            }
            Files.writeString(manifest, want + "\n", StandardOpenOption.APPEND);
        } catch (Exception e) {
            src.sendFailure(Component.literal("Could not write " + manifest + ": " + e));
            ExfilCraft.LOGGER.warn("structures graduate: writing {} failed", manifest, e);
            return 0;
        }
        src.sendSuccess(() -> Component.literal("Graduated '" + want + "' — the converter will leave it alone "
                + "from now on. Recorded in " + manifest + "."), true);
        ExfilCraft.LOGGER.info("structures graduate: {} recorded in {}", want, manifest);
        return 1;
    }

    /** Place a vanilla structure template by id at {@code at}. Returns the box it
     *  placed, or null when the id is unparseable or no such template exists. */
    private static @org.jspecify.annotations.Nullable BoundingBox spawnVanilla(ServerLevel level, String id,
                                                                               BlockPos at) {
        // Trimmed first. tryParse returns null for text that is not a valid identifier, which ends
        // the vanilla fallback without an error.
        Identifier parsed = Identifier.tryParse(id.trim());
        if (parsed == null) return null;
        StructureTemplate template = level.getStructureManager().get(parsed).orElse(null);
        if (template == null) return null;
        return SchematicSupport.placeAt(level,
                new SchematicSupport.Loaded(template, 0, null, List.of()), at, level.getRandom());
    }

    /** Whether {@code named} resolves in {@code pool}'s live folder to a Sponge
     *  {@code .schem}, so {@code save} can keep that format. */
    private static boolean sourceIsSchem(String pool, String named) {
        Path dir = poolDir(FMLPaths.CONFIGDIR.get()
                .resolve("exfilcraft").resolve("structures"), pool);
        Path file = SchematicSupport.resolveTemplate(dir, named);
        // No file resolves under that name in the pool folder, so there is nothing to keep and NBT
        // is used.
        if (file == null) return false;
        try {
            return SpongeSchematic.isSchematicTag(net.minecraft.nbt.NbtIo.readCompressed(
                    file, net.minecraft.nbt.NbtAccounter.unlimitedHeap()));
        } catch (Exception e) {
            // Any read or parse failure counts as not a .schem, so save falls back to NBT.
            return false;
        }
    }

    /** The module's tools/ dir ({@code <moduleRoot>/tools}), or null when no
     *  checkout is found (a jar install). */
    private static Path findToolsDir() {
        Path root = findModuleRoot();
        return root == null ? null : root.resolve("tools");
    }

    /** The module checkout root (the dir holding tools/convert_mob_connectors.py),
     *  searched from the game dir up to eight levels, or null when none is found —
     *  a jar install. */
    private static Path findModuleRoot() {
        Path p = FMLPaths.GAMEDIR.get().toAbsolutePath();
        // Checks the game dir and up to seven of its parents, eight directories in all. It stops
        // early at the filesystem root, where getParent returns null.
        for (int i = 0; i < 8 && p != null; i++, p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("tools").resolve("convert_mob_connectors.py"))) return p;
        }
        return null;
    }

    /** The on-disk template folder a pool resolves to — shared by the live folder and
     *  its bundled-copy mirror so both stay in lockstep. */
    private static Path poolDir(Path root, String pool) {
        // Any unknown pool falls back to the world templates folder. The live root and the bundled
        // root both go through this mapping, so one save lands in matching subfolders.
        return switch (pool) {
            case POOL_LOBBY -> root.resolve("lobby");
            case POOL_BUNKER -> root.resolve("bunker_rooms").resolve("templates");
            default -> root.resolve("world").resolve("templates");
        };
    }

    // ---- locate: distance + direction + click-to-teleport ----

    private static final SuggestionProvider<CommandSourceStack> LOCATABLE = (ctx, builder) -> {
        ServerLevel level = ctx.getSource().getLevel();
        // Inside a raid, scope the suggestions to the structures actually placed in this map.
        Set<String> ids = RaidManager.mapForLevelPublic(level) == null
                ? WorldSchematics.ids()
                : placedIds(RaidData.get(level));
        return SharedSuggestionProvider.suggest(ids, builder);
    };

    /** Sorted names of the world schematics placed in this map. */
    private static Set<String> placedIds(RaidData data) {
        // TreeSet sorts the names and drops duplicates, so a structure placed several times is
        // listed once.
        Set<String> out = new java.util.TreeSet<>();
        for (var ws : data.worldSchematics()) out.add(ws.name());
        return out;
    }

    /** {@code /exfilcraft structures locate <id>}: reports the nearest placed
     *  instance's distance + coarse heading, with a green coordinate you can click
     *  to teleport there. Raid dimensions only. */
    private static int locate(CommandSourceStack src, String id) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.level();
        if (RaidManager.mapForLevelPublic(level) == null) {
            src.sendFailure(Component.literal("Structures are only tracked inside a raid dimension — deploy into a raid and run this there."));
            return 0;
        }
        RaidData data = RaidData.get(level);
        Set<String> placed = placedIds(data);
        // An exact match is tried first, then a case-insensitive one. The set is sorted, so among
        // names differing only in case the alphabetically first wins.
        String want = placed.contains(id) ? id
                : placed.stream().filter(p -> p.equalsIgnoreCase(id)).findFirst().orElse(null);
        if (want == null) {
            src.sendFailure(Component.literal("No '" + id + "' in this map. Placed here: "
                    + (placed.isEmpty() ? "nothing yet" : String.join(", ", placed))));
            return 0;
        }
        WorldSchematic best = null;
        double bestSq = Double.MAX_VALUE;
        int total = 0;
        for (WorldSchematic ws : data.worldSchematics()) {
            if (!ws.name().equals(want)) continue;
            total++;
            double dx = ws.x() - player.getX(), dz = ws.z() - player.getZ();
            // Comparing squared distances avoids a square root per candidate. y is ignored, so the
            // reported distance is horizontal only.
            double sq = dx * dx + dz * dz;
            if (sq < bestSq) { bestSq = sq; best = ws; }
        }
        if (best == null) { src.sendFailure(Component.literal("No '" + want + "' in this map.")); return 0; }

        // Effectively final copies, because the lambdas below cannot capture the reassigned loop
        // variables.
        WorldSchematic hit = best;
        int count = total;
        // Floored, so 12.9 blocks reports as 12.
        int distance = net.minecraft.util.Mth.floor(Math.sqrt(bestSq));
        String heading = heading(hit.x() - player.getX(), hit.z() - player.getZ());
        String label = WorldSchematics.labelFor(want);
        // The click runs a teleport to one block above the stored y.
        Component where = Component.literal("[" + hit.x() + ", " + hit.y() + ", " + hit.z() + "]")
                .withStyle(s -> s.withColor(net.minecraft.ChatFormatting.GREEN)
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand(
                                "/tp @s " + hit.x() + " " + (hit.y() + 1) + " " + hit.z()))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                                Component.literal("Click to teleport"))));
        src.sendSuccess(() -> Component.literal("Nearest " + label + " ('" + want + "'): "
                + distance + " blocks " + heading + " at ").append(where)
                .append(Component.literal(count > 1 ? " (" + count + " in this map)" : "")), false);
        return 1;
    }

    /** Coarse compass heading from a delta, dominant axis (8-way). */
    private static String heading(double dx, double dz) {
        // Within one block on both axes there is no useful direction, so no compass word is
        // produced.
        if (Math.abs(dx) < 1 && Math.abs(dz) < 1) return "right here";
        // A component is dropped only when the other axis is over 2.5 times larger, so shallow
        // diagonals still read as diagonal. With dx=10 and dz=3, 7.5 < 10 drops north/south and
        // gives "east". With dx=10 and dz=5, both parts survive and it gives "south-east".
        // Negative z is north and negative x is west, as on the vanilla compass.
        String ns = Math.abs(dz) * 2.5 < Math.abs(dx) ? "" : (dz < 0 ? "north" : "south");
        String ew = Math.abs(dx) * 2.5 < Math.abs(dz) ? "" : (dx < 0 ? "west" : "east");
        return ns.isEmpty() ? ew : ew.isEmpty() ? ns : ns + "-" + ew;
    }

    private static String counts() {
        return BunkerRoomLibrary.roomCount() + " bunker room(s), "
                + BunkerRoomLibrary.bossCount() + " boss room(s), "
                + WorldSchematics.count() + " world-scatter, "
                + SchematicLibrary.totalCount() + " zone schematic(s)";
    }
}
