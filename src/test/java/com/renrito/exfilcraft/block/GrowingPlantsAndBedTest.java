package com.renrito.exfilcraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bone-meal growth of the flowering lily pad and sculk tendril, shape rules, and the patterned bed. */
class GrowingPlantsAndBedTest {
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = Host.shared();
        level = host.server().overworld();
    }

    static BlockState neighbourUpdate(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.updateShape(level, level, pos, Direction.UP, pos.above(), level.getBlockState(pos.above()), level.getRandom());
    }

    @Test
    void bonemealGrowsAFloweringLilyIntoAWholeGiantPadThatDiesWhenAQuarterLosesItsWater() {
        BlockPos pad = new BlockPos(5000, 64, 5000);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlock(pad.offset(dx, -1, dz), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        BlockState flowering = ModBlocks.FLOWERING_LILY_PAD.get().defaultBlockState();
        level.setBlock(pad, flowering, 3);
        FloweringLilyPadBlock block = (FloweringLilyPadBlock) flowering.getBlock();
        assertTrue(block.isBonemealSuccess(level, level.getRandom(), pad, flowering));
        block.performBonemeal(level, level.getRandom(), pad, flowering);
        List<BlockPos> quarters = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (level.getBlockState(pad.offset(dx, 0, dz)).is(ModBlocks.GIANT_LILY_PAD.get())) quarters.add(pad.offset(dx, 0, dz));
            }
        }
        assertEquals(4, quarters.size());
        assertTrue(quarters.contains(pad));
        for (BlockPos q : quarters) {
            assertTrue(level.getBlockState(q).canSurvive(level, q), "every quarter stands whole on water");
        }
        BlockPos dried = quarters.get(0);
        level.setBlock(dried.below(), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(neighbourUpdate(dried).isAir());
        level.setBlock(dried, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(neighbourUpdate(quarters.get(1)).isAir(), "a pad missing a quarter goes");

        BlockPos onLand = new BlockPos(5020, 64, 5000);
        level.setBlock(onLand, flowering, 3);
        assertFalse(block.isBonemealSuccess(level, level.getRandom(), onLand, flowering));
    }

    @Test
    void bonemealGrowsASideHungTendrilOneBlockDownAtItsTipOnly() {
        BlockPos top = new BlockPos(5100, 120, 5100);
        SculkTendrilBlock tendril = (SculkTendrilBlock) ModBlocks.SCULK_TENDRIL.get();
        BlockState hung = tendril.defaultBlockState().setValue(VineBlock.NORTH, true);
        level.setBlock(top, hung, 3);
        assertTrue(tendril.isValidBonemealTarget(level, top, hung));
        tendril.performBonemeal(level, level.getRandom(), top, hung);
        tendril.performBonemeal(level, level.getRandom(), top, hung);
        assertTrue(level.getBlockState(top.below(2)).is(tendril));
        assertTrue(level.getBlockState(top.below(2)).getValue(VineBlock.NORTH));
        assertTrue(level.getBlockState(top.below(3)).isAir());

        BlockPos roofOnly = new BlockPos(5110, 120, 5100);
        BlockState up = tendril.defaultBlockState().setValue(VineBlock.UP, true);
        level.setBlock(roofOnly, up, 3);
        assertFalse(tendril.isValidBonemealTarget(level, roofOnly, up), "a tip hung only from above has no side to grow from");
    }

    @Test
    void bonemealedPrismossSpreadsOverStoneAndDeepslateFormsOnly() {
        BlockPos moss = new BlockPos(5400, 70, 5400); // above the overworld's floor
        CaveMossBlock block = (CaveMossBlock) ModBlocks.PRISMOSS.get();
        level.setBlock(moss, block.defaultBlockState(), 3);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            level.setBlock(moss.relative(side), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(moss.relative(side).relative(side.getClockWise()), Blocks.DEEPSLATE.defaultBlockState(), 3);
        }
        level.setBlock(moss.east(), Blocks.DIRT.defaultBlockState(), 3);
        assertTrue(block.isValidBonemealTarget(level, moss, block.defaultBlockState()));
        for (int i = 0; i < 40; i++) block.performBonemeal(level, level.getRandom(), moss, block.defaultBlockState());
        assertTrue(level.getBlockState(moss.north()).is(ModBlocks.PRISMOSS.get()));
        assertTrue(level.getBlockState(moss.north().east()).is(ModBlocks.DEEPSLATE_PRISMOSS.get()));
        assertTrue(level.getBlockState(moss.east()).is(Blocks.DIRT));
        BlockState above = level.getBlockState(moss.north().above());
        assertTrue(above.isAir() || above.is(ModBlocks.PRISMOSS_SPROUT.get()));
        level.setBlock(moss.above(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(block.isValidBonemealTarget(level, moss, block.defaultBlockState()));
    }

    @Test
    void aSaguaroTrunkBendsIntoAnElbowTowardsAnArmAndStraightensWhenItGoes() {
        BlockPos base = new BlockPos(5500, 64, 5500);
        BlockState trunk = ModBlocks.SAGUARO_CACTUS.get().defaultBlockState();
        level.setBlock(base, trunk, 3);
        level.setBlock(base.above(), trunk, 3);
        // Each piece set updates the trunk's shape through the level's neighbour updates.
        BlockState arm = trunk.setValue(SaguaroCactusBlock.SHAPE, SaguaroCactusShape.EAST_WEST);
        level.setBlock(base.east(), arm, 3);
        assertEquals(SaguaroCactusShape.EAST_UP, level.getBlockState(base).getValue(SaguaroCactusBlock.SHAPE));
        level.setBlock(base.east(), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(SaguaroCactusShape.UP_DOWN, level.getBlockState(base).getValue(SaguaroCactusBlock.SHAPE));
        level.setBlock(base.east(), arm, 3);
        level.setBlock(base.above(), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(SaguaroCactusShape.EAST_WEST, level.getBlockState(base).getValue(SaguaroCactusBlock.SHAPE),
                "an elbow with nothing above straightens along its arm");
    }

    @Test
    void aHyacinthStockIsAlwaysWaterloggedAndShapesItsColumnFromTheTop() {
        BlockPos ground = new BlockPos(5600, 40, 5600);
        BlockState stock = ModBlocks.TALL_HYACINTH_STOCK.get().defaultBlockState();
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        for (int y = 1; y <= 3; y++) level.setBlock(ground.above(y), stock, 3);
        assertTrue(level.getFluidState(ground.above(2)).isSource());
        for (int y = 3; y >= 1; y--) level.setBlock(ground.above(y), neighbourUpdate(ground.above(y)), 3);
        assertEquals(TallHyacinthStockShape.TIP, level.getBlockState(ground.above(3)).getValue(TallHyacinthStockBlock.SHAPE));
        assertEquals(TallHyacinthStockShape.FRUSTUM, level.getBlockState(ground.above(2)).getValue(TallHyacinthStockBlock.SHAPE));
        assertEquals(TallHyacinthStockShape.BASE, level.getBlockState(ground.above(1)).getValue(TallHyacinthStockBlock.SHAPE));
        level.setBlock(ground, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(level.getBlockState(ground.above()).is(ModBlocks.TALL_HYACINTH_STOCK.get()), "a stock with nothing under it goes");
    }

    @Test
    void aMagmaLogMarksTheTopOfItsColumnOnly() {
        BlockPos low = new BlockPos(5200, 70, 5200);
        BlockState log = ModBlocks.BRIMWOOD_LOG_MAGMA.get().defaultBlockState();
        level.setBlock(low, log, 3);
        level.setBlock(low.above(), log, 3);
        assertFalse(neighbourUpdate(low).getValue(MagmaLogBlock.TRANSITION));
        assertTrue(neighbourUpdate(low.above()).getValue(MagmaLogBlock.TRANSITION));
    }

    @Test
    void aBannerWeavesIntoAPlainBedAndThePlacedBedKeepsTheDesign() {
        BannerPatternLayers layers = new BannerPatternLayers.Builder().add(Holder.direct(new BannerPattern(
                Identifier.fromNamespaceAndPath("minecraft", "stripe_top"), "block.minecraft.banner.stripe_top")), DyeColor.BLACK).build();
        ItemStack banner = new ItemStack(Items.BLUE_BANNER);
        banner.set(DataComponents.BANNER_PATTERNS, layers);
        // (a plain red bed item is no BedBlock item in the stand-ins, so the frame colour rides on the bed stack)
        ItemStack plain = new ItemStack(ModItems.PATTERNED_BED.get());
        plain.set(DataComponents.BASE_COLOR, DyeColor.RED);
        CraftingInput input = CraftingInput.of(2, 1, List.of(banner, plain));
        // the shipped recipe, as the server loaded it
        CraftingRecipe recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level).orElseThrow().value();
        assertTrue(recipe instanceof PatternedBedRecipe);
        ItemStack woven = recipe.assemble(input);
        assertTrue(woven.is(ModItems.PATTERNED_BED.get()));
        assertEquals(DyeColor.RED, woven.get(DataComponents.BASE_COLOR));
        assertEquals(DyeColor.BLUE, woven.get(ModDataComponents.BANNER_COLOR.get()));
        assertEquals(layers, woven.get(DataComponents.BANNER_PATTERNS));
        assertFalse(recipe.matches(CraftingInput.of(2, 1, List.of(banner, woven)), level), "a patterned bed is not woven twice");
        assertFalse(recipe.matches(CraftingInput.of(2, 1, List.of(banner, new ItemStack(Items.WHITE_BANNER))), level));

        // Placed as a player's click on the floor places it: the foot on top, the head the way the player looks.
        ServerPlayer sleeper = RegistryAreaWorld.onOverworld(host.login("patternedBedPlacer", false));
        BlockPos floor = new BlockPos(5300, 63, 5300), foot = floor.above(), headPos = foot.relative(sleeper.getDirection());
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        sleeper.setItemInHand(InteractionHand.MAIN_HAND, woven);
        assertEquals(InteractionResult.SUCCESS, woven.getItem().useOn(new UseOnContext(sleeper, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false))));
        assertTrue(woven.isEmpty(), "the bed is used up");
        BlockState footState = level.getBlockState(foot);
        assertEquals(DyeColor.RED, footState.getValue(PatternedBedBlock.COLOR));
        assertEquals(BedPart.HEAD, level.getBlockState(headPos).getValue(BedBlock.PART));
        PatternedBedBlockEntity head = (PatternedBedBlockEntity) level.getBlockEntity(headPos);
        assertEquals(DyeColor.RED, head.frameColor());
        assertEquals(layers, head.patterns());
        ItemStack picked = ((PatternedBedBlock) footState.getBlock()).getCloneItemStack(level, headPos,
                level.getBlockState(headPos), true);
        assertEquals(DyeColor.BLUE, picked.get(ModDataComponents.BANNER_COLOR.get()));
        assertEquals(layers, picked.get(DataComponents.BANNER_PATTERNS));
    }
}
