/*
 * Registers a gamemaster-only command that spawns a chosen summonable entity type several times at
 * random points in a square around the caster, then reports how many actually joined the level.
 * Registration builds three executes branches over the same spawn method, filling count and radius
 * with defaults when they are omitted. Each attempt positions, finalizes and adds a new entity on
 * its own, so a rejected position or a failed add only lowers the reported count.
 */
package com.renrito.exfilcraft.events;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.synchronization.SuggestionProviders;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft spawn <entity> [count] [radius]} — spawns {@code count}
 * summonable entities at random spots within {@code radius} blocks of the
 * caster.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SpawnMobCommand {

    private SpawnMobCommand() {}

    /**
     * Enforced by the count argument's range, so one call makes at most 500 attempts.
     */
    private static final int MAX_COUNT = 500;
    private static final int DEFAULT_RADIUS = 6;
    /**
     * The radius argument allows 0, which puts every spawn on the caster's own x and z.
     */
    private static final int MAX_RADIUS = 64;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The root literal is shared with the tree command, and Brigadier merges same-named
        // literal nodes when they are registered. Without count the call uses 1 and
        // DEFAULT_RADIUS; without radius it uses the given count and DEFAULT_RADIUS.
        event.getDispatcher().register(Commands.literal("exfilcraft")
            .then(Commands.literal("spawn")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("entity", ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                    .suggests(SuggestionProviders.cast(SuggestionProviders.SUMMONABLE_ENTITIES))
                    .executes(ctx -> spawn(ctx.getSource(),
                        ResourceArgument.getSummonableEntityType(ctx, "entity"), 1, DEFAULT_RADIUS))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, MAX_COUNT))
                        .executes(ctx -> spawn(ctx.getSource(),
                            ResourceArgument.getSummonableEntityType(ctx, "entity"),
                            IntegerArgumentType.getInteger(ctx, "count"), DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                            .executes(ctx -> spawn(ctx.getSource(),
                                ResourceArgument.getSummonableEntityType(ctx, "entity"),
                                IntegerArgumentType.getInteger(ctx, "count"),
                                IntegerArgumentType.getInteger(ctx, "radius"))))))));
    }

    private static int spawn(CommandSourceStack source, Holder.Reference<EntityType<?>> type,
                             int count, int radius) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Vec3 centre = source.getPosition();
        RandomSource rng = level.getRandom();
        int placed = 0;

        // Offsets are uniform in [-radius, radius) on each axis, so spawns fill a square rather
        // than a circle, and y stays at the caster's height; e.g. radius 6 with nextDouble 0.25
        // gives (0.5 - 1) * 6 = -3 blocks.
        for (int i = 0; i < count; i++) {
            // a fresh entity per spawn — entities can't be reused across two
            // addFreshEntity calls
            double x = centre.x + (radius == 0 ? 0.0 : (rng.nextDouble() * 2 - 1) * radius);
            double z = centre.z + (radius == 0 ? 0.0 : (rng.nextDouble() * 2 - 1) * radius);
            BlockPos at = BlockPos.containing(x, centre.y, z);
            // Positions outside the level's spawnable bounds are skipped and do not count.
            if (!Level.isInSpawnableBounds(at)) continue;

            Entity entity = type.value().create(level, EntitySpawnReason.COMMAND);
            // create can yield null, and such an attempt is dropped without counting.
            if (entity == null) continue;
            // Applies the rolled position with a random yaw in [0, 360) and zero pitch.
            entity.snapTo(x, centre.y, z, rng.nextFloat() * 360.0f, 0.0f);

            // finalizeSpawn rolls equipment and enchants by local difficulty,
            // as /summon does
            if (entity instanceof Mob mob) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.COMMAND, null);
                // Keeps command-spawned mobs from despawning once players move away.
                mob.setPersistenceRequired();
            }
            // Adds the entity together with any passengers it carries; only a true result counts
            // toward placed.
            if (level.tryAddFreshEntityWithPassengers(entity)) {
                placed++;
            }
        }

        // placed is reassigned in the loop, so it is copied into an effectively final local that
        // the success lambda can capture.
        int n = placed;
        Component name = type.value().getDescription();
        // Zero successes, including every position being out of bounds, reports failure and
        // returns 0 as the command result.
        if (n == 0) {
            source.sendFailure(Component.translatable("commands.exfilcraft.spawn.none", name));
            return 0;
        }
        // The true flag also broadcasts the message to other operators; the command result is the
        // number actually placed.
        source.sendSuccess(() -> Component.translatable("commands.exfilcraft.spawn.success", n, name), true);
        return n;
    }
}
