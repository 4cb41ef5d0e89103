package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Drops: raid key rolls, the death backpack, named NPC drops, faction bounty marks and mints. */
class DropHandlersTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    private ServerLevel raid() {
        return level(ModDimensions.raidLevelKey("overworld"));
    }

    private static List<ItemEntity> drops(LivingEntity dead, ItemStack... stacks) {
        return Hits.drops(dead, dead.damageSources().generic(), stacks);
    }

    private static int count(List<ItemEntity> list, Item item) {
        return list.stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void raidEnemiesRollCrateRustyAndTunnelKeysAtTheirRatesAndOthersNever() {
        long saved = raid().getDayTime();
        raid().setDayTime(1000); // day: one roll per kill
        int t1 = 0, t3 = 0, rusty = 0, tunnel = 0, kills = 3000;
        try {
            for (int i = 0; i < kills; i++) {
                List<ItemEntity> got = drops(new Zombie(EntityTypes.ZOMBIE, raid()));
                t1 += count(got, ModItems.crateKeyForTier(1));
                t3 += count(got, ModItems.crateKeyForTier(3));
                rusty += count(got, ModItems.RUSTY_KEY.get());
                tunnel += count(got, ModItems.TUNNEL_KEY.get());
            }
        } finally {
            raid().setDayTime(saved);
        }
        assertTrue(t1 > 60 && t1 < 190, "tier 1 at 4%: " + t1);
        assertTrue(rusty > 25 && rusty < 110, "rusty at 2%: " + rusty);
        assertTrue(t3 > 5 && t3 < 65 && tunnel > 5 && tunnel < 65, "1%: " + t3 + "/" + tunnel);
        int outside = 0;
        for (int i = 0; i < 300; i++) outside += drops(new Zombie(EntityTypes.ZOMBIE, host.server().overworld())).size();
        assertEquals(0, outside, "no keys outside a raid");
    }

    @Test
    void aRaidDeathPacksTheDropsIntoABackpackAndAWantedOneIntoAMurderersPack() {
        ServerPlayer p = host.login("packedCorpse", false);
        // Far from where windows are planned, so no block an earlier visit built there takes the pack's spot.
        p.teleportTo(raid(), 300.5, 64, 6300.5, Set.of(), 0f, 0f, false);
        assertEquals(0, count(drops(p, new ItemStack(Items.DIAMOND, 3)), Items.DIAMOND), "the pack holds them");
        assertTrue(raid().getBlockState(p.blockPosition()).is(ModBlocks.BACKPACK.get()));

        // A marked raider killed by another player: the kill takes his wanted level before the pack is made.
        ServerPlayer q = host.login("packedMurderer", false), hunter = host.login("packedHunter", false);
        q.teleportTo(raid(), 310.5, 64, 6300.5, Set.of(), 0f, 0f, false);
        hunter.teleportTo(raid(), 312.5, 64, 6300.5, Set.of(), 0f, 0f, false);
        WantedManager.setLevel(host.server(), q.getUUID(), q.getGameProfile().name(), 2);
        try {
            assertEquals(0, count(Hits.drops(q, hunter.damageSources().playerAttack(hunter), new ItemStack(Items.IRON_INGOT)),
                    Items.IRON_INGOT));
            assertEquals(0, WantedManager.levelOf(q));
            assertTrue(raid().getBlockState(q.blockPosition()).is(ModBlocks.MURDERERS_BACKPACK.get()), "the level at death counts");
        } finally {
            WantedManager.clear(host.server(), q.getUUID());
            WantedManager.clear(host.server(), hunter.getUUID());
        }
    }

    @Test
    void namedNpcsDropTheirPapers() {
        Zombie drowned = new Zombie(EntityTypes.DROWNED, raid());
        QuestActors.stamp(drowned, DockDrownedDropHandler.DROWNED_ID);
        assertEquals(1, count(drops(drowned), Items.PRISMARINE_SHARD));
        Pillager captain = new Pillager(EntityTypes.PILLAGER, raid());
        QuestActors.stamp(captain, PatrolOrdersDropHandler.CAPTAIN_ID);
        assertEquals(1, count(drops(captain), ModItems.PATROL_ORDERS.get()));
        Pillager plain = new Pillager(EntityTypes.PILLAGER, host.server().overworld());
        assertEquals(0, count(drops(plain), ModItems.PATROL_ORDERS.get()));
    }

    @Test
    void raidDropsAreMarkedForTheBountyAndMintedOnPickupForTheFactionThatWantsThem() {
        FactionBountyData bounty = FactionBountyData.get(host.server());
        bounty.ensureRolled(RandomSource.create(5), host.server().overworld().getGameTime(), f -> 1.0);
        Faction faction = null;
        for (Faction f : Faction.values()) {
            FactionCollectible c = bounty.forFaction(f);
            if (c != null && c != FactionCollectible.REINFORCED_ARROWS && c != FactionCollectible.SHARPENED_FLINT) faction = f;
        }
        assertNotNull(faction, "some faction has a bounty");
        FactionCollectible want = bounty.forFaction(faction);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid());
        List<ItemEntity> got = drops(z, new ItemStack(want.base(), 1), new ItemStack(Items.DIAMOND));
        // the blanket roll may already have minted it; what is still the base item is marked
        assertTrue(got.stream().anyMatch(e -> e.getItem().is(want.base()) || e.getItem().is(want.item())));
        assertTrue(got.stream().filter(e -> e.getItem().is(want.base())).allMatch(e -> e.getItem().has(ModDataComponents.BOUNTY_ELIGIBLE.get())));
        assertFalse(got.stream().anyMatch(e -> e.getItem().is(Items.DIAMOND) && e.getItem().has(ModDataComponents.BOUNTY_ELIGIBLE.get())));
        assertFalse(count(drops(new Zombie(EntityTypes.ZOMBIE, host.server().overworld()), new ItemStack(want.base()))
                .stream().filter(e -> e.getItem().has(ModDataComponents.BOUNTY_ELIGIBLE.get())).toList(), want.base()) > 0);

        ServerPlayer p = host.login("bountyPicker", false);
        p.teleportTo(raid(), 320, 64, 300, Set.of(), 0f, 0f, false);
        ModAttachments.get(p).faction = faction.id();
        ItemEntity marked = new ItemEntity(raid(), 320, 64, 300, new ItemStack(want.base(), 1));
        marked.getItem().set(ModDataComponents.BOUNTY_ELIGIBLE.get(), true);
        marked.discard();
        assertTrue(Hands.pickUp(p, marked.getItem()));
        assertEquals(1, p.getInventory().countItem(want.item()), "minted into the collectible");
        assertEquals(0, p.getInventory().countItem(want.base()), "not picked up as it lay");
    }

    @Test
    void theEnforcerLeavesAContractOnItsKillerAndThePhoenixMapPaysDoubleXp() {
        ServerPlayer killer = host.login("enforcerSlayer", false);
        Pillager enforcer = new Pillager(EntityTypes.PILLAGER, raid());
        QuestActors.stamp(enforcer, EnforcerDropHandler.ENFORCER_ID);
        ItemStack contract = Hits.drops(enforcer, killer.damageSources().playerAttack(killer)).stream().map(ItemEntity::getItem)
                .filter(st -> st.is(Items.WRITTEN_BOOK)).findFirst().orElseThrow();
        String page = contract.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT).pages().get(0).raw().getString();
        assertTrue(page.startsWith("Locate and eliminate enforcerSlayer."), page);

        ServerLevel phoenix = level(ModDimensions.raidLevelKey("phoenix"));
        long saved = phoenix.getDayTime();
        phoenix.setDayTime(1000);
        try {
            var mob = ModEntities.ENFORCER.get().create(phoenix, EntitySpawnReason.COMMAND); // worth 10
            assertEquals(20, Hits.experience(mob, killer.damageSources().playerAttack(killer)));
        } finally {
            phoenix.setDayTime(saved);
        }
    }

    @Test
    void skinnedArmourLandsOnTheGroundInItsOwnLookButATemplateKeepsItsSkin() {
        ServerPlayer p = host.login("skinDropper", false);
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        chest.set(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                new net.minecraft.world.item.equipment.Equippable(net.minecraft.world.entity.EquipmentSlot.CHEST, java.util.Optional.empty()));
        assertTrue(com.renrito.exfilcraft.armorskin.ArmorSkins.apply(chest, com.renrito.exfilcraft.armorskin.ArmorSkins.TEMPLAR));
        p.setItemInHand(InteractionHand.MAIN_HAND, chest);
        assertTrue(p.drop(false));
        ItemEntity tossed = p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3),
                e -> e.getItem().is(Items.IRON_CHESTPLATE)).get(0);
        assertNull(com.renrito.exfilcraft.armorskin.ArmorSkins.skinOf(tossed.getItem()));
        tossed.discard();

        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.set(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                new net.minecraft.world.item.equipment.Equippable(net.minecraft.world.entity.EquipmentSlot.FEET, java.util.Optional.empty()));
        com.renrito.exfilcraft.armorskin.ArmorSkins.apply(boots, com.renrito.exfilcraft.armorskin.ArmorSkins.THIEF);
        ItemStack template = new ItemStack(ModItems.ARMOR_SKIN_TEMPLATE.get());
        template.set(ModDataComponents.ARMOR_SKIN.get(), "thief");
        List<ItemEntity> dropped = drops(new Zombie(EntityTypes.ZOMBIE, host.server().overworld()), boots, template);
        assertNull(com.renrito.exfilcraft.armorskin.ArmorSkins.skinOf(dropped.get(0).getItem()));
        assertEquals("thief", com.renrito.exfilcraft.armorskin.ArmorSkins.skinOf(dropped.get(1).getItem()));
    }

    private long fragmentsNear(ServerLevel level, BlockPos at) {
        return java.util.stream.StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity ie && ie.getItem().is(ModItems.CRYSTAL_FRAGMENT.get()) && e.blockPosition().closerThan(at, 2))
                .count();
    }

    @Test
    void aCrystalDestroyedInTheEndRaidLeavesAFragmentNextTickButARelitOneDoesNot() {
        ServerLevel end = level(ModDimensions.raidLevelKey("end"));
        var crystal = new net.minecraft.world.entity.boss.enderdragon.EndCrystal(end, 150.5, 70, 150.5);
        var relit = new net.minecraft.world.entity.boss.enderdragon.EndCrystal(end, 170.5, 70, 150.5);
        relit.getPersistentData().putBoolean("exfilcraft:relitCrystal", true);
        var unloaded = new net.minecraft.world.entity.boss.enderdragon.EndCrystal(end, 190.5, 70, 150.5);
        for (var c : List.of(crystal, relit, unloaded)) assertTrue(end.addFreshEntity(c));
        crystal.kill(end);
        relit.kill(end);
        unloaded.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        host.tick();
        host.tick();
        assertEquals(1, fragmentsNear(end, new BlockPos(150, 70, 150)));
        assertEquals(0, fragmentsNear(end, new BlockPos(170, 70, 150)));
        assertEquals(0, fragmentsNear(end, new BlockPos(190, 70, 150)), "only a destroyed crystal drops");
    }
}
