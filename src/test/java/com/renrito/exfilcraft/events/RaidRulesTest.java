package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Raid rules: stashes, wild villagers, daylight, traders, managed spawns, contracts, kill tallies, faction kill points, chest credit, map survey. */
class RaidRulesTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    private ServerPlayer inRaid(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(level(ModDimensions.raidLevelKey("overworld")), 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    // The player sets an ender chest down on a free spot beside them; one that went down is taken up again.
    private static boolean placeRefused(ServerPlayer p) {
        BlockPos pos = p.blockPosition().offset(1, 0, 1);
        if (!Placing.place(p, pos, new ItemStack(Items.ENDER_CHEST))) return p.level().getBlockState(pos).isAir();
        p.level().removeBlock(pos, false);
        return false;
    }

    @Test
    void enderChestsCannotBeSetDownInARaid() {
        ServerPlayer p = inRaid("stashRaider");
        // Far from where windows are planned: an extraction zone another test set at the origin refuses any block.
        p.teleportTo(0.5, 64, 6000.5);
        assertTrue(placeRefused(p));
        assertTrue(p.getSystemMessages().stream().map(Component::getString)
                .anyMatch("You can't set an ender chest down in a raid."::equals));
        p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        assertFalse(placeRefused(p));
    }

    @Test
    void wildVillagersInARaidCannotBeTalkedTo() {
        ServerPlayer p = inRaid("villagerTalker");
        var raidTalk = new PlayerInteractEvent.EntityInteract(p, InteractionHand.OFF_HAND, new Villager(EntityTypes.VILLAGER, p.level()));
        NeoForge.EVENT_BUS.post(raidTalk);
        assertTrue(raidTalk.isCanceled());
    }

    @Test
    void raidEnemiesDoNotBurnInDaylightUnlessConfigured() {
        ServerLevel raid = level(ModDimensions.raidLevelKey("overworld"));
        long saved = raid.getDayTime();
        raid.setDayTime(6000);
        Zombie z = EntityTypes.ZOMBIE.spawn(raid, new BlockPos(4000, 64, 4000), net.minecraft.world.entity.EntitySpawnReason.SPAWNER);
        z.igniteForSeconds(5f);
        host.tick();
        assertFalse(z.isOnFire());
        ExfilCraftConfig.RAID_DAYLIGHT_BURNING.set(true);
        try {
            z.igniteForSeconds(5f);
            host.tick();
            assertTrue(z.isOnFire());
        } finally {
            ExfilCraftConfig.RAID_DAYLIGHT_BURNING.set(false);
            raid.setDayTime(saved);
            z.discard();
        }
    }

    private ServerLevel raid() {
        return level(ModDimensions.raidLevelKey("overworld"));
    }

    @Test
    void untaggedWanderingTradersAreTurnedAwayAndTaggedOnesCannotBeTargeted() {
        var stray = new net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader(EntityTypes.WANDERING_TRADER, raid());
        assertFalse(raid().addFreshEntity(stray));
        var ours = new net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader(EntityTypes.WANDERING_TRADER, raid());
        ours.addTag("exfilcraft_raid_trader");
        assertTrue(raid().addFreshEntity(ours));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid());
        z.setTarget(ours);
        assertNull(z.getTarget());
        ours.discard();
    }

    private static boolean spawnRefused(ServerLevel level, net.minecraft.world.entity.EntitySpawnReason reason) {
        Zombie z = EntityTypes.ZOMBIE.spawn(level, new BlockPos(4000, 64, 4000), reason);
        if (z != null) z.discard();
        return z == null;
    }

    @Test
    void naturalMonsterSpawnsInARaidAreRefusedButTheModsOwnAreNot() {
        assertTrue(spawnRefused(raid(), net.minecraft.world.entity.EntitySpawnReason.NATURAL));
        assertFalse(spawnRefused(raid(), net.minecraft.world.entity.EntitySpawnReason.SPAWNER));
        assertFalse(RaidSpawnSuppressionHandler.asOwnSpawn(() -> spawnRefused(raid(), net.minecraft.world.entity.EntitySpawnReason.NATURAL)));
        assertFalse(spawnRefused(host.server().overworld(), net.minecraft.world.entity.EntitySpawnReason.NATURAL));
    }

    @Test
    void anActiveContractScalesMobDamageAndTwoContractsBlockDeploy() {
        ServerPlayer p = inRaid("contractCarrier");
        com.renrito.exfilcraft.item.Contract.XP_2.applyTo(p);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid());
        assertEquals(4f, Hits.taken(p, z.damageSources().source(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK, z), 2f),
                1e-4, "tier II doubles mob damage");
        var c = com.renrito.exfilcraft.registry.ModItems.contractItem(com.renrito.exfilcraft.item.Contract.XP_1);
        p.getInventory().add(new net.minecraft.world.item.ItemStack(c));
        assertFalse(ContractModifiersHandler.blocksDeploy(p));
        p.getInventory().add(new net.minecraft.world.item.ItemStack(com.renrito.exfilcraft.registry.ModItems.contractItem(com.renrito.exfilcraft.item.Contract.FACTION_1)));
        assertTrue(ContractModifiersHandler.blocksDeploy(p));
    }

    @Test
    void raidKillsAreTalliedPerMobTypeAndPerPlayer() {
        ServerPlayer killer = inRaid("tallyKiller"), victim = inRaid("tallyVictim");
        var metrics = com.renrito.exfilcraft.registry.ModAttachments.getMetrics(killer);
        long before = metrics.lifetimeMobKills.getOrDefault("minecraft:zombie", 0L);
        var src = killer.damageSources().source(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, killer);
        new Zombie(EntityTypes.ZOMBIE, raid()).hurtServer(raid(), src, Float.MAX_VALUE);
        assertEquals(before + 1, metrics.lifetimeMobKills.get("minecraft:zombie"));
        Hits.kill(victim, src);
        assertEquals(1, metrics.lifetimePlayersKilled);
        com.renrito.exfilcraft.wanted.WantedManager.clear(host.server(), killer.getUUID());
    }

    @Test
    void aRaidKillOfARivalFactionScoresAHundredPlusTenPerLevel() {
        ServerPlayer killer = inRaid("wolfHunter"), rival = inRaid("pigPrey"), mate = inRaid("wolfMate");
        com.renrito.exfilcraft.registry.ModAttachments.get(killer).faction = "wolf";
        com.renrito.exfilcraft.registry.ModAttachments.get(rival).faction = "pig";
        com.renrito.exfilcraft.registry.ModAttachments.get(mate).faction = "wolf";
        rival.experienceLevel = 3;
        var scores = com.renrito.exfilcraft.faction.FactionScoreData.get(host.server());
        long before = scores.scoreOf(com.renrito.exfilcraft.faction.Faction.WOLF);
        var src = killer.damageSources().source(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, killer);
        Hits.kill(mate, src);
        assertEquals(before, scores.scoreOf(com.renrito.exfilcraft.faction.Faction.WOLF), "no points for a faction mate");
        Hits.kill(rival, src);
        assertEquals(before + 130, scores.scoreOf(com.renrito.exfilcraft.faction.Faction.WOLF));
        assertTrue(killer.getSystemMessages().stream().anyMatch(c -> c.getString().equals("+130 to Wolf for defeating pigPrey")));
        com.renrito.exfilcraft.wanted.WantedManager.clear(host.server(), killer.getUUID());
    }

    @Test
    void openingAnUnlootedRaidChestScoresAFactionPointOnce() {
        ServerPlayer p = inRaid("chestCow");
        com.renrito.exfilcraft.registry.ModAttachments.get(p).faction = "cow";
        BlockPos pos = new BlockPos(30, 64, 30);
        raid().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        var chest = new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, Blocks.CHEST.defaultBlockState());
        raid().setBlockEntity(chest);
        chest.setLootTable(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("exfilcraft", "chests/bunker_room")));
        var scores = com.renrito.exfilcraft.faction.FactionScoreData.get(host.server());
        long before = scores.scoreOf(com.renrito.exfilcraft.faction.Faction.COW);
        var hit = new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false);
        Runnable open = () -> {
            Hands.use(p, hit);
            p.closeContainer();
        };
        open.run();
        assertEquals(before + 1, scores.scoreOf(com.renrito.exfilcraft.faction.Faction.COW));
        assertTrue(chest.getItem(0).is(net.minecraft.world.item.Items.IRON_INGOT), "opening the chest rolled the shipped chests/bunker_room table");
        open.run();
        assertEquals(before + 1, scores.scoreOf(com.renrito.exfilcraft.faction.Faction.COW), "an emptied chest is no loot source");
    }

    @Test
    void enteringAChunkAddsTheThreeByThreeAroundItToTheCarriedRaidMap() {
        ServerPlayer p = inRaid("mapSurveyor");
        p.getInventory().add(new ItemStack(com.renrito.exfilcraft.registry.ModItems.RAID_MAP.get()));
        p.teleportTo(5 * 16 + 8.5, p.getY(), 7 * 16 + 8.5); // walks into chunk (5, 7)
        ItemStack map = p.getInventory().getNonEquipmentItems().stream()
                .filter(st -> st.is(com.renrito.exfilcraft.registry.ModItems.RAID_MAP.get())).findFirst().orElseThrow();
        var survey = map.get(com.renrito.exfilcraft.registry.ModDataComponents.PENDING_SURVEY.get());
        assertEquals(9, survey.chunks().size());
        assertTrue(survey.chunks().contains(net.minecraft.world.level.ChunkPos.pack(6, 8)));
        assertEquals(p.getUUID(), survey.owner().orElseThrow());
    }
}
