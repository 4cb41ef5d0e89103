/*
 * Registers an admin command that, when confirmed, records every bunker of the caller's raid level
 * as both cleared and defeated, then fires the center objective. The bare subcommand only prints a
 * description, so a stray run changes nothing. doClear first checks that the caller is a player in
 * a server level whose raid map has Overworld content. It then writes each bunker into that
 * level's RaidData and calls CenterObjective once at the end.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.CenterObjective;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin/testing helper: marks every bunker in your current Overworld raid
 * cleared and triggers the center event. Requires gamemaster permission.
 *
 *   /exfilcraft clearbunkers
 *   /exfilcraft clearbunkers confirm
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ClearBunkersCommand {

    private ClearBunkersCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The gamemaster requirement sits on the clearbunkers node, so the confirm child beneath
        // it is gated by the same check.
        event.getDispatcher().register(
                Commands.literal("exfilcraft")
                        .then(Commands.literal("clearbunkers")
                                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                                .executes(ctx -> {
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Marks every bunker in your current Overworld raid cleared and "
                                                    + "triggers the center event (reward chest + Mother). "
                                                    + "Run '/exfilcraft clearbunkers confirm'."), false);
                                    // Returns 1 without touching raid state; only the confirm
                                    // branch reaches doClear.
                                    return 1;
                                })
                                .then(Commands.literal("confirm").executes(ctx ->
                                        doClear(ctx.getSource()))))
        );
    }

    private static int doClear(CommandSourceStack src) {
        // getPlayer yields null for a console or command-block source, which fails here with 0
        // before any raid data is read.
        ServerPlayer player = src.getPlayer();
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            src.sendFailure(Component.literal("Run this as a player standing inside a raid."));
            return 0;
        }
        // A null map or one without Overworld content stops the command before anything is written
        // to RaidData.
        RaidMap map = RaidManager.mapForLevelPublic(level);
        if (map == null || !map.overworldContent()) {
            src.sendFailure(Component.literal("You must be inside the Overworld raid to clear its bunkers."));
            return 0;
        }
        RaidData data = RaidData.get(level);
        List<Bunker> bunkers = data.bunkers();
        int marked = 0;
        // Each bunker gets two records: a cleared key built from its center coordinates and a
        // defeated entry by list index. With three bunkers, for example, that is three center keys
        // plus indices 0, 1 and 2.
        for (int i = 0; i < bunkers.size(); i++) {
            Bunker b = bunkers.get(i);
            data.addClearedBunker(RaidData.bunkerKey(b.centerX(), b.centerZ()));
            data.addDefeatedBunker(i);
            marked++;
        }
        // marked always equals the bunker count, so this branch is taken only for an empty list,
        // and then the center event is not fired.
        if (marked == 0) {
            src.sendFailure(Component.literal("This raid has no bunkers to clear."));
            return 0;
        }
        // Fire the center event.
        CenterObjective.onAllBossesDefeated(level, data, true);
        // The counter is copied into a final local because the message lambda below cannot capture
        // a variable that was reassigned in the loop.
        final int n = marked;
        // Passing true also echoes the success message to other operators.
        src.sendSuccess(() -> Component.literal(
                "Marked " + n + " bunker(s) cleared; center event triggered."), true);
        ExfilCraft.LOGGER.info("clearbunkers: {} bunkers marked cleared by {} in {}",
                n, player.getName().getString(), level.dimension().identifier());
        return 1;
    }
}
