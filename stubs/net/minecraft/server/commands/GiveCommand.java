// Stand-in for Minecraft's class GiveCommand: /give puts stacks of an item into players' inventories; what does not
// fit is dropped at their feet for them alone to pick up at once.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Collection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class GiveCommand {
    private GiveCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ItemArgument.item(context))
                                .executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"),
                                        EntityArgument.getPlayers(c, "targets"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"),
                                                EntityArgument.getPlayers(c, "targets"),
                                                IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) {
        int max = item.createItemStack(1, false).getMaxStackSize();
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; left -= max) {
                ItemStack stack = item.createItemStack(Math.min(max, left), false);
                player.getInventory().add(stack);
                if (!stack.isEmpty()) {
                    ItemEntity dropped = player.drop(stack, false);
                    if (dropped != null) {
                        dropped.setNoPickUpDelay();
                        dropped.setTarget(player.getUUID());
                    }
                }
            }
        }
        Component what = item.createItemStack(count, false).getDisplayName();
        source.sendSuccess(() -> targets.size() == 1
                ? Component.translatableWithFallback("commands.give.success.single", "Gave %s %s to %s", count, what,
                        targets.iterator().next().getDisplayName())
                : Component.translatableWithFallback("commands.give.success.multiple", "Gave %s %s to %s players", count,
                        what, targets.size()), true);
        return targets.size();
    }
}
