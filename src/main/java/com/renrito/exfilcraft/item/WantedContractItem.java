/*
 * Builds the tooltip for a bounty contract item; nothing is stored on the item beyond what
 * WantedContract.infoOf reads from the stack. On each hover it takes the named target from the
 * stack, looks up that target's client-side state in ClientWantedState, and picks its lines from
 * that state. The checks run in a fixed order: no target, no state yet, settled, then head loose
 * or still hunted. A closing hint about raid-map tracking follows, chosen by level.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.client.ClientWantedState;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A bounty contract naming one target.
 *
 * <p>The tooltip reads the target's live state off {@link ClientWantedState}
 * and shows one of three things: a target still worth killing, a head that
 * is loose and worth handing in, or a settled contract that is spent.
 * Nothing about the item itself changes; the tooltip does all the work.
 */
public class WantedContractItem extends Item {

    public WantedContractItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay disp,
                                Consumer<Component> adder, TooltipFlag flag) {
        // A null result means the stack names no target, so only the generic hint is shown and no
        // state lookup is done.
        var info = WantedContract.infoOf(stack);
        if (info == null) {
            adder.accept(Component.literal("Names nobody. Buy one from the Plot Trader.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The lookup is keyed by the target from the stack, so two contracts naming the same
        // target show the same live numbers.
        var live = ClientWantedState.get(info.target());

        // No client state for this target yet: the name is shown with a waiting line, and the
        // level-based lines are skipped.
        if (live == null) {
            adder.accept(Component.literal("Target: " + info.targetName()).withStyle(ChatFormatting.RED));
            adder.accept(Component.literal("Checking with the trader...").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Any level of zero or below counts as settled and returns early, so every branch below
        // sees a level of at least 1.
        if (live.level() <= 0) {
            adder.accept(Component.literal("Target: " + info.targetName()).withStyle(ChatFormatting.GRAY));
            adder.accept(Component.literal("Settled. This contract is spent.").withStyle(ChatFormatting.DARK_GRAY));
            adder.accept(Component.literal("If they are Wanted again, buy a fresh one.")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // A loose head replaces the level and location lines; the reward is still shown, now as a
        // payout for turning the head in.
        if (live.headLoose()) {
            adder.accept(Component.literal(info.targetName() + " has been killed").withStyle(ChatFormatting.GRAY));
            // Plural only when the reward is not exactly 1, so 1 gives "emerald" and 0 or 5 give
            // "emeralds".
            adder.accept(Component.literal("Their head is loose, worth "
                    + live.reward() + " emerald" + (live.reward() == 1 ? "" : "s") + " to whoever turns it in")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            adder.accept(Component.literal("Target: " + info.targetName() + "  (Wanted " + live.level() + ")")
                    .withStyle(ChatFormatting.RED));
            adder.accept(Component.literal("Head pays " + live.reward() + " emerald"
                    + (live.reward() == 1 ? "" : "s")).withStyle(ChatFormatting.GREEN));
            // An empty location means the target cannot be placed, shown instead of a location.
            if (live.location().isEmpty()) {
                adder.accept(Component.literal("Cannot be located").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                adder.accept(Component.literal("Online in the " + live.location())
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        // Exact tracking is checked before the level threshold, so it takes precedence whenever
        // WantedManager reports it for this level.
        if (WantedManager.tracksExactly(live.level())) {
            // the refresh interval comes from the server rules
            int seconds = ServerRules.i(ServerRules.Rule.WANTED_TRACK_REFRESH_SECONDS_6);
            adder.accept(Component.literal(
                    "Your raid map shows their face at their exact position, moved every "
                    + seconds + " seconds.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else if (live.level() >= 3) {
            // Reached for level 3 or higher when the level is not tracked exactly.
            adder.accept(Component.literal("Your raid map rings the head's last known area.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else {
            // Reached only for levels below 3, since levels of zero or below already returned.
            adder.accept(Component.literal(
                    "Too cold to track. Level 3 puts a circle on your raid map.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
