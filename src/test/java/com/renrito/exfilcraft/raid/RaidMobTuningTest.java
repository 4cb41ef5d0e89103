/*
 * Tests RaidMobTuning on mobs built directly in the raid levels. Before each test, save records
 * every config value in touched and the overworld raid level's day time. putBack writes them back
 * by index, because both would otherwise carry over to later tests; AfterAll then resets both raid
 * levels. The night test applies night strength by day, by night, twice, to an illager, to a
 * Nether zombie and to skeletons, measuring their arrow damage through Hits.taken. The pillager
 * test forces weapon chances to 0 or 1 so every roll is fixed, then makes an archer join twice to
 * check that its goals and speed are set only once. join adds an entity to a level and discards
 * it, so its join handling runs without leaving mobs behind.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Raid mob tuning: night strength of natural hostiles (and their arrows), and the pillagers' weapon roll and AI. */
class RaidMobTuningTest {
    private final Host host = Host.shared();
    /**
     * This holds the overworld raid level's clock from before the test. The night test moves that
     * clock, and putBack restores it.
     */
    private long dayTime;
    /**
     * The order of this list matters, because saved holds each value at the same index as its
     * config entry.
     */
    private final List<ModConfigSpec.ConfigValue<?>> touched = List.of(
            ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_ENABLED, ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_DAMAGE_ENABLED,
            ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_MULTIPLIER, ExfilCraftConfig.PILLAGER_WEAPON_VARIETY_ENABLED,
            ExfilCraftConfig.PILLAGER_MELEE_WEAPON_CHANCE, ExfilCraftConfig.PILLAGER_BOW_CHANCE,
            ExfilCraftConfig.PILLAGER_MELEE_DAMAGE_MULTIPLIER, ExfilCraftConfig.PILLAGER_SPEED_MULTIPLIER,
            ExfilCraftConfig.PILLAGER_WEAPON_ENCHANT_CHANCE);
    /**
     * JUnit's default of one instance per test method gives every test an empty list, so
     * saved.get(i) always belongs to touched.get(i).
     */
    private final List<Object> saved = new java.util.ArrayList<>();

    @BeforeEach
    void save() {
        for (ModConfigSpec.ConfigValue<?> v : touched) saved.add(v.get());
        // The level is looked up with level() rather than fresh(), so taking this reading does not
        // reset the raid.
        dayTime = RaidLevels.level(host, "overworld").getDayTime();
    }

    @AfterEach
    @SuppressWarnings({"unchecked", "rawtypes"})
    void putBack() {
        // The raw cast is needed because saved holds plain Objects, while set expects each value's
        // own type.
        for (int i = 0; i < touched.size(); i++) ((ModConfigSpec.ConfigValue) touched.get(i)).set(saved.get(i));
        RaidLevels.level(host, "overworld").setDayTime(dayTime);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld", "nether");
    }

    @Test
    void atNightAnOverworldRaidsNaturalHostilesGrowStrongerOnceAndTheirArrowsHitHarder() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_ENABLED.set(true);
        ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_DAMAGE_ENABLED.set(true);
        ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_MULTIPLIER.set(1.5);
        // A Minecraft day is 24000 ticks, so 73000 is tick 1000 of day 3, which is morning. The
        // later 85000 is tick 13000 of the same day, after dusk.
        raid.setDayTime(24000L * 3 + 1000);
        Zombie byDay = new Zombie(EntityTypes.ZOMBIE, raid);
        RaidMobTuning.applyNightStrength(byDay, raid);
        // A zombie's base max health is 20, and by day it stays 20.
        assertEquals(20f, byDay.getMaxHealth(), 1e-4, "no bonus by day");

