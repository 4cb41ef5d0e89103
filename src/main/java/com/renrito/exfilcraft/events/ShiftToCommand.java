package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.datafixers.util.Pair;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceOrTagArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft shiftto} (gamemaster). Forces the next window of a shiftable
 * raid to open centred on a chosen spot or biome, then force-ends the current
 * window.
 *
 * <ul>
 *   <li>{@code ... shiftto at <x> <z> [map]} -- the next window centres on that spot.</li>
 *   <li>{@code ... shiftto biome <biome> [map]} -- the nearest patch of that biome
 *       inside the raid's outer box.</li>
 * </ul>
 *
 * <p>The Deep Dark has no free origin and is refused with a message, as are maps
 * that reseed in place and servers with newSeedPerReset off.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ShiftToCommand {

    /** Horizontal sampling step of the biome search. */
    private static final int SAMPLE_H = 32;

    /** Vertical sampling step. */
    private static final int SAMPLE_V = 64;

    private ShiftToCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The gamemaster permission sits on the shiftto node and covers both subcommands. The
        // trailing map argument is optional in each.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("shiftto")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("biome")
                                .then(Commands.argument("biome",
                                                ResourceOrTagArgument.resourceOrTag(
                                                        event.getBuildContext(), Registries.BIOME))
                                        .executes(ctx -> shiftToBiome(ctx.getSource(),
                                                ResourceOrTagArgument.getResourceOrTag(ctx, "biome", Registries.BIOME), null))
                                        .then(mapArgument()
                                                .executes(ctx -> shiftToBiome(ctx.getSource(),
                                                        ResourceOrTagArgument.getResourceOrTag(ctx, "biome", Registries.BIOME),
                                                        StringArgumentType.getString(ctx, "map"))))))
                        .then(Commands.literal("at")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> shiftToPos(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        IntegerArgumentType.getInteger(ctx, "z"), null))
                                                .then(mapArgument()
                                                        .executes(ctx -> shiftToPos(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                IntegerArgumentType.getInteger(ctx, "z"),
                                                                StringArgumentType.getString(ctx, "map")))))))));
    }

    /**
     * Suggests every registered map id. word() means an id must parse as a single word.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> mapArgument() {
        return Commands.argument("map", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                        com.renrito.exfilcraft.raid.RaidMapRegistry.all().stream()
                                .map(RaidMap::id), b));
    }

    /** Find the nearest patch of the biome in the box and force the next window onto it. */
    private static int shiftToBiome(CommandSourceStack src,
                                    ResourceOrTagArgument.Result<Biome> wanted,
                                    String mapId) {
        RaidMap map = resolveMap(src, mapId);
        if (map == null) return 0;
        ServerLevel raid = shiftableRaidOrFail(src, map);
        if (raid == null) return 0;

        // Checked against the biome source first, so a biome that never
        // generates in this raid fails fast instead of running the whole search.
        boolean possible = raid.getChunkSource().getGenerator().getBiomeSource()
                .possibleBiomes().stream().anyMatch(wanted);
        if (!possible) {
            src.sendFailure(Component.literal(wanted.asPrintable()
                    + " does not generate in the " + map.displayName()
                    + " raid at all, at any distance."));
            return 0;
        }

        // reach is the search radius, so the box side is reach * 2. For example, reach 1500 is
        // reported as a 3000-block box.
        int reach = com.renrito.exfilcraft.raid.RaidManager.outerBoxReach(map);
        // The search starts at the map origin at y 64.
        BlockPos from = new BlockPos(map.originX(), 64, map.originZ());
        src.sendSystemMessage(Component.literal("Searching the " + (reach * 2) + "-block "
                + map.displayName() + " box for " + wanted.asPrintable() + "..."));

        // 3D search, so biomes below the surface are found too.
        Pair<BlockPos, Holder<Biome>> hit =
                raid.findClosestBiome3d(wanted, from, reach, SAMPLE_H, SAMPLE_V);
        // Sampling every 32 blocks across and 64 up or down can miss patches smaller than the
        // steps. Null means no sample matched.
        if (hit == null) {
            src.sendFailure(Component.literal("No " + wanted.asPrintable()
                    + " anywhere in the " + (reach * 2) + "-block " + map.displayName()
                    + " box, so no window can reach it. Raise raidOuterBoxSize to widen the box, or pick a different biome."));
            return 0;
        }
        BlockPos at = hit.getFirst();
        // Only x and z are kept, because the origin is horizontal.
        return force(src, map, raid, at.getX(), at.getZ(), hit.getSecond().getRegisteredName());
    }

    /** Force the next window onto a hand-picked spot. */
    private static int shiftToPos(CommandSourceStack src, int x, int z, String mapId) {
        RaidMap map = resolveMap(src, mapId);
        if (map == null) return 0;
        ServerLevel raid = shiftableRaidOrFail(src, map);
        if (raid == null) return 0;
        return force(src, map, raid, x, z, null);
    }

    /** Force the origin, end the current window, then report where the next window will sit. */
    private static int force(CommandSourceStack src, RaidMap map, ServerLevel raid,
                             int x, int z, String biomeLabel) {
        // Returns the origin actually used as {x, z}, which may differ from the requested spot.
        int[] origin = com.renrito.exfilcraft.raid.RaidManager.setForcedOrigin(map, x, z);
        // The phase is read before ending the window so a refusal can say why.
        RaidPhase phase = RaidData.get(raid).phase();
        // Negative means refused. Otherwise it is the number of players extracted.
        int sent = com.renrito.exfilcraft.raid.RaidManager.forceEndRaid(src.getServer(), raid);
        if (sent < 0) {
            // Refused: drop the forced origin again.
            com.renrito.exfilcraft.raid.RaidManager.clearForcedOrigin(map);
            // Any refusal outside WARMUP is reported as resetting.
            src.sendFailure(Component.literal(
                    phase == RaidPhase.WARMUP
                            ? "That raid is still building its world. Wait for it to open, then run this again."
                            : "That raid is already resetting. Wait for it to reopen, then run this again."));
            return 0;
        }

        // Straight-line distance from the map origin. For example, (300, 400) from (0, 0) gives
        // 500.
        int moved = (int) Math.round(Math.hypot(origin[0] - map.originX(), origin[1] - map.originZ()));
        // Largest axis offset of the requested spot from the origin used. It is compared against
        // half the map size.
        int offCentre = Math.max(Math.abs(x - origin[0]), Math.abs(z - origin[1]));
        // Integer halving, so an odd mapSize is reported one block smaller as half * 2.
        int half = map.mapSize() / 2;
        String where = biomeLabel == null ? "" : ", on " + biomeLabel;
        String offNote = offCentre == 0 ? ""
                : " (" + offCentre + " blocks off centre, "
                + (offCentre <= half
                        ? "still inside the " + (half * 2) + "-block play area"
                        : "OUTSIDE the " + (half * 2) + "-block play area") + ")";
        src.sendSuccess(() -> Component.literal(
                "Next " + map.displayName() + " window opens at ("
                        + origin[0] + ", " + origin[1] + "), " + moved
                        + " blocks from the box centre" + where + offNote + ". Window force-ended: "
                        + sent + " player" + (sent == 1 ? "" : "s") + " extracted."), true);
        return 1;
    }

    /**
     * The named map, else the map of the raid the player is standing in, else the
     * overworld map.
     */
    private static RaidMap resolveMap(CommandSourceStack src, String mapId) {
        // An explicit id wins. An unknown id sends a failure and returns null without falling
        // back.
        if (mapId != null) {
            var named = com.renrito.exfilcraft.raid.RaidMapRegistry.get(mapId);
            if (named.isEmpty()) {
                src.sendFailure(Component.literal("Unknown raid map '" + mapId + "'."));
            }
            return named.orElse(null);
        }
        // If the player's raid level has no map, resolution falls through to the overworld map.
        if (src.getEntity() instanceof ServerPlayer p
                && p.level() instanceof ServerLevel lvl
                && ModDimensions.isRaidLevel(lvl.dimension())) {
            RaidMap here = com.renrito.exfilcraft.raid.RaidManager.mapForLevelPublic(lvl);
            if (here != null) return here;
        }
        var fallback = com.renrito.exfilcraft.raid.RaidMapRegistry.get("overworld");
        if (fallback.isEmpty()) {
            src.sendFailure(Component.literal("No raid map to shift. Name one: /exfilcraft shiftto ... <map>"));
        }
        return fallback.orElse(null);
    }

    /** The loaded raid of a map that actually shifts, else a message and null. */
    private static ServerLevel shiftableRaidOrFail(CommandSourceStack src, RaidMap map) {
        // The Deep Dark snaps to cells of its pregen grid, so it has no free origin.
        if (map.dimensionTypeKey().equals(com.renrito.exfilcraft.registry.ModDimensions.RAID_DEEPDARK_TYPE)) {
            src.sendFailure(Component.literal(
                    "The Deep Dark takes a cell of its pregen-baked city grid, not a free origin, so it cannot be shifted onto a named spot."));
            return null;
        }
        // Checked after the Deep Dark so that map gets its own message.
        if (!com.renrito.exfilcraft.raid.RaidManager.isShiftableMap(map)) {
            src.sendFailure(Component.literal("The " + map.displayName() + " reseeds in place instead of shifting its region, so there is no origin to force."));
            return null;
        }
        // With newSeedPerReset off no window shifts, so a forced origin would
        // never be used.
        if (!ExfilCraftConfig.NEW_SEED_PER_RESET.get()) {
            src.sendFailure(Component.literal("newSeedPerReset is off in the config, so no window ever shifts and the forced origin would never be used. Turn it on and restart."));
            return null;
        }
        // Checked last, so config and map refusals are reported even when the level is unloaded.
        ServerLevel raid = src.getServer().getLevel(ModDimensions.raidLevelKey(map.id()));
        // Null is returned after the failure message.
        if (raid == null) {
            src.sendFailure(Component.literal("Raid '" + map.id() + "' isn't loaded."));
        }
        return raid;
    }
}
