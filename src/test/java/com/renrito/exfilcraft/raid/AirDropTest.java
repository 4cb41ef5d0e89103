package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Air drops of an overworld raid: the courier's flight, the crate landing, its guards, the claim, the flare. */
class AirDropTest {
    private static final String TAG = "exfilcraft_air_drop";
    private final Host host = Host.shared();

    @BeforeEach // a raid window another test launched schedules drops of its own
    @AfterEach
    void leaveRaids() {
        for (String id : List.of("overworld", "nether")) RaidData.get(RaidLevels.level(host, id)).setAirDrops(List.of());
        AirDropManager.clear();
        ServerLevel ow = RaidLevels.level(host, "overworld");
        ow.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(Entity.class),
                e -> e.entityTags().contains(TAG) || e.entityTags().contains(PillagerTower.RING_TAG)).forEach(Entity::discard);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld", "nether");
    }

    private static <T extends Entity> List<T> tagged(ServerLevel raid, Class<T> type) {
        return raid.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(type),
                e -> e.entityTags().contains(TAG)).stream().map(type::cast).toList();
    }

    private static long ringGuardsNear(ServerLevel raid, int x, int z) {
        return raid.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(Entity.class),
                e -> e.entityTags().contains(PillagerTower.RING_TAG)
                        && Math.abs(e.getX() - x) < 16 && Math.abs(e.getZ() - z) < 16).size();
    }

    @Test
    void aDueDropFliesItsCourierReleasesACrateThatLandsFilledAndIsGuardedOnce() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        data.setOrigin(0, 0);
        // What another test built on the landing column (a copied region, a structure) goes: the crate comes down on the ground.
        for (int y = raid.getMaxY(); y >= 64; y--) raid.removeBlock(new BlockPos(40, y, 40), false);
        raid.setBlock(new BlockPos(40, 63, 40), Blocks.STONE.defaultBlockState(), 3);
        data.setAirDrops(List.of(new AirDrop(1, 0, 0, 50, 1, AirDrop.PENDING, 0, 0, 40, 40, false),
                new AirDrop(1_000_000, 0, 0, 50, 0, AirDrop.PENDING, 0, 0, 60, 60, false)));
        int couriers = tagged(raid, Ghast.class).size();
        host.tick();
        assertEquals(AirDrop.RELEASED, data.airDrops().get(0).status());
        assertEquals(AirDrop.PENDING, data.airDrops().get(1).status(), "not due yet");
        assertEquals(couriers + 1, tagged(raid, Ghast.class).size(), "one courier more in the sky");

        FallingBlockEntity falling = null;
        for (int i = 0; i < 2400 && falling == null; i++) {
            AirDropManager.tick(raid, data, map, data.elapsedTicks());
            falling = tagged(raid, FallingBlockEntity.class).stream().findFirst().orElse(null);
        }
        assertNotNull(falling, "the courier released a crate");
        assertEquals(40, falling.getBlockX());
        assertEquals(40, falling.getBlockZ());

        // the crate falls to the floor and lands as its block
        Ticking.until(() -> data.airDrops().get(0).status() == AirDrop.LANDED);
        BlockPos ground = new BlockPos(40, 64, 40);
        AirDrop landed = data.airDrops().get(0);
        assertEquals(AirDrop.LANDED, landed.status());
        assertEquals(40, landed.landX());
        assertEquals(40, landed.landZ());
        AirDropCrateBlockEntity crate = (AirDropCrateBlockEntity) raid.getBlockEntity(ground);
        assertTrue(crate.isFilled(), "filled from the tier's table");
        assertEquals(1, crate.tier());

        assertEquals(0, ringGuardsNear(raid, 40, 40), "no guards before anyone comes");
        ServerPlayer p = host.login("dropApproach", false);
        p.teleportTo(raid, 70.5, 70, 40.5, Set.of(), 0, 0, true);
        AirDropManager.tick(raid, data, map, data.elapsedTicks());
        assertEquals(3, ringGuardsNear(raid, 40, 40), "1 + 2 x tier guards");
        assertTrue(data.airDrops().get(0).guarded());
        AirDropManager.tick(raid, data, map, data.elapsedTicks());
        assertEquals(3, ringGuardsNear(raid, 40, 40), "guards spawn once");
    }

    @Test
    void aDropStillInTheAirWhenTheServerRestartsFliesAgain() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData.get(raid).setAirDrops(List.of(new AirDrop(1, 0, 0, 50, 0, AirDrop.PENDING, 0, 0, 40, 40, false)));
        host.tick();
        assertEquals(AirDrop.RELEASED, RaidData.get(raid).airDrops().get(0).status());
        host.restart();
        raid = RaidLevels.level(host, "overworld");
        host.tick();
        // the boot sweeps the lost courier away; the drop is not left hanging in the air
        assertEquals(AirDrop.RELEASED, RaidData.get(raid).airDrops().get(0).status());
        assertEquals(1, tagged(raid, Ghast.class).size(), "a new courier in the sky");
    }

    @Test
    void openingALandedCrateClaimsOnlyTheDropThatLandedThere() {
        ServerPlayer p = host.login("dropClaimer", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setAirDrops(List.of(new AirDrop(5, 0, 0, 50, 0, AirDrop.LANDED, 120, 130, 120, 130, true),
                new AirDrop(9, 0, 0, 50, 0, AirDrop.LANDED, 150, 130, 150, 130, true)));
        BlockPos at = new BlockPos(120, 66, 130);
        raid.setBlock(at, ModBlocks.crateBlock(0).defaultBlockState(), 3);
        ((AirDropCrateBlockEntity) raid.getBlockEntity(at)).setLockedTier(0);
        p.teleportTo(raid, 121.5, 66, 130.5, Set.of(), 0, 0, true);
        ItemStack key = new ItemStack(ModItems.crateKeyForTier(1));
        assertEquals(InteractionResult.SUCCESS, raid.getBlockState(at).useItemOn(key, raid, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
        assertEquals(AirDrop.CLAIMED, data.airDrops().get(0).status());
        assertEquals(AirDrop.LANDED, data.airDrops().get(1).status());
    }

    @Test
    void aFlareCallsAGuardedDropNowNudgedOffAnExtractionPortalButOnlyInAnOpenOverworldRaid() {
        ServerPlayer p = host.login("flareCaller", false);
        ServerLevel raid = fresh(host, "overworld", zone(100, 1_000_000));
        RaidData.get(raid).setElapsedTicks(500);
        p.teleportTo(raid, 100.5, 70, 3.5, Set.of(), 0, 0, true);
        ItemStack flare = new ItemStack(ModItems.AIR_DROP_FIREWORK_2.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, flare);
        assertTrue(flare.getItem().use(raid, p, InteractionHand.MAIN_HAND) instanceof InteractionResult.Success);
        assertEquals(1, flare.getCount());
        AirDrop d = RaidData.get(raid).airDrops().get(0);
        assertEquals(500, d.releaseTick(), "released at once");
        assertEquals(List.of(100, 3, 100, 9), List.of(d.ringX(), d.ringZ(), d.targetX(), d.targetZ()),
                "the landing steps off the portal's footprint");
        assertTrue(d.guarded());
        assertEquals(ExfilCraftConfig.AIR_DROP_RING_RADIUS.get(), d.radius());

        ServerLevel nether = fresh(host, "nether", zone(100, 1_000_000));
        p.teleportTo(nether, 0.5, 70, 40.5, Set.of(), 0, 0, true);
        assertEquals(InteractionResult.FAIL, flare.getItem().use(nether, p, InteractionHand.MAIN_HAND));
        assertEquals(1, flare.getCount());
        assertTrue(RaidData.get(nether).airDrops().isEmpty());
        p.teleportTo(raid, 0.5, 70, 40.5, Set.of(), 0, 0, true);
        RaidData.get(raid).setPhase(RaidPhase.SUFFOCATION);
        assertEquals(InteractionResult.FAIL, flare.getItem().use(raid, p, InteractionHand.MAIN_HAND));
        RaidData.get(raid).setPhase(RaidPhase.OPEN);
        assertEquals(1, RaidData.get(raid).airDrops().size());
        assertTrue(p.getSystemMessages().stream().anyMatch(
                c -> c.getString().equals("Air drops can only be called into an open Overworld raid.")));
    }
}
