package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionSeasonData;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.faction.FactionSeasonProgress;
import com.renrito.exfilcraft.faction.SeasonRewardData;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Testing commands for the season objectives: force-complete one objective —
 * or every one — for the caller's faction, or reset the season progress.
 *
 * <pre>
 * /exfilcraft season complete [objective]  complete one objective, or all of them, for your faction
 * /exfilcraft season reset                 wipe season progress and your claims
 * </pre>
 *
 * Completion routes through {@link FactionSeasonData#add} with the objective's
 * target for every row. Gated to the gamemaster permission.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SeasonObjectiveCommand {
  private SeasonObjectiveCommand() {
  }

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    // Bare "complete" fills every objective; "complete <objective>" fills one.
    var complete = Commands.literal("complete")
        .executes(ctx -> complete(ctx.getSource(), null));
    // Each objective gets its own literal. The loop variable is captured per iteration, so each
    // subcommand completes its own objective.
    for (var objective : FactionSeasonObjective.values()) {
      complete = complete.then(Commands.literal(objective.id())
          .executes(ctx -> complete(ctx.getSource(), objective)));
    }

    event.getDispatcher().register(
        Commands.literal("exfilcraft")
            .then(Commands.literal("season")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(complete)
                .then(Commands.literal("reset")
                    .executes(ctx -> reset(ctx.getSource())))));
  }

  private static int complete(CommandSourceStack source,
      FactionSeasonObjective only) throws CommandSyntaxException {
    // Throws a command error when the source is not a player, and the command fails.
    ServerPlayer player = source.getPlayerOrException();
    MinecraftServer server = source.getServer();
    Faction f = Faction.byId(ModAttachments.get(player).faction);
    if (f == null) {
      source.sendFailure(Component.literal("You are not in a faction."));
      return 0;
    }
    var data = FactionSeasonData.get(server);
    StringBuilder done = new StringBuilder();
    for (var o : FactionSeasonObjective.values()) {
      // A null objective means every objective is filled.
      if (only != null && o != only) continue;
      // Capture completion BEFORE the fill so the announcement fires only on the
      // incomplete -> complete edge — a re-run of the command must not re-announce.
      boolean was = data.isObjectiveComplete(f, o);
      for (var row : o.rows())
        data.add(f, o, row.key(), o.target());
      if (!was && data.isObjectiveComplete(f, o))
        FactionSeasonProgress.announce(server, f, o);
      // A separator goes before every name except the first.
      if (!done.isEmpty()) done.append(", ");
      done.append(o.displayName());
    }
    // Push the updated faction shop data to the caller.
    ServerPayloadHandlers.sendFactionShopData(player);
    // The lambda needs an effectively final value, and this also fixes the message text at this
    // point.
    String filled = done.toString();
    source.sendSuccess(() -> Component.literal("Completed " + filled + " for the "
        + f.displayName() + ". Claim at the Faction Officer."), false);
    return 1;
  }

  private static int reset(CommandSourceStack source) throws CommandSyntaxException {
    ServerPlayer player = source.getPlayerOrException();
    Faction f = Faction.byId(ModAttachments.get(player).faction);
    if (f == null) {
      source.sendFailure(Component.literal("You are not in a faction."));
      return 0;
    }
    // Clear the faction's progress AND the caller's claim record together, so the
    // whole season flow can be run again.
    FactionSeasonData.get(source.getServer()).debugReset(f, player.getUUID());
    // Only the caller's claim record is cleared. Other faction members keep theirs.
    SeasonRewardData.get(source.getServer()).clear(player.getUUID());
    ServerPayloadHandlers.sendFactionShopData(player);
    source.sendSuccess(() -> Component.literal("Season progress and your claims cleared for the "
        + f.displayName() + "."), false);
    return 1;
  }
}
