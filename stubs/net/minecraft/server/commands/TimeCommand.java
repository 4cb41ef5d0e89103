// Stand-in for Minecraft's class TimeCommand: /time set, add and query on the overworld's clock.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class TimeCommand {
    private TimeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("time").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(c -> setTime(c.getSource(), 1000)))
                        .then(Commands.literal("noon").executes(c -> setTime(c.getSource(), 6000)))
                        .then(Commands.literal("night").executes(c -> setTime(c.getSource(), 13000)))
                        .then(Commands.literal("midnight").executes(c -> setTime(c.getSource(), 18000)))
                        .then(Commands.argument("time", TimeArgument.time())
                                .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time")))))
                .then(Commands.literal("add")
                        .then(Commands.argument("time", TimeArgument.time())
                                .executes(c -> addTime(c.getSource(), IntegerArgumentType.getInteger(c, "time")))))
                .then(Commands.literal("query")
                        .then(Commands.literal("daytime").executes(c -> {
                            int time = dayTime(c.getSource());
                            c.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.time.query",
                                    "The time is %s", time), false);
                            return time;
                        }))));
    }

    // The time of day on the overworld's clock (the levels made on its data share it).
    private static int dayTime(CommandSourceStack source) {
        return (int) (source.getServer().overworld().getDayTime() % 24000L);
    }

    private static int setTime(CommandSourceStack source, int time) {
        source.getServer().overworld().setDayTime(time);
        source.sendSuccess(() -> Component.translatableWithFallback("commands.time.set", "Set the time to %s", time), true);
        return dayTime(source);
    }

    private static int addTime(CommandSourceStack source, int time) {
        ServerLevel overworld = source.getServer().overworld();
        overworld.setDayTime(overworld.getDayTime() + time);
        int now = dayTime(source);
        source.sendSuccess(() -> Component.translatableWithFallback("commands.time.set", "Set the time to %s", now), true);
        return now;
    }
}
