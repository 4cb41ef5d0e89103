// Stand-in for Minecraft's class ExperienceCommand: /experience (and /xp) add a player's points or levels through the
// player's own experience calls, and set them outright.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ExperienceCommand {
    private static final SimpleCommandExceptionType ERROR_SET_POINTS_INVALID = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.experience.set.points.invalid",
                    "Cannot set experience points above the maximum points for the player's current level"));

    private ExperienceCommand() {
    }

    // The brigadier replacement has no redirects, so "xp" gets the same tree as "experience".
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(tree("experience"));
        dispatcher.register(tree("xp"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> tree(String name) {
        return Commands.literal(name).requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(verb("add", IntegerArgumentType.integer(), ExperienceCommand::add))
                .then(verb("set", IntegerArgumentType.integer(0), ExperienceCommand::set));
    }

    private interface Change {
        int apply(CommandSourceStack source, Collection<ServerPlayer> targets, int amount, boolean levels)
                throws CommandSyntaxException;
    }

    // "<verb> <targets> <amount> [points|levels]": points when no unit is named.
    private static LiteralArgumentBuilder<CommandSourceStack> verb(String verb, IntegerArgumentType amount, Change change) {
        return Commands.literal(verb).then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("amount", amount)
                        .executes(c -> run(c, change, false))
                        .then(Commands.literal("points").executes(c -> run(c, change, false)))
                        .then(Commands.literal("levels").executes(c -> run(c, change, true)))));
    }

    private static int run(CommandContext<CommandSourceStack> c, Change change, boolean levels)
            throws CommandSyntaxException {
        return change.apply(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                IntegerArgumentType.getInteger(c, "amount"), levels);
    }

    private static int add(CommandSourceStack source, Collection<ServerPlayer> targets, int amount, boolean levels) {
        for (ServerPlayer player : targets) {
            if (levels) player.giveExperienceLevels(amount);
            else player.giveExperiencePoints(amount);
        }
        report(source, targets, "add", levels, amount);
        return targets.size();
    }

    // Points are set within the current level, so they must stay below what the next level needs. Setting changes
    // the numbers only: no experience is gained or spent, so no experience event is posted.
    private static int set(CommandSourceStack source, Collection<ServerPlayer> targets, int amount, boolean levels)
            throws CommandSyntaxException {
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (levels) {
                player.experienceLevel = amount;
            } else if (amount < player.getXpNeededForNextLevel()) {
                player.experienceProgress = (float) amount / player.getXpNeededForNextLevel();
            } else {
                continue;
            }
            changed++;
        }
        if (changed == 0) throw ERROR_SET_POINTS_INVALID.create();
        report(source, targets, "set", levels, amount);
        return changed;
    }

    // The game's message: "Gave 5 experience levels to Alice", "Set 3 experience points on 2 players", ...
    private static void report(CommandSourceStack source, Collection<ServerPlayer> targets, String verb, boolean levels,
            int amount) {
        String unit = levels ? "levels" : "points";
        String key = "commands.experience." + verb + "." + unit + ".success.";
        String text = verb.equals("add") ? "Gave %s experience " + unit + " to %s" : "Set %s experience " + unit + " on %s";
        source.sendSuccess(() -> targets.size() == 1
                ? Component.translatableWithFallback(key + "single", text, amount, targets.iterator().next().getDisplayName())
                : Component.translatableWithFallback(key + "multiple", text + " players", amount, targets.size()), true);
    }
}
