/*
 * Lets any player start their own rebirth in two steps. The base command describes what a rebirth
 * wipes and shows the current score from Rebirth.preview. The confirm literal calls
 * Rebirth.perform and reports its Outcome. Both steps reject sources that are not players with the
 * same message and return 0. The wipe and any Sigil award happen only inside perform, and the
 * Outcome's performed flag decides between a failure that reset nothing and one of two success
 * messages.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.rebirth.Rebirth;
import com.renrito.exfilcraft.rebirth.RebirthScoring;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft resetme} — a self-service, player-initiated rebirth. The base
 * command shows a preview, and {@code confirm} performs it.
 *
 * <p>Whether the run is enough to rebirth, and how many Sigils it earns, is decided
 * by {@link RebirthScoring}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ResetMeCommand {

    private ResetMeCommand() { }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("resetme")
                        // No permission gate — any player may reset themselves.
                        .executes(ctx -> preview(ctx.getSource()))
                        .then(Commands.literal("confirm")
                                .executes(ctx -> doReset(ctx.getSource())))));
    }

    private static int preview(CommandSourceStack src) {
        ServerPlayer player;
        try {
            player = src.getPlayerOrException();
        } catch (Exception ex) {
            src.sendFailure(Component.literal("Only a player can reset their own character."));
            return 0;
        }

        // The Result supplies the fields used below: whether rewards are enabled, eligibility,
        // score, minimum score, Sigil count and rank.
        RebirthScoring.Result r = Rebirth.preview(player);

        src.sendSuccess(() -> Component.literal("Rebirth wipes YOUR character to a fresh start: "
                        + "XP, inventory, ender chest, and safe pockets cleared, "
                        + "faction and cape removed, and quest progress wiped. You "
                        + "keep your home plot, cleared back to its starting size, "
                        + "and give up any extra plots you bought. Your Rebirth "
                        + "Sigils are kept.")
                .withStyle(ChatFormatting.GRAY), false);

        // Enabled is checked before eligibility, so when rewards are off, no score or eligibility
        // is shown at all.
        if (!r.enabled()) {
            // Rewards are switched off: resetting grants no Sigils.
            src.sendSuccess(() -> Component.literal("Rebirth rewards are currently disabled; resetting "
                            + "grants no Sigils.")
                    .withStyle(ChatFormatting.GRAY), false);
        } else if (r.eligible()) {
            // The "s" is dropped only when exactly one Sigil would be earned.
            src.sendSuccess(() -> Component.literal(String.format(
                                    "This run scored %.1f", r.score()))
                            .withStyle(ChatFormatting.AQUA)
                            .append(Component.literal(String.format(
                                            " — you'd earn %d Rebirth Sigil%s (%s).",
                                            r.sigils(), r.sigils() == 1 ? "" : "s", r.rank()))
                                    .withStyle(ChatFormatting.LIGHT_PURPLE)),
                    false);
        } else {
            // The shortfall is clamped at zero so it never shows as negative. A score of 32.4
            // against a minimum of 50.0 reads 17.6 more, and 55 against 50 reads 0.0.
            double need = Math.max(0, r.minScore() - r.score());
            src.sendSuccess(() -> Component.literal(String.format(
                            "This run scored %.1f — you need %.1f to rebirth (%.1f more). "
                                    + "Keep raiding.", r.score(), r.minScore(), need))
                    .withStyle(ChatFormatting.YELLOW), false);
        }

        // This confirm hint is sent whichever branch ran above.
        src.sendSuccess(() -> Component.literal("Run '/exfilcraft resetme confirm' to rebirth.")
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int doReset(CommandSourceStack src) {
        ServerPlayer player;
        try {
            player = src.getPlayerOrException();
        } catch (Exception ex) {
            src.sendFailure(Component.literal("Only a player can reset their own character."));
            return 0;
        }

        // perform decides whether to reset and returns the result it used, the Sigils earned and
        // the new total held.
        Rebirth.Outcome outcome = Rebirth.perform(player);
        if (!outcome.performed()) {
            // Below the gate — tell them how far off they were; nothing was reset.
            RebirthScoring.Result r = outcome.result();
            // The shortfall uses the same zero-clamped calculation as the preview.
            double need = Math.max(0, r.minScore() - r.score());
            src.sendFailure(Component.literal(String.format(
                            "Not enough this run to rebirth yet — scored %.1f, need %.1f "
                                    + "(%.1f more). Keep raiding.",
                    r.score(), r.minScore(), need)));
            return 0;
        }

        int earned = outcome.earned();
        // A reset that went ahead but earned no Sigils gets the plain summary of what was wiped,
        // not the Sigil message.
        if (earned > 0) {
            src.sendSuccess(() -> Component.literal(String.format(
                            "Reborn! Earned %d Rebirth Sigil%s (%s). You now hold %d.",
                            earned, earned == 1 ? "" : "s", outcome.result().rank(),
                            outcome.totalSigils()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        } else {
            src.sendSuccess(() -> Component.literal("Character reset: XP, inventory, ender chest, and "
                            + "safe pockets cleared, faction and cape removed, and quest "
                            + "progress wiped. Your home plot is cleared back to its "
                            + "starting size. The free starter kit is available again at "
                            + "the Plot Trader.")
                    , false);
        }
        // This is logged for every reset that went ahead, including ones with zero Sigils. The
        // score is formatted beforehand because the {} placeholders insert values without applying
        // a number format.
        ExfilCraft.LOGGER.info(
                "resetme: rebirthed {} — score {}, earned {} sigils (held now {})",
                player.getGameProfile().name(),
                String.format("%.1f", outcome.result().score()),
                earned, outcome.totalSigils());
        return 1;
    }
}
