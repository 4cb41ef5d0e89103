/*
 * Registers /exfilcraft illagers for gamemaster-level sources. When a player inside a raid map
 * runs it, the command counts every living illager in that player's level and puts each into
 * exactly one role. Roles come from entity tags and GolemEscort, checked in a fixed order. The
 * reply is a gold header plus six role lines, and the command's result is the total.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.GolemEscort;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Op command that counts the illagers alive in the caller's raid, by role. */
@EventBusSubscriber(modid = "exfilcraft")
public final class IllagerCensusCommand {

    private IllagerCensusCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("illagers")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(ctx -> census(ctx.getSource()))));
    }

    private static int census(CommandSourceStack src) {
        ServerPlayer player = src.getPlayer();
        // Console and command-block sources have no player and fail here with result 0.
        if (player == null || !(player.level() instanceof ServerLevel lvl)) {
            src.sendFailure(Component.literal("Run this as a player standing inside a raid."));
            return 0;
        }
        RaidMap map = RaidManager.mapForLevelPublic(lvl);
        // A level without a RaidMap is not a raid, so the census stops with 0.
        if (map == null) {
            src.sendFailure(Component.literal("You are not in a raid map."));
            return 0;
        }

        // Counts across the whole level, not just near the player, including illagers that have no
        // raid role.
        List<? extends Mob> illagers = lvl.getEntities(EntityTypeTest.forClass(Mob.class),
                mob -> mob.isAlive() && mob instanceof AbstractIllager);

        int patrol = 0;
        int ring = 0;
        int garrison = 0;
        int escort = 0;
        int guardian = 0;
        int other = 0; // illagers without any of the raid's role tags

        // The first matching role wins: a guardian that also has the patrol tag counts only as a
        // guardian. Each mob lands in exactly one counter, so the six counts always sum to total.
        for (Mob m : illagers) {
            if (m.entityTags().contains("exfilcraft_guardian")) {
                guardian++;
            } else if (m.entityTags().contains("exfilcraft_flag_garrison")) {
                garrison++;
            } else if (GolemEscort.isEscortPillager(m)) {
                escort++;
            } else if (m.entityTags().contains("exfilcraft_patrol")) {
                patrol++;
            } else if (m.entityTags().contains("exfilcraft_ring_guard")) {
                ring++;
            } else {
                other++;
            }
        }

        final int total = illagers.size();
        final int fPatrol = patrol, fRing = ring, fGarrison = garrison,
                  fEscort = escort, fGuardian = guardian, fOther = other;
        // Passing false keeps this feedback from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal(map.displayName() + " raid: " + total + " illager(s) alive")
                .withStyle(ChatFormatting.GOLD), false);
        line(src, "Roaming patrols", fPatrol);
        line(src, "Structure guards", fRing);
        line(src, "Flag-stand garrisons", fGarrison);
        line(src, "Golem escorts", fEscort);
        line(src, "Bunker guardians", fGuardian);
        line(src, "Not ours (world or village raid)", fOther);
        // The total becomes the command's numeric result, for example for execute store.
        return total;
    }

    private static void line(CommandSourceStack src, String label, int n) {
        // Roles with a count of zero are greyed out so the non-empty ones stand out.
        src.sendSuccess(() -> Component.literal("  " + label + ": " + n)
                .withStyle(n > 0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY), false);
    }
}
