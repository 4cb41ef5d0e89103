/*
 * Registers the /exfilcraft stats command and prints a player's counters as "label: lifetime /
 * since reset" lines. The bare form needs a player as the command source. The form with a player
 * argument is open only to sources with gamemaster permission. print reads two attachments,
 * metrics and home data. It sends the fixed rows, then the per-tier rows, then the mob kills
 * sorted by lifetime count.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft stats [player]} — prints lifetime and post-reset
 * metrics for the given player (or the caller, if no argument). Gated
 * behind GameMaster permission level for the other-player form;
 * self-stats are unprivileged.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class StatsCommand {

    private StatsCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The no-argument executes and the player argument node are siblings under "stats", so the
        // requires check gates only the argument form.
        event.getDispatcher().register(
                Commands.literal("exfilcraft")
                        .then(Commands.literal("stats")
                                .executes(ctx -> {
                                    ServerPlayer self;
                                    // getPlayerOrException throws when the source is not a player,
                                    // such as the console. The catch turns that into a failure
                                    // message and a result of 0 instead of a thrown error.
                                    try {
                                        self = ctx.getSource().getPlayerOrException();
                                    } catch (Exception ex) {
                                        ctx.getSource().sendFailure(Component.literal(
                                                "Console must name a player: /exfilcraft stats <player>"));
                                        return 0;
                                    }
                                    return print(ctx.getSource(), self);
                                })
                                .then(Commands.argument("player", EntityArgument.player())
                                        .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                                        .executes(ctx -> print(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"))))));
    }

    /**
     * Every line is sent only to the source, with the broadcast flag false, and the command
     * returns 1 once all lines are out.
     */
    private static int print(CommandSourceStack src, ServerPlayer target) {
        PlayerMetricsData m = ModAttachments.getMetrics(target);
        PlayerHomeData home = ModAttachments.get(target);
        src.sendSuccess(() -> Component.literal(
                "=== Stats for " + target.getGameProfile().name() + " (lifetime / since reset) ===")
                .withStyle(ChatFormatting.GOLD), false);

        // Lifetime XP comes from the home data, while its since-reset value and every other row
        // come from the metrics data.
        line(src, "XP gained",             home.lifetimeXp,       m.postResetXp);
        line(src, "Faction contribution",  m.lifetimeFactionContrib, m.postResetFactionContrib);
        line(src, "Players killed",        m.lifetimePlayersKilled,  m.postResetPlayersKilled);
        line(src, "Ender dragons defeated",m.lifetimeDragonsKilled,  m.postResetDragonsKilled);
        line(src, "Enraged golems defeated",m.lifetimeEnragedGolemsKilled, m.postResetEnragedGolemsKilled);
        line(src, "Iron golems freed",     m.lifetimeIronGolemsFreed, m.postResetIronGolemsFreed);
        line(src, "Villages defended",     m.lifetimeVillagesDefended, m.postResetVillagesDefended);
        line(src, "Atlas chunks imprinted", m.lifetimeAtlasChunks, m.postResetAtlasChunks);
        line(src, "Raid chunks explored",  m.lifetimeChunksExplored, m.postResetChunksExplored);

        // Tiers are indexed 0 to 2 and shown as T1 to T3. Each crate and bunker array must hold at
        // least three entries, or this loop throws ArrayIndexOutOfBoundsException.
        for (int t = 0; t < 3; t++) {
            line(src, "Crates opened (T" + (t + 1) + ")", m.lifetimeCratesOpened[t], m.postResetCratesOpened[t]);
        }
        for (int t = 0; t < 3; t++) {
            line(src, "Bunkers defeated (T" + (t + 1) + ")", m.lifetimeBunkers[t], m.postResetBunkers[t]);
        }

        // The section is keyed on lifetime kills, so a type that appears only in postResetMobKills
        // is never shown. For example, lifetime kills {zombie=12, skeleton=40} list skeleton
        // first, and zombie shows "12 / 0" if it has no since-reset entry.
        if (m.lifetimeMobKills.isEmpty()) {
            src.sendSuccess(() -> Component.literal("Mob kills: none yet")
                    .withStyle(ChatFormatting.GRAY), false);
        } else {
            src.sendSuccess(() -> Component.literal("Mob kills (by type):")
                    .withStyle(ChatFormatting.AQUA), false);
            // Sort descending by lifetime for readability.
            m.lifetimeMobKills.entrySet().stream()
                    .sorted(Comparator.<Map.Entry<String, Long>>comparingLong(Map.Entry::getValue).reversed())
                    .forEach(e -> line(src, "  " + e.getKey(), e.getValue(),
                            m.postResetMobKills.getOrDefault(e.getKey(), 0L)));
        }
        return 1;
    }

    /**
     * The component is built inside the supplier the source asks for. For example, label "Players
     * killed" with 5 and 2 gives "Players killed: 5 / 2", with the numbers in yellow.
     */
    private static void line(CommandSourceStack src, String label, long lifetime, long postReset) {
        src.sendSuccess(() -> Component.literal(label + ": ")
                .append(Component.literal(lifetime + " / " + postReset)
                        .withStyle(ChatFormatting.YELLOW)), false);
    }
}