        raid.setDayTime(24000L * 3 + 13000);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid);
        double baseDamage = z.getAttributeValue(Attributes.ATTACK_DAMAGE);
        RaidMobTuning.applyNightStrength(z, raid);
        // It is applied twice to show the bonus does not stack: 20 × 1.5 = 30, not 45.
        RaidMobTuning.applyNightStrength(z, raid);
        assertEquals(30f, z.getMaxHealth(), 1e-4, "half again, and only once");
        // Health is raised together with the maximum, so the zombie starts at 30 of 30.
        assertEquals(30f, z.getHealth(), 1e-4, "topped up to the new max");
        // Attack damage is scaled by the same multiplier as health.
        assertEquals(baseDamage * 1.5, z.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-4);
        Pillager raider = new Pillager(EntityTypes.PILLAGER, raid);
        float raiderMax = raider.getMaxHealth();
        RaidMobTuning.applyNightStrength(raider, raid);
        assertEquals(raiderMax, raider.getMaxHealth(), 1e-4, "illagers are not natural hostiles");
        // The overworld raid is still at night here. Only the map type differs for this zombie.
        ServerLevel nether = fresh(host, "nether", zone(0, 1_000_000));
        Zombie netherZombie = new Zombie(EntityTypes.ZOMBIE, nether);
        RaidMobTuning.applyNightStrength(netherZombie, nether);
        assertEquals(20f, netherZombie.getMaxHealth(), 1e-4, "overworld maps only");

        ServerPlayer p = host.login("nightArrowTarget", false);
        // Both skeletons are built in the night overworld raid; only strong gets the bonus.
        Skeleton strong = new Skeleton(EntityTypes.SKELETON, raid), plain = new Skeleton(EntityTypes.SKELETON, raid);
        RaidMobTuning.applyNightStrength(strong, raid);
        // With a 4-point base hit, the strengthened archer's arrow gives 4 × 1.5 = 6, and the
        // plain archer's gives 4.
        assertEquals(6f, arrowHit(raid, p, strong), 1e-4, "a strengthened archer's arrow deals half again");
        assertEquals(4f, arrowHit(raid, p, plain), 1e-4);
    }

    /**
     * This builds an arrow owned by the archer and places the victim at a fixed spot. It then asks
     * Hits.taken for the damage the victim takes from a 4-point hit with that arrow as the source.
     */
    private float arrowHit(ServerLevel raid, ServerPlayer victim, Skeleton archer) {
        Arrow arrow = new Arrow(raid, archer, new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
        victim.teleportTo(raid, 5300.5, 64, 5300.5, java.util.Set.of(), 0, 0, true);
        return Hits.taken(victim, victim.damageSources().arrow(arrow, archer), 4f);
    }

    @Test
    void pillagerWeaponsRollMeleeInTheMapsMetalOrABowAndTheJoinWiresTheMatchingAttack() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        ServerLevel nether = fresh(host, "nether", zone(0, 1_000_000));
        ExfilCraftConfig.PILLAGER_WEAPON_VARIETY_ENABLED.set(true);
        // With enchant chance 0 the weapon carries no enchantment, and with melee chance 1 every
        // pillager rolls a melee weapon.
        ExfilCraftConfig.PILLAGER_WEAPON_ENCHANT_CHANCE.set(0.0);
        ExfilCraftConfig.PILLAGER_MELEE_WEAPON_CHANCE.set(1.0);
        ExfilCraftConfig.PILLAGER_MELEE_DAMAGE_MULTIPLIER.set(2.0);
        Pillager iron = new Pillager(EntityTypes.PILLAGER, raid);
        double base = iron.getAttributeValue(Attributes.ATTACK_DAMAGE);
        RaidMobTuning.applyPillagerWeapon(iron, raid);
        // In the overworld map the melee weapon is iron: a sword or an axe.
        assertTrue(iron.getMainHandItem().is(Items.IRON_SWORD) || iron.getMainHandItem().is(Items.IRON_AXE), iron.getMainHandItem().toString());
        // Melee damage is doubled by the 2.0 multiplier set above.
        assertEquals(base * 2, iron.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-4);
        Pillager gold = new Pillager(EntityTypes.PILLAGER, nether);
        RaidMobTuning.applyPillagerWeapon(gold, nether);
        // The same roll in the Nether map gives gold instead of iron.
        assertTrue(gold.getMainHandItem().is(Items.GOLDEN_SWORD) || gold.getMainHandItem().is(Items.GOLDEN_AXE), gold.getMainHandItem().toString());

        // Melee chance 0 and bow chance 1 make the bow certain. The speed multiplier of 1.25 is
        // what the second join must not stack.
        ExfilCraftConfig.PILLAGER_MELEE_WEAPON_CHANCE.set(0.0);
        ExfilCraftConfig.PILLAGER_BOW_CHANCE.set(1.0);
        ExfilCraftConfig.PILLAGER_SPEED_MULTIPLIER.set(1.25);
        Pillager archer = new Pillager(EntityTypes.PILLAGER, raid);
        double speed = archer.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // A crossbow goal is added first, so the test can see that the join replaces it rather
        // than adding a second attack.
        archer.goalSelector.addGoal(1, new RangedCrossbowAttackGoal<>(archer, 1.0, 8f));
        RaidMobTuning.applyPillagerWeapon(archer, raid);
        assertTrue(archer.getMainHandItem().is(Items.BOW));
        // This is the first join into the overworld raid; the teleports below give a second one.
        assertTrue(raid.addFreshEntity(archer));
        // Out to the Nether and back: it joins the raid a second time.
        archer.teleportTo(nether, 0.5, 64, 0.5, java.util.Set.of(), 0, 0, false);
        archer.teleportTo(raid, 0.5, 64, 0.5, java.util.Set.of(), 0, 0, false);
        // The archer is discarded after the checks' setup; its goal list and attributes can still
        // be read afterwards.
        archer.discard();
        var goals = archer.goalSelector.getAvailableGoals();
        // Exactly one bow goal remains, and neither the crossbow goal added above nor a melee goal
        // is left.
        assertEquals(1, goals.stream().filter(w -> w.getGoal() instanceof RangedBowAttackGoal).count(), "one bow goal");
        assertTrue(goals.stream().noneMatch(w -> w.getGoal() instanceof RangedCrossbowAttackGoal || w.getGoal() instanceof MeleeAttackGoal));
        // Speed is scaled by 1.25 once, not by 1.25² = 1.5625 after two joins.
        assertEquals(speed * 1.25, archer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "sped up once");

        // With variety off, applyPillagerWeapon must leave the crossbow already in hand.
        ExfilCraftConfig.PILLAGER_WEAPON_VARIETY_ENABLED.set(false);
        Pillager untouched = new Pillager(EntityTypes.PILLAGER, raid);
        untouched.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
        RaidMobTuning.applyPillagerWeapon(untouched, raid);
        assertTrue(untouched.getMainHandItem().is(Items.CROSSBOW), "variety off keeps the crossbow");
    }

    // The entity joins the level (and is taken out again, its join handled).
    private static void join(net.minecraft.world.entity.Entity e, ServerLevel level) {
        // addFreshEntity must accept the entity; otherwise its join handling never runs and the
        // checks below would test nothing.
        assertTrue(level.addFreshEntity(e));
        e.discard();
    }

    @Test
    void netherRaidPillagersJoinInAGoldHelmetThatNeverDropsAndOverworldRaidPiglinsHuntPlayers() {
        ServerLevel nether = fresh(host, "nether", zone(0, 1_000_000));
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        Pillager netherMan = new Pillager(EntityTypes.PILLAGER, nether);
        join(netherMan, nether);
        assertTrue(netherMan.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET));
        // A head drop chance of 0 means the helmet is never dropped on death.
        assertEquals(0f, netherMan.getDropChances().byEquipment(EquipmentSlot.HEAD), 1e-6);
        Pillager bannerMan = new Pillager(EntityTypes.PILLAGER, nether);
        bannerMan.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.WHITE_BANNER));
        join(bannerMan, nether);
        // A pillager already wearing a banner keeps it, rather than having it swapped for the gold
        // helmet.
        assertTrue(bannerMan.getItemBySlot(EquipmentSlot.HEAD).is(Items.WHITE_BANNER), "a worn banner stays");
        Pillager overworldMan = new Pillager(EntityTypes.PILLAGER, raid);
        join(overworldMan, raid);
        // Overworld raid pillagers join without the gold helmet.
        assertFalse(overworldMan.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET));

        var piglin = new ZombifiedPiglin(EntityTypes.ZOMBIFIED_PIGLIN, raid);
        join(piglin, raid);
        // After joining the overworld raid, a zombified piglin has a nearest-attackable-target
        // goal, while the Nether one below has none.
        assertTrue(piglin.targetSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal()
                instanceof NearestAttackableTargetGoal), "hunts players in the overworld raid");
        var netherPiglin = new ZombifiedPiglin(EntityTypes.ZOMBIFIED_PIGLIN, nether);
        join(netherPiglin, nether);
        assertTrue(netherPiglin.targetSelector.getAvailableGoals().stream().noneMatch(w -> w.getGoal()
                instanceof NearestAttackableTargetGoal), "left neutral at home");
    }
}
