package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /exfilcraft raidduration: reports the remaining time of a raid, or sets, adds to or subtracts from it.
 * Requires gamemaster permission. Without a map name it acts on the raid the caller is standing in; the
 * change itself goes through {@link com.renrito.exfilcraft.raid.RaidManager#setRemainingTicks}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidDurationCommand {

    private RaidDurationCommand() {}

    /** Minutes and seconds, e.g. 5:00. */
    private static final Pattern MM_SS = Pattern.compile("(\\d+):(\\d+)");

    /** The usage line shown with every failed invocation. */
    private static final String USAGE = "Usage: /exfilcraft raidduration [set|add|subtract] <m:ss> [map] \u2014 e.g. 'set 5:00' or 'add 0:30 nether'.";

    private enum Mode { SET, ADD, SUBTRACT }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A bare raidduration reports. Each mode word takes one greedy string that holds the time
        // and an optional map name.
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal("raidduration")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(ctx -> report(ctx.getSource()));
        for (Mode mode : Mode.values()) {
            node = node.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT))
                    .then(Commands.argument("time", StringArgumentType.greedyString())
                            .executes(ctx -> adjust(ctx.getSource(), mode,
                                    StringArgumentType.getString(ctx, "time")))));
        }
        event.getDispatcher().register(Commands.literal("exfilcraft").then(node));
    }

    private static int report(CommandSourceStack src) throws CommandSyntaxException {
        ServerLevel raid = callerRaid(src);
        if (raid == null) return 0;
        src.sendSuccess(() -> Component.literal(describe(raid)), false);
        return 1;
    }

    private static int adjust(CommandSourceStack src, Mode mode, String arg) throws CommandSyntaxException {
        // E.g. "0:30 nether" splits into two parts. Blank input becomes one empty part and fails
        // the m:ss check.
        String[] parts = arg.trim().split("\\s+");
        if (parts.length > 2) {
            src.sendFailure(Component.literal(USAGE));
            return 0;
        }
        Matcher m = MM_SS.matcher(parts[0]);
        if (!m.matches()) {
            src.sendFailure(Component.literal("'" + parts[0] + "' is not a m:ss time. " + USAGE));
            return 0;
        }
        // Digit runs too long for a long fail to parse; report that instead of throwing.
        long ticks;
        try {
            // E.g. "5:00" gives 300 s, which is 6000 ticks.
            ticks = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 20L;
        } catch (NumberFormatException e) {
            src.sendFailure(Component.literal("'" + parts[0] + "' is too long a time."));
            return 0;
        }

        // With a map name, adjust that raid; otherwise the one the caller is in.
        ServerLevel raid = parts.length == 2 ? namedRaid(src, parts[1]) : callerRaid(src);
        if (raid == null) return 0;

        int before = RaidManager.remainingTicks(raid);
        // before is widened to long, so add and subtract cannot wrap before the clamp.
        long wantLong = switch (mode) {
            case SET -> ticks;
            case ADD -> before + ticks;
            case SUBTRACT -> before - ticks;
        };
        // Clamp into int range before handing it to the manager.
        int want = Math.clamp(wantLong, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int now = RaidManager.setRemainingTicks(src.getServer(), raid, want);
        if (now < 0) {
            // A negative result means the raid isn't in its open window.
            src.sendFailure(Component.literal(mapName(raid) + " isn't in its open window right now \u2014 there's no countdown to change."));
            return 0;
        }

        // Any gap between the request and the count the manager applied is reported as a floor at
        // zero.
        String note = want == now ? "" : " (asked for below zero; floored at 0:00)";
        src.sendSuccess(() -> Component.literal(
                mapName(raid) + " raid: " + clock(before) + " -> " + clock(now) + " remaining" + note + "."), true);
        return 1;
    }

    /**
     * A non-player source such as the console gets a command error here. It can only use the
     * adjust form with a map name.
     */
    private static ServerLevel callerRaid(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        if (!ModDimensions.isRaidLevel(player.level().dimension())
                || !(player.level() instanceof ServerLevel raid)) {
            src.sendFailure(Component.literal("You're not in a raid. Name one instead: " + USAGE));
            return null;
        }
        return raid;
    }

    /** Resolves a map id to its raid level; fails if the map is unknown or its level isn't loaded. */
    private static ServerLevel namedRaid(CommandSourceStack src, String mapId) {
        MinecraftServer server = src.getServer();
        if (RaidMapRegistry.get(mapId).isEmpty()) {
            src.sendFailure(Component.literal("Unknown raid map '" + mapId + "'."));
            return null;
        }
        // The map id is registered, but its level may not be loaded.
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        if (raid == null) {
            src.sendFailure(Component.literal("Raid '" + mapId + "' isn't loaded."));
            return null;
        }
        return raid;
    }

    /**
     * The remaining and window times are shown in every phase. Only OPEN counts as a running
     * countdown.
     */
    private static String describe(ServerLevel raid) {
        RaidPhase phase = RaidData.get(raid).phase();
        String head = mapName(raid) + " raid: " + clock(RaidManager.remainingTicks(raid))
                + " of " + clock(RaidManager.windowTicks(raid));
        return phase == RaidPhase.OPEN
                ? head + " remaining."
                : head + " \u2014 phase is " + phase.name() + ", so there's no countdown running.";
    }

    private static String mapName(ServerLevel raid) {
        return RaidManager.mapForLevelPublic(raid).displayName();
    }

    /** m:ss. Negative ticks show as 0:00; seconds are zero-padded. */
    private static String clock(int ticks) {
        int secs = Math.max(0, ticks) / 20;
        return (secs / 60) + ":" + String.format("%02d", secs % 60);
    }

}
