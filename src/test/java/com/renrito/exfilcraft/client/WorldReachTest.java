package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.boat.LavaBoat;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's world the mod's jobs reach into, from the client start: water and lava from buckets, a lily pad grown on
 * water, the atlas frame taken down, a lava boat ridden by the walking keys, and a plot built in a picked biome.
 */
class WorldReachTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /**
     * The block above the one the player stands on (a path block is lower than a full one), with the plot's trader
     * taken off the spot: anchored two blocks south-east of the home spawn, it strolls about it once a second to a
     * random column and can walk across the basin into the crosshair, where the use key talks to it instead.
     */
    private static BlockPos standing(ServerPlayer p) {
        withoutTrader(p);
        return BlockPos.containing(p.getX(), p.getY() - 0.05, p.getZ()).above();
    }

    /** Digs the cells of the floor out (the player's level), so a fluid poured there stands in a basin. */
    private static void dig(ServerPlayer p, List<BlockPos> cells) {
        for (BlockPos cell : cells) p.level().setBlock(cell, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The player, facing from stand, uses the held item on the side wall of the basin cell (west or east). */
    private static void useAtWallOf(BlockPos stand, BlockPos cell, Direction side) {
        standLookingAt(stand, Vec3.atCenterOf(cell).add(side.getStepX() * 0.49, 0.3, 0));
        key("key.use");
    }

    @Test
    void aFloweringLilyPadOnBucketWaterGrowsIntoAGiantPadThatGoesWholeWhenAQuarterBreaks() {
        ServerPlayer p = operator("lilyGrower");
        BlockPos stand = standing(p), c = stand.south(2).below();
        List<BlockPos> basin = List.of(c, c.east(), c.south(), c.south().east());
        dig(p, basin);
        for (BlockPos cell : basin) {
            hold(p, Items.WATER_BUCKET);
            useAtWallOf(stand, cell, cell.getX() == c.getX() ? Direction.WEST : Direction.EAST);
            assertTrue(p.level().getFluidState(cell).isSourceOfType(Fluids.WATER), "water poured at " + cell);
            assertTrue(p.getMainHandItem().is(Items.BUCKET), "the bucket emptied");
        }
        hold(p, ModItems.FLOWERING_LILY_PAD.get());
        standLookingAt(stand, Vec3.atCenterOf(c).add(0, 0.3, 0));
        key("key.use");
        assertTrue(p.level().getBlockState(c.above()).is(ModBlocks.FLOWERING_LILY_PAD.get()), "set on the water");

        hold(p, Items.BONE_MEAL);
        standLookingAt(stand, Vec3.atCenterOf(c.above()).add(0, -0.45, 0));
        key("key.use");
        for (BlockPos cell : basin) {
            assertTrue(p.level().getBlockState(cell.above()).is(ModBlocks.GIANT_LILY_PAD.get()), "a quarter at " + cell.above());
        }
        standLookingAt(stand, Vec3.atCenterOf(c.above()).add(0, -0.45, 0));
        key("key.attack");
        for (BlockPos cell : basin) {
            assertTrue(p.level().getBlockState(cell.above()).isAir(), "the whole pad gone, " + cell.above() + " too");
        }
    }

    @Test
    void aBucketOfAStackTakesUpTheSourceLookedAtBesideTheRestAndACreativePlayersStackIsNotSpent() {
        ServerPlayer p = operator("bucketFiller");
        BlockPos stand = standing(p), cell = stand.south(2).below();
        dig(p, List.of(cell));
        p.level().setBlock(cell, Blocks.WATER.defaultBlockState(), 3);
        host().run("/give @s minecraft:bucket 3");
        select(p, Items.BUCKET);
        standLookingAt(stand, Vec3.atCenterOf(cell).add(0, 0.3, 0));
        key("key.use");
        assertTrue(p.level().getBlockState(cell).isAir(), "the water taken up");
        assertEquals(2, p.getMainHandItem().getCount(), "the rest held: " + p.getMainHandItem());
        assertEquals(1, p.getInventory().countItem(Items.WATER_BUCKET), "the water bucket beside them");

        // In creative the held buckets stay, and no second water bucket joins the one she has.
        host().run("/gamemode creative");
        p.level().setBlock(cell, Blocks.WATER.defaultBlockState(), 3);
        key("key.use");
        assertTrue(p.level().getBlockState(cell).isAir(), "taken up again");
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals(1, p.getInventory().countItem(Items.WATER_BUCKET));
    }

    @Test
    void theAtlasFrameHitByItsOwnerDropsTheFrameAndTheAtlas() {
        ServerPlayer p = operator("frameBreaker");
        BlockPos stand = p.blockPosition(), wall = hangFilledFrame(p, setDownAhead(p, Items.STONE), stand);
        assertEquals(1, p.getInventory().countItem(ModItems.RAID_ATLAS.get()), "one atlas in the frame");
        assertEquals(0, p.getInventory().countItem(ModItems.ATLAS_FRAME.get()));
        key("key.attack");
        // The drops lie at the wall, an item's size out of reach of where she stood: she steps up to take them.
        host().run("!key key.forward 10");
        Ticking.until(() -> p.getInventory().countItem(ModItems.RAID_ATLAS.get()) == 2
                && p.getInventory().countItem(ModItems.ATLAS_FRAME.get()) == 1);
        assertEquals(1, p.getInventory().countItem(ModItems.ATLAS_FRAME.get()), "the frame dropped and picked up");
        assertEquals(2, p.getInventory().countItem(ModItems.RAID_ATLAS.get()), "the atlas it held too");
        assertTrue(frames(p, wall).isEmpty(), "taken down");
    }

    @Test
    void anAtlasFrameWhoseWallIsBrokenBreaksAtItsNextCheck() {
        ServerPlayer p = operator("wallBreaker");
        BlockPos stand = p.blockPosition(), wall = hangFilledFrame(p, setDownAhead(p, Items.STONE), stand);
        p.level().setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
        Ticking.until(() -> frames(p, wall).isEmpty());
        assertTrue(frames(p, wall).isEmpty(), "broken once its wall went");
        assertTrue(!p.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(wall).inflate(3),
                e -> e.getItem().is(ModItems.ATLAS_FRAME.get())).isEmpty()
                || p.getInventory().countItem(ModItems.ATLAS_FRAME.get()) == 1, "the frame dropped");
    }

    // A stone set on the wall, the frame item used on its north face (the 3-block panel clears the floor there), then
    // an atlas put in it; the stone it hangs on.
    private static BlockPos hangFilledFrame(ServerPlayer p, BlockPos low, BlockPos stand) {
        hold(p, Items.STONE);
        standLookingAt(stand, Vec3.atCenterOf(low).add(0, 0.5, 0));
        key("key.use");
        BlockPos wall = low.above();
        hold(p, ModItems.ATLAS_FRAME.get());
        standLookingAt(stand, Vec3.atCenterOf(wall).add(0, 0, -0.5));
        key("key.use");
        host().run("/give @s " + id(ModItems.RAID_ATLAS.get()) + " 2");
        select(p, ModItems.RAID_ATLAS.get());
        key("key.use");
        assertTrue(frames(p, wall).stream().allMatch(AtlasDisplayEntity::isFilled) && frames(p, wall).size() == 1, "hung, filled");
        return wall;
    }

    private static List<AtlasDisplayEntity> frames(ServerPlayer p, BlockPos wall) {
        return p.level().getEntitiesOfClass(AtlasDisplayEntity.class, new AABB(wall).inflate(2));
    }

    @Test
    void aBrimwoodBoatSetOnBucketLavaCarriesItsRiderAcrossByTheWalkingKeys() {
        ServerPlayer p = operator("lavaBoater");
        BlockPos stand = standing(p);
        List<BlockPos> channel = new ArrayList<>();
        for (int i = 2; i <= 14; i++) channel.add(stand.south(i).below());
        dig(p, channel.subList(0, 1));
        hold(p, Items.LAVA_BUCKET);
        useAtWallOf(stand, channel.get(0), Direction.WEST);
        assertTrue(p.level().getFluidState(channel.get(0)).isSourceOfType(Fluids.LAVA), "lava poured");
        assertTrue(p.getMainHandItem().is(Items.BUCKET), "the bucket emptied");
        for (BlockPos cell : channel.subList(1, channel.size())) p.level().setBlock(cell, Blocks.LAVA.defaultBlockState(), 3);
        // Three wide: the boat, wider than a block, sticks between banks a block apart.
        for (BlockPos cell : channel) {
            p.level().setBlock(cell.east(), Blocks.LAVA.defaultBlockState(), 3);
            p.level().setBlock(cell.west(), Blocks.LAVA.defaultBlockState(), 3);
        }

        hold(p, ModItems.BRIMWOOD_BOAT.get());
        // Set down in the channel's first cell, clear of the bank before it.
        standLookingAt(stand, Vec3.atCenterOf(channel.get(0)).add(0, 0.3, 0.5));
        key("key.use");
        List<LavaBoat> boats = p.level().getEntitiesOfClass(LavaBoat.class, new AABB(channel.get(0)).inflate(2));
        assertEquals(1, boats.size(), "the boat set down on the lava");
        LavaBoat boat = boats.get(0);
        assertEquals(0, p.getInventory().countItem(ModItems.BRIMWOOD_BOAT.get()), "the boat item used");
        Ticking.until(() -> boat.getDeltaMovement().lengthSqr() < 1.0E-6);
        double lavaTop = channel.get(0).getY() + Fluids.LAVA.defaultFluidState().getOwnHeight();

        standLookingAt(stand, boat.position().add(0, 0.3, 0));
        key("key.use");
        assertSame(boat, p.getVehicle(), "Alice got in");
        double startZ = boat.getZ();
        host().run("!key key.forward 15");
        double lowest = boat.getY();
        for (int i = 0; i < 60; i++) {
            host().tick();
            lowest = Math.min(lowest, boat.getY());
        }
        assertTrue(boat.getZ() - startZ > 3.0, "carried across: " + (boat.getZ() - startZ));
        assertTrue(lowest > lavaTop - 0.2, "afloat, not sunk: lowest " + lowest + " over the lava's top " + lavaTop);
        assertSame(boat, p.getVehicle(), "still aboard");
        assertTrue(p.isAlive() && p.getY() > lavaTop, "riding above the lava");
        boat.ejectPassengers();
        boat.discard();
    }

    @Test
    void aPlainBoatSetOnLavaSinksToTheFloorUnderIt() {
        ServerPlayer p = operator("plainBoater");
        BlockPos stand = standing(p), cell = stand.south(2).below();
        // A pool the boat, wider than a block, has room on.
        for (BlockPos at : BlockPos.betweenClosed(cell.offset(-1, 0, -1), cell.offset(1, 0, 1))) {
            p.level().setBlock(at, Blocks.LAVA.defaultBlockState(), 3);
        }
        hold(p, ModItems.JOSHUA_BOAT.get());
        standLookingAt(stand, Vec3.atCenterOf(cell).add(0, 0.3, 0));
        key("key.use");
        List<net.minecraft.world.entity.vehicle.boat.Boat> boats = p.level().getEntitiesOfClass(
                net.minecraft.world.entity.vehicle.boat.Boat.class, new AABB(cell).inflate(2));
        assertEquals(1, boats.size(), "the boat set down on the lava");
        Ticking.until(() -> boats.get(0).getY() < cell.getY() + 0.01);
        assertEquals(cell.getY(), boats.get(0).getY(), 0.01, "only water bears a plain boat: it sank to the floor");
        boats.get(0).discard();
    }

    @Test
    void pickingDesertOrAModBiomeForThePlotRebuildsItThere() {
        rerollTo("desertPicker", "Desert", Biomes.DESERT, 0);
        rerollTo("blackwoodPicker", "Blackwood Taiga", ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("exfilcraft", "blackwood_taiga")), -20);
    }

    // The player picks the biome's row (the list scrolled down that far first) and pays the re-roll in levels.
    private static void rerollTo(String name, String row, ResourceKey<Biome> biome, int scroll) {
        ServerPlayer p = operator(name);
        host().run("/exfilcraft plot setspawn");
        assertEquals(1, host().run("/xp add " + name + " 20 levels"));
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        assertEquals(1, host().run("!click Plot ›"), "the Plot page");
        assertEquals(1, host().run("!click Re-roll (choose biome)"));
        assertEquals(1, host().run("!click Select Biome"));
        if (scroll != 0) assertEquals(1, host().run("!scroll " + scroll + " Choose a biome"));
        assertEquals(1, host().run("!click " + row), "the picker's row");
        assertEquals(1, host().run("!click Re-roll · 20 lvl"));
        Ticking.until(() -> client().serverPlayer().level().getBiome(client().serverPlayer().blockPosition()).is(biome));
        ServerPlayer now = client().serverPlayer();
        assertTrue(HandsTest.said().stream().noneMatch(m -> m.contains("No nearby")), HandsTest.said().toString());
        assertTrue(now.level().getBiome(now.blockPosition()).is(biome), "the plot stands in " + biome.identifier()
                + ", not " + now.level().getBiome(now.blockPosition()).unwrapKey());
    }
}
