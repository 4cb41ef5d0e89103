package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.junit.jupiter.api.Test;

/** What mobs, players and blocks drop: totems, Warden hearts, arrows, raid death loot, home crops, suppressed drops. */
class DropRulesTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    private static List<ItemEntity> drops(LivingEntity dead, ItemStack... stacks) {
        return Hits.drops(dead, dead.damageSources().source(DamageTypes.GENERIC), stacks);
    }

    private static boolean has(List<ItemEntity> list, net.minecraft.world.item.Item item) {
        return list.stream().anyMatch(e -> e.getItem().is(item));
    }

    @Test
    void mobsNeverDropTotemsButPlayersKeepTheirs() {
        ServerLevel ow = host.server().overworld();
        assertFalse(has(drops(new Zombie(EntityTypes.ZOMBIE, ow), new ItemStack(Items.TOTEM_OF_UNDYING), new ItemStack(Items.IRON_INGOT)), Items.TOTEM_OF_UNDYING));
        ServerPlayer p = host.login("totemDropper", false);
        p.teleportTo(ow, 0, 64, 0, Set.of(), 0f, 0f, false);
        assertTrue(has(drops(p, new ItemStack(Items.TOTEM_OF_UNDYING)), Items.TOTEM_OF_UNDYING));
    }

    @Test
    void wardensDropAHeartOnlyInTheDeepDark() {
        ServerLevel deep = level(ModDimensions.raidLevelKey(ModDimensions.DEEP_DARK_MAP_ID));
        long clock = deep.getDayTime(); // the overworld's, which raids share
        deep.setDayTime(clock - Math.floorMod(clock, 24000L) + 1000); // by day: no night roll on a typeless warden
        assertTrue(has(drops(new Warden(null, deep)), ModItems.WARDEN_HEART.get()));
        assertFalse(has(drops(new Warden(null, host.server().overworld())), ModItems.WARDEN_HEART.get()));
        deep.setDayTime(clock);
    }

    @Test
    void raidDeathLootDespawnsEarlyAndIsDiscardedWhenReloadedLate() {
        ServerLevel raid = level(ModDimensions.raidLevelKey("overworld"));
        ServerPlayer p = host.login("raidDropper", false);
        p.teleportTo(raid, 7000.5, 64, 7000.5, Set.of(), 0f, 0f, false);
        // Stone where the death backpack would go, so the kit falls loose and stays on the ground.
        BlockPos feet = p.blockPosition();
        for (BlockPos at : List.of(feet, feet.above())) raid.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        ItemEntity loot;
        try {
            loot = drops(p, new ItemStack(Items.IRON_SWORD)).stream().filter(e -> e.getItem().is(Items.IRON_SWORD))
                    .findFirst().orElseThrow();
        } finally {
            for (BlockPos at : List.of(feet, feet.above())) raid.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        }
        int seconds = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
        assertEquals(seconds * 20, loot.lifespan);
        // Loaded again later (a new entity from the same saved data): refused once its time is up.
        raid.setGameTime(raid.getGameTime() + seconds * 20L + 1);
        ItemEntity reloaded = new ItemEntity(raid, 7000.5, 64, 7000.5, loot.getItem().copy());
        reloaded.getPersistentData().merge(loot.getPersistentData());
        assertFalse(raid.addFreshEntity(reloaded));
    }

    @Test
    void unfertilizedHomeCropsDropNoSeedsWhenGatedAndOneCarrot() {
        ServerPlayer p = host.login("homeHarvester", false);
        ServerLevel home = level(ModDimensions.homeLevelKey(p.getUUID()));
        BlockPos pos = new BlockPos(2, 64, 2);
        List<ItemEntity> list = new ArrayList<>();
        for (ItemStack s : List.of(new ItemStack(Items.WHEAT_SEEDS, 2), new ItemStack(Items.CARROT, 3), new ItemStack(Items.WHEAT)))
            list.add(new ItemEntity(home, 2, 64, 2, s));
        ExfilCraftConfig.CROPS_DROP_SEEDS.set(false);
        try {
            NeoForge.EVENT_BUS.post(new BlockDropsEvent(home, pos, Blocks.WHEAT.defaultBlockState(), null, list, p, ItemStack.EMPTY));
        } finally {
            ExfilCraftConfig.CROPS_DROP_SEEDS.set(true);
        }
        assertEquals(List.of("minecraft:carrot x1", "minecraft:wheat x1"), list.stream()
                .map(e -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(e.getItem().getItem()) + " x" + e.getItem().getCount()).toList());
    }

    @Test
    void skeletonsAndUnarmedRaidMobsDropNoArrows() {
        ServerLevel raid = level(ModDimensions.raidLevelKey("overworld"));
        var skel = new net.minecraft.world.entity.monster.skeleton.Skeleton(EntityTypes.SKELETON, host.server().overworld());
        assertFalse(has(drops(skel, new ItemStack(Items.ARROW, 2), new ItemStack(Items.BONE)), Items.ARROW));
        assertFalse(has(drops(new Zombie(EntityTypes.ZOMBIE, raid), new ItemStack(Items.ARROW)), Items.ARROW));
        assertTrue(has(drops(new Zombie(EntityTypes.ZOMBIE, host.server().overworld()), new ItemStack(Items.ARROW)), Items.ARROW));
    }

    @Test
    void homeHostilesRaisedDeadAndBroodDropNothing() {
        ServerPlayer p = host.login("homeHunter", false);
        Zombie homeZombie = new Zombie(EntityTypes.ZOMBIE, level(ModDimensions.homeLevelKey(p.getUUID())));
        assertTrue(drops(homeZombie, new ItemStack(Items.IRON_INGOT)).isEmpty());
        Zombie raised = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        raised.addTag("exfilcraft_bonecaller_raised");
        assertTrue(drops(raised, new ItemStack(Items.IRON_INGOT)).isEmpty());
        Zombie brood = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        brood.addTag("exfilcraft_mother_brood");
        assertTrue(drops(brood, new ItemStack(Items.IRON_INGOT)).isEmpty());
        var shade = ModEntities.SHADE.get().create(host.server().overworld(), EntitySpawnReason.COMMAND);
        shade.addTag("exfilcraft_mother_brood");
        assertEquals(0, Hits.experience(shade, p.damageSources().playerAttack(p)));
    }

    @Test
    void raidMobsGiveMoreXpAtNightOnly() {
        ServerLevel raid = level(ModDimensions.raidLevelKey("overworld"));
        ServerPlayer p = host.login("nightXp", false);
        long saved = raid.getDayTime();
        try {
            raid.setDayTime(1000);
            assertEquals(10, Hits.experience(ModEntities.ENFORCER.get().create(raid, EntitySpawnReason.COMMAND),
                    p.damageSources().playerAttack(p)));
            raid.setDayTime(18000);
            assertEquals(15, Hits.experience(ModEntities.ENFORCER.get().create(raid, EntitySpawnReason.COMMAND),
                    p.damageSources().playerAttack(p)), "x1.5 by default");
        } finally {
            raid.setDayTime(saved);
        }
    }
}
