package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Registers block tint sources for the mod's grass, foliage and prismarite blocks.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RuGrassTintHandler {

    private RuGrassTintHandler() {}

    // Constant tint of the silver birch leaf litter.
    private static final int SILVER_BIRCH = 0xFFCCBD33;

    // Rainbow tint for the prismarite blocks, varying with the horizontal position.
    private static BlockTintSource prismariteRainbow() {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                // Fixed colour when there is no position (e.g. items).
                return 0xFF19E3FF;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                // Only x and z are used, so every block in a column shares one colour.
                return PrismariteTint.rainbowArgb(pos.getX(), pos.getZ());
            }
        };
    }

    /** Prismarite blocks tint by the rainbow source. */
    @SubscribeEvent
    public static void onPrismariteTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // Each list entry serves the tint index of its position; this single source is tint index
        // 0.
        event.register(
                List.of(prismariteRainbow()),
                ModBlocks.PRISMOSS.get(),
                ModBlocks.DEEPSLATE_PRISMOSS.get(),
                ModBlocks.PRISMOSS_SPROUT.get(),
                ModBlocks.PRISMARITE_CLUSTER.get(),
                ModBlocks.LARGE_PRISMARITE_CLUSTER.get(),
                ModBlocks.HANGING_PRISMARITE.get());
    }

    /**
     * This handler subscribes to the same event as onPrismariteTints and registers different
     * blocks. In each list, position n is tint index n.
     */
    @SubscribeEvent
    public static void onBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // Grass blocks: the vanilla grass block tint.
        event.register(
                List.of(BlockTintSources.grassBlock()),
                ModBlocks.PEAT_GRASS_BLOCK.get(),
                ModBlocks.SILT_GRASS_BLOCK.get(),
                ModBlocks.ARGILLITE_GRASS_BLOCK.get(),
                ModBlocks.STONE_GRASS_BLOCK.get(),
                ModBlocks.CHALK_GRASS_BLOCK.get());
        // Sprouts, grasses and coneflowers use the grass tint.
        event.register(
                List.of(BlockTintSources.grass()),
                ModBlocks.GRASS_SPROUTS.get(),
                ModBlocks.BLADED_GRASS.get(),
                ModBlocks.STEPPE_GRASS.get(),
                ModBlocks.ORANGE_CONEFLOWER.get(),
                ModBlocks.PURPLE_CONEFLOWER.get());
        // Clover has two tint indices, both grass-tinted.
        event.register(
                List.of(BlockTintSources.grass(), BlockTintSources.grass()),
                ModBlocks.CLOVER.get());
        // Double-tall grasses.
        event.register(
                List.of(BlockTintSources.doubleTallGrass()),
                ModBlocks.BLADED_TALL_GRASS.get(),
                ModBlocks.TASSEL.get());
        // Foliage-tinted plants, leaves and leaf litter.
        event.register(
                List.of(BlockTintSources.foliage()),
                ModBlocks.ELEPHANT_EAR.get(),
                ModBlocks.WINDSWEPT_GRASS.get(),
                ModBlocks.KAPOK_VINES.get(),
                ModBlocks.KAPOK_VINES_PLANT.get(),
                ModBlocks.JOSHUA_LEAVES.get(),
                ModBlocks.MAPLE_LEAF_LITTER.get());
        // The same colour everywhere, whatever the biome.
        event.register(
                List.of(BlockTintSources.constant(SILVER_BIRCH)),
                ModBlocks.SILVER_BIRCH_LEAF_LITTER.get());
    }
}
