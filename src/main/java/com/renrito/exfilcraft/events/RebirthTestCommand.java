/*
 * Gives operators a debug command that fills the calling player's post-reset run metrics with
 * random values from a low, mid or high tier, or clears them, and then reports how that run
 * scores. Each command literal passes a level string to run. For the three tiers, run chooses a
 * tier number and overwrites every post-reset field with a random value from that tier's inclusive
 * range, drawn through r. It then passes the same PlayerMetricsData object to
 * RebirthScoring.evaluate and builds the chat verdict from the result. Clearing also goes through
 * evaluate, so it reports on the emptied metrics.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.rebirth.RebirthScoring;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class RebirthTestCommand {
    private RebirthTestCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare command runs the mid tier. Because the gamemaster requirement sits on the
        // rebirthtest node, it gates all four child literals as well.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("rebirthtest")
                        .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(ctx -> run(ctx.getSource(), "mid"))
                        .then(Commands.literal("low").executes(ctx -> run(ctx.getSource(), "low")))
                        .then(Commands.literal("mid").executes(ctx -> run(ctx.getSource(), "mid")))
                        .then(Commands.literal("high").executes(ctx -> run(ctx.getSource(), "high")))
                        .then(Commands.literal("clear").executes(ctx -> run(ctx.getSource(), "clear")))));
    }

    private static int run(CommandSourceStack src, String level) {
        ServerPlayer player;
        try {
            // For console or command-block sources this call throws, and the catch turns that into
            // a plain failure message with a return value of 0.
            player = src.getPlayerOrException();
        } catch (Exception ex) {
            src.sendFailure(Component.literal("Only a player can run this."));
            return 0;
        }
        PlayerMetricsData m = ModAttachments.getMetrics(player);
        RandomSource rnd = player.getRandom();

        // Clearing skips all the randomisation, but it still reaches the evaluate call below.
        if (level.equals("clear")) {
            m.resetPostReset();
        } else {
            // Any level other than "low" or "high" becomes tier 1, so the only other string the
            // command passes, "mid", is handled by the defaults.
            int scale = switch (level) {
                case "low" -> 0;
                case "high" -> 2;
                default -> 1;
            };
            // Each field is assigned outright rather than added to, so nothing from an earlier run
            // survives. For example, mid puts postResetXp somewhere in 3000 to 15000.
            m.postResetXp = switch (scale) {
                case 0 -> r(rnd, 0, 800);
                case 2 -> r(rnd, 20000, 80000);
                default -> r(rnd, 3000, 15000);
            };
            m.postResetFactionContrib = switch (scale) {
                case 0 -> r(rnd, 0, 60);
                case 2 -> r(rnd, 3000, 12000);
                default -> r(rnd, 300, 2500);
            };
            m.postResetQuestsCompleted = switch (scale) {
                case 0 -> r(rnd, 0, 1);
                case 2 -> r(rnd, 20, 50);
                default -> r(rnd, 3, 15);
            };
            m.postResetAtlasChunks = switch (scale) {
                case 0 -> r(rnd, 0, 80);
                case 2 -> r(rnd, 2000, 6000);
                default -> r(rnd, 300, 1500);
            };
            // The loop writes indices 0 to 2 of both arrays, and each slot gets its own roll.
            for (int i = 0; i < 3; i++) {
                m.postResetCratesOpened[i] = switch (scale) {
                    case 0 -> r(rnd, 0, 1);
                    case 2 -> r(rnd, 10, 40);
                    default -> r(rnd, 1, 8);
                };
                m.postResetBunkers[i] = switch (scale) {
                    // The low tier always leaves bunkers at zero.
                    case 0 -> 0;
                    case 2 -> r(rnd, 5, 15);
                    default -> r(rnd, 0, 4);
                };
            }
            // The map is emptied first so kills from an earlier roll cannot carry over. On the low
            // tier it stays empty.
            m.postResetBossKills.clear();
            if (scale >= 1) {
                // On mid, nextInt(2) gives 0 or 1 for each of the first two bosses, and the third
                // boss is never added. On high the ranges are 1 to 3, 1 to 3 and 1 to 4. Zero
                // counts are left out of the map, not stored as zero.
                long ed = scale == 2 ? r(rnd, 1, 3) : rnd.nextInt(2);
                long mo = scale == 2 ? r(rnd, 1, 3) : rnd.nextInt(2);
                long wi = scale == 2 ? r(rnd, 1, 4) : 0;
                if (ed > 0) m.postResetBossKills.put("ender_dragon", ed);
                if (mo > 0) m.postResetBossKills.put("mother", mo);
                if (wi > 0) m.postResetBossKills.put(RebirthScoring.BOSS_SKY_WITHER, wi);
            }
            m.postResetEnragedGolemsKilled = switch (scale) {
                case 0 -> 0;
                case 2 -> r(rnd, 10, 30);
                default -> r(rnd, 0, 5);
            };
            m.postResetIronGolemsFreed = switch (scale) {
                case 0 -> 0;
                case 2 -> r(rnd, 10, 30);
                default -> r(rnd, 0, 8);
            };
            m.postResetVillagesDefended = switch (scale) {
                case 0 -> 0;
                case 2 -> r(rnd, 5, 15);
                default -> r(rnd, 0, 4);
            };
            m.postResetPlayersKilled = switch (scale) {
                case 0 -> 0;
                case 2 -> r(rnd, 10, 30);
                default -> r(rnd, 0, 6);
            };
            m.postResetMobKills.clear();
            // The budget is a total kill count that gets split across the mob types below.
            long mobBudget = switch (scale) {
                case 0 -> r(rnd, 1, 12);
                case 2 -> r(rnd, 400, 1500);
                default -> r(rnd, 20, 120);
            };
            String[] types = {"minecraft:zombie", "minecraft:skeleton", "minecraft:spider",
                    "minecraft:creeper", "minecraft:pillager", "minecraft:wither"};
            // buckets runs from 1 to 6 and uses the first that many entries of types. Each entry
            // gets mobBudget / buckets, rounded down but at least 1, so the total can differ from
            // the budget. A budget of 100 over 3 buckets gives 33 each, 99 in total. A budget of 2
            // over 5 buckets gives 1 each, 5 in total.
            int buckets = 1 + rnd.nextInt(types.length);
            for (int i = 0; i < buckets; i++) {
                m.postResetMobKills.merge(types[i], Math.max(1, mobBudget / buckets), Long::sum);
            }
        }

        // The score is computed from the values that were just written.
        RebirthScoring.Result rr = RebirthScoring.evaluate(m);
        // A clear reports no score. Otherwise the verdict shows the score to one decimal, followed
        // by either the Sigil count and rank or the minimum score needed.
        String verdict = level.equals("clear")
                ? "cleared run stats"
                : String.format("set %s run stats — score %.1f, %s", level, rr.score(),
                rr.eligible() ? rr.sigils() + " Sigil(s) (" + rr.rank() + ")"
                        : String.format("below gate (need %.1f)", rr.minScore()));
        src.sendSuccess(() -> Component.literal("Rebirth test: " + verdict
                + ". Open the Plot Trader -> Rebirth to preview.").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /** Inclusive random long in [min, max]. */
    private static long r(RandomSource rnd, int min, int max) {
        // If the range has one value or is inverted, min is returned; this also keeps nextInt from
        // getting a bound of zero or less. r(rnd, 0, 1) becomes nextInt(2), giving 0 or 1.
        if (max <= min) return min;
        return min + rnd.nextInt(max - min + 1);
    }
}
