// Stand-in for Minecraft's class TeleportCommand: /teleport and /tp to a position (with an optional facing) or to
// an entity, for the source itself or for targets.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public final class TeleportCommand {
    private TeleportCommand() {
    }

    // The brigadier replacement has no redirects, so "tp" gets the same tree as "teleport".
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(tree("teleport"));
        dispatcher.register(tree("tp"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> tree(String name) {
        return Commands.literal(name).requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(c -> toPosition(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                Vec3Argument.getCoordinates(c, "location"), null))
                        .then(Commands.argument("rotation", RotationArgument.rotation())
                                .executes(c -> toPosition(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                        Vec3Argument.getCoordinates(c, "location"), RotationArgument.getRotation(c, "rotation")))))
                .then(Commands.argument("destination", EntityArgument.entity())
                        .executes(c -> toEntity(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                EntityArgument.getEntity(c, "destination"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(c -> toPosition(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        Vec3Argument.getCoordinates(c, "location"), null))
                                .then(Commands.argument("rotation", RotationArgument.rotation())
                                        .executes(c -> toPosition(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                                Vec3Argument.getCoordinates(c, "location"),
                                                RotationArgument.getRotation(c, "rotation")))))
                        .then(Commands.argument("destination", EntityArgument.entity())
                                .executes(c -> toEntity(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        EntityArgument.getEntity(c, "destination")))));
    }

    private static int toEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination)
            throws CommandSyntaxException {
        for (Entity target : targets) {
            move(target, (ServerLevel) destination.level(), destination.position(), destination.getYRot(),
                    destination.getXRot());
        }
        source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.entity.single",
                "Teleported %s to %s", name(targets), destination.getDisplayName()), true);
        return targets.size();
    }

    private static int toPosition(CommandSourceStack source, Collection<? extends Entity> targets, Coordinates location,
            Coordinates rotation) throws CommandSyntaxException {
        Vec3 pos = location.getPosition(source);
        for (Entity target : targets) {
            Vec2 facing = rotation != null ? rotation.getRotation(source) : new Vec2(target.getXRot(), target.getYRot());
            move(target, source.getLevel(), pos, facing.y, facing.x);
        }
        source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.single",
                "Teleported %s to %s, %s, %s", name(targets), format(pos.x), format(pos.y), format(pos.z)), true);
        return targets.size();
    }

    private static void move(Entity target, ServerLevel level, Vec3 pos, float yRot, float xRot) {
        target.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), yRot, xRot, true);
        target.setDeltaMovement(Vec3.ZERO); // put at an absolute spot, at rest: a push it had does not carry on from there
    }

    private static Object name(Collection<? extends Entity> targets) {
        return targets.size() == 1 ? targets.iterator().next().getDisplayName() : targets.size() + " entities";
    }

    private static String format(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
