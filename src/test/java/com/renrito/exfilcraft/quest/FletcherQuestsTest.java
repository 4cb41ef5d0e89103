package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.disenchant.DisenchantService;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.raid.QuestNpcs;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The fletcher's line on the shipped data: the fort tower's manifest, the phantoms drawn by the bait, then the
 * tower and its warlord scouted through a spyglass, which sets the fletcher's questline flag.
 */
class FletcherQuestsTest {
    private static final String FLETCHER = "market_merchant:fletcher";
    private static final String WARLORD = "npc:pillager_warlord";
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private ServerLevel raidWith(ServerPlayer p, double x, double y, double z, float yaw) {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, x, y, z, Set.of(), yaw, 0, true);
        return raid;
    }

    // The chest the fort's build holds above its eighth block, once the build stands.
    private static BlockPos towerChest(ServerLevel raid, WorldSchematic fort) {
        for (BlockPos q : BlockPos.betweenClosed(fort.x() - fort.halfX(), fort.y() + 8, fort.z() - fort.halfZ(),
                fort.x() + fort.halfX(), fort.y() + fort.height(), fort.z() + fort.halfZ())) {
            if (raid.getBlockState(q).is(Blocks.CHEST)) return q.immutable();
        }
        return null;
    }

    // The player looks through the spyglass for a tick.
    private void scope(ServerPlayer p) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND); // a spyglass scopes while used
        host.tick();
        p.stopUsingItem();
    }

    @Test
    void theFletchersLineEndsInTheTowerScoutedThroughASpyglass() {
        ServerPlayer p = host.login("fletcherLine", false);
        assertTrue(QuestManager.businessAt(p, FLETCHER).offers().stream().noneMatch(r -> r.questId().equals("fletcher_take_tower")),
                "the tower waits for the fletcher's other errands");
        Givers.take(p, FLETCHER, "fletcher_what_guarding");
        p.setGameMode(GameType.CREATIVE); // while the fort is built: one the raid's hostiles kill draws no build
        ServerLevel fortRaid = RaidLevels.deployPlanned(host, p, "overworld");
        WorldSchematic fort = RaidLevels.site(fortRaid, "illager_fort");
        p.teleportTo(fortRaid, fort.x() + 0.5, fort.y() + 1, fort.z() + 0.5, Set.of(), 0, 0, true);
        Ticking.until(() -> towerChest(fortRaid, fort) != null);
        assertTrue(RaidChests.takeFrom(p, towerChest(fortRaid, fort), ModItems.SUPPLY_MANIFEST.get()),
                "the manifest waits in the chest up the fort's tower");
        p.setGameMode(GameType.SURVIVAL);
        Givers.turnIn(p, FLETCHER, "fletcher_what_guarding");
        assertTrue(done(p, "fletcher_what_guarding"));

        Givers.take(p, FLETCHER, "fletcher_proving_ground");
        assertEquals(1, Net.count(p, ModItems.PHANTOM_BAIT.get()), "the bait comes with the quest");
        ServerLevel raid = raidWith(p, 1100.5, 64, 1000.5, 0);
        long day = raid.getDayTime();
        AABB around = new AABB(1100 - 48, 0, 1000 - 48, 1100 + 48, 200, 1000 + 48);
        try {
            raid.setDayTime(24000L * 7 + 15000);
            ServerLevel night = raid;
            Ticking.until(() -> night.getEntitiesOfClass(Phantom.class, around).size() >= 3);
            for (Phantom ph : night.getEntitiesOfClass(Phantom.class, around)) Hits.kill(ph, p.damageSources().playerAttack(p));
            assertTrue(done(p, "fletcher_proving_ground"), "three phantoms down");
        } finally {
            raid.setDayTime(day);
            raid.getEntitiesOfClass(Phantom.class, around).forEach(Phantom::discard);
        }

        Givers.take(p, FLETCHER, "fletcher_take_tower");
        raid = raidWith(p, 1200.5, 64, 7990.5, 0);
        RaidData data = RaidData.get(raid);
        // The window on ground no layout is planned on (a reset shifts it within 2048 of the map's origin), so no
        // earlier visit's build stands in the look; the warlord is this deploy's, not one recorded or left before.
        int[] origin = RaidManager.effectiveOrigin(raid);
        data.setOrigin(1200, 8000);
        data.setQuestNpcs(List.of());
        raid.getEntities(EntityTypeTest.forClass(LivingEntity.class), e -> WARLORD.equals(QuestActors.stampedId(e))).forEach(LivingEntity::discard);
        data.setWorldStructures(List.of(new WorldStructure(1200, 64, 8000, 2, 1, "")));
        Pillager guard = new Pillager(EntityTypes.PILLAGER, raid);
        guard.setPos(1200.5, 64, 8000.5); // at the tower, straight ahead: yaw 0 looks along +Z
        raid.addFreshEntity(guard);
        try {
            scope(p);
            assertEquals("Pillager spotted at the tower.", p.getReceivedMessages().getLast().getString());
            QuestNpcs.spawnForPlayer(raid, p); // the deploy step that brings the quest's warlord
            LivingEntity warlord = raid.getEntities(EntityTypeTest.forClass(LivingEntity.class),
                    e -> WARLORD.equals(QuestActors.stampedId(e))).getFirst();
            p.teleportTo(raid, warlord.getX(), warlord.getY(), warlord.getZ() - 10, Set.of(), 0, 0, true);
            scope(p);
            assertTrue(done(p, "fletcher_take_tower"));
            assertTrue(QuestUnlocks.has(p, DisenchantService.FLETCHER_UNLOCK_FLAG), "the fletcher's disenchanting is open");
            warlord.discard();
        } finally {
            guard.discard();
            data.setWorldStructures(List.of());
            data.setOrigin(origin[0], origin[1]);
        }
    }
}
