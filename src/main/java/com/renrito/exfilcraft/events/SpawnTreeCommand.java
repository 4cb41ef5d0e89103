/*
 * Registers a gamemaster-only command that places a configured feature on the surface a set
 * distance ahead of the caster, with tab completion limited to tree-like features. Suggestions run
 * every configured feature in the registry through a heuristic based on names, package and feature
 * type. Any configured feature id is still accepted as input, because the heuristic only shapes
 * suggestions. Placement derives a target from the caster's yaw, snaps it to the heightmap,
 * requires the surrounding chunks to be loaded, and then runs the feature once.
 */
package com.renrito.exfilcraft.events;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft tree <feature> [distance]} — places a configured feature
 * on the surface {@code distance} blocks in front of the caster. Suggestions
 * are narrowed to tree-like features.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SpawnTreeCommand {

    private SpawnTreeCommand() {}

    /**
     * Used when the distance argument is omitted.
     */
    private static final int DEFAULT_DISTANCE = 8;
    /**
     * The distance argument allows 0, which targets the caster's own column.
     */
    private static final int MAX_DISTANCE = 64;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Shares the root literal with the spawn command; Brigadier merges the two subtrees under
        // the same node.
        event.getDispatcher().register(Commands.literal("exfilcraft")
            .then(Commands.literal("tree")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("feature", ResourceKeyArgument.key(Registries.CONFIGURED_FEATURE))
                    .suggests(SpawnTreeCommand::suggestTrees)
                    .executes(ctx -> place(ctx.getSource(),
                        ResourceKeyArgument.getConfiguredFeature(ctx, "feature"), DEFAULT_DISTANCE))
                    .then(Commands.argument("distance", IntegerArgumentType.integer(0, MAX_DISTANCE))
                        .executes(ctx -> place(ctx.getSource(),
                            ResourceKeyArgument.getConfiguredFeature(ctx, "feature"),
                            IntegerArgumentType.getInteger(ctx, "distance")))))));
    }

    /** Completion narrowed to the tree/fungus/huge-mushroom family. */
    private static CompletableFuture<Suggestions> suggestTrees(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Rebuilt on each completion request from the whole configured-feature registry, filtered
        // by isTree.
        Stream<Identifier> ids = ctx.getSource().registryAccess()
            .lookupOrThrow(Registries.CONFIGURED_FEATURE).listElements()
            .filter(h -> isTree(h.key().identifier(), h.value()))
            .map(h -> h.key().identifier());
        // Offers only the ids that match what the player has typed so far.
        return SharedSuggestionProvider.suggestResource(ids, builder);
    }

    /** Treats a feature as a tree by its id, its feature class's package, or its feature type's id. */
    private static boolean isTree(Identifier id, ConfiguredFeature<?, ?> cf) {
        // Only the path is checked, not the namespace; e.g. "birch_tree" matches the "_tree"
        // suffix and "a/tree/b" matches the "/tree/" segment.
        String path = id.getPath();
        if (path.equals("tree") || path.startsWith("tree/") || path.contains("/tree/")
                || path.endsWith("_tree") || path.endsWith("_shrub")) {
            return true;
        }
        // not every tree is named like one: fall back to where its feature
        // class lives, then to the feature type's id
        Feature<?> feature = cf.feature();
        // Catches feature classes placed in a package ending in ".worldgen.tree", whatever their
        // configured id.
        if (feature.getClass().getPackageName().endsWith(".worldgen.tree")) {
            return true;
        }
        Identifier featureId = BuiltInRegistries.FEATURE.getKey(feature);
        // A feature type with no registry key counts as not a tree.
        if (featureId == null) return false;
        String fp = featureId.getPath();
        // Also admits the fungus and huge-mushroom feature types, which grow like trees but are
        // not named as trees.
        return fp.equals("tree") || fp.endsWith("_tree")
            || fp.equals("huge_fungus") || fp.equals("huge_red_mushroom") || fp.equals("huge_brown_mushroom");
    }

    private static int place(CommandSourceStack source, Holder.Reference<ConfiguredFeature<?, ?>> holder,
                             int distance) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Vec3 from = source.getPosition();
        Vec2 rotation = source.getRotation();

        // only the yaw aims the placement; pitch is ignored
        double yaw = Math.toRadians(rotation.y);
        // Yaw 0 faces +z and 90 faces -x, hence -sin for x and +cos for z; e.g. yaw 90 and
        // distance 8 gives x - 8 with z nearly unchanged.
        double x = from.x - Math.sin(yaw) * distance;
        double z = from.z + Math.cos(yaw) * distance;
        // The heightmap lookup uses only x and z, so the caster's y is ignored; the result sits
        // just above the highest motion-blocking block that is not leaves, which puts the feature
        // on the ground beneath any canopy.
        BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            BlockPos.containing(x, from.y, z));

        // Refuse unless the 3x3 square of chunks around the target is loaded
        ChunkPos centre = ChunkPos.containing(at);
        // A placed feature can reach into neighbouring chunks, so all nine chunks from centre - 1
        // to centre + 1 on each axis must report as present.
        for (int cx = centre.x() - 1; cx <= centre.x() + 1; cx++) {
            for (int cz = centre.z() - 1; cz <= centre.z() + 1; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    source.sendFailure(Component.translatable("commands.exfilcraft.tree.unloaded"));
                    return 0;
                }
            }
        }

        // Built before placement so both the failure and success messages can name the feature.
        String name = holder.key().identifier().toString();
        // Runs with the level's own chunk generator and random source; a false result means the
        // feature did not generate at that spot.
        if (!holder.value().place(level, level.getChunkSource().getGenerator(), level.getRandom(), at)) {
            source.sendFailure(Component.translatable("commands.exfilcraft.tree.failed", name));
            return 0;
        }

        // The false flag keeps this message from being broadcast to other operators, and it
        // reports the surface position actually used.
        source.sendSuccess(() -> Component.translatable("commands.exfilcraft.tree.success",
            name, at.getX(), at.getY(), at.getZ()), false);
        // The command result is 1 for a single successful placement.
        return 1;
    }
}
