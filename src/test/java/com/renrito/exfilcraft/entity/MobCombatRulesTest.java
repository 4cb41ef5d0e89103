package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Combat rules of the mod's mobs: the Arbiter's guard and roar, the cataphract's break, the two creepers' blasts. */
class MobCombatRulesTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static ServerPlayer login(TestInfo info) {
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, double x, double z) {
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        mob.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    static ArbiterEntity guardingArbiter(ServerLevel level, double x, double z) {
        ArbiterEntity arbiter = spawn(ModEntities.ARBITER.get(), level, x, z);
        // (the mod's shields get their blocking component only with registries; the vanilla one has it)
        arbiter.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        arbiter.setAggressive(true);
        return arbiter;
    }

    @Test
    void theArbiterBlocksFourHitsThenTheFifthBreaksItsGuardStunsItAndWeakensBystanders(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        player.teleportTo(9001.5, 64, 9000.5);
        ArbiterEntity arbiter = guardingArbiter(level, 9000.5, 9000.5);
        var pig = spawn(EntityTypes.PIG, level, 9003.5, 9000.5);
        var zombie = spawn(EntityTypes.ZOMBIE, level, 9000.5, 9003.5);
        float full = arbiter.getHealth();
        for (int i = 0; i < 4; i++) {
            assertFalse(arbiter.hurtServer(level, level.damageSources().playerAttack(player), 5f), "block " + i);
        }
        assertEquals(full, arbiter.getHealth());
        assertFalse(arbiter.isStunned());

        assertTrue(arbiter.hurtServer(level, level.damageSources().playerAttack(player), 5f));
        assertEquals(full - 5f, arbiter.getHealth());
        assertTrue(arbiter.getOffhandItem().isEmpty());
        assertTrue(arbiter.isStunned());
        assertFalse(arbiter.hasLineOfSight(player));
        assertTrue(pig.hasEffect(MobEffects.WEAKNESS));
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        assertFalse(zombie.hasEffect(MobEffects.WEAKNESS), "monsters are spared");
    }

    @Test
    void anAxeOrAGolemBreaksTheGuardAtOnceAndAnUnawareArbiterNeverBlocks(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        ArbiterEntity axed = guardingArbiter(level, 9020.5, 9000.5);
        assertTrue(axed.hurtServer(level, level.damageSources().playerAttack(player), 3f));
        assertTrue(axed.isStunned());

        var golem = spawn(EntityTypes.IRON_GOLEM, level, 9040.5, 9002.5);
        ArbiterEntity golemHit = guardingArbiter(level, 9040.5, 9000.5);
        assertTrue(golemHit.hurtServer(level, level.damageSources().mobAttack(golem), 3f));
        assertTrue(golemHit.getOffhandItem().isEmpty());

        ArbiterEntity calm = guardingArbiter(level, 9060.5, 9000.5);
        calm.setAggressive(false);
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        assertTrue(calm.hurtServer(level, level.damageSources().playerAttack(player), 3f));
        assertFalse(calm.isStunned());
        assertFalse(calm.getOffhandItem().isEmpty());
    }

    @Test
    void theArbiterRoarsOnceAtThirtyPercentSlowingNonRaidersAndBuffingItself(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        player.teleportTo(9082.5, 64, 9000.5);
        ArbiterEntity arbiter = spawn(ModEntities.ARBITER.get(), level, 9080.5, 9000.5);
        var pillager = spawn(EntityTypes.PILLAGER, level, 9080.5, 9002.5);
        arbiter.setHealth(arbiter.getMaxHealth() * 0.3f + 2f);
        assertTrue(arbiter.hurtServer(level, level.damageSources().generic(), 1f));
        assertFalse(arbiter.hasEffect(MobEffects.STRENGTH), "still above 30%");
        arbiter.invulnerableTime = 0; // the last hit's half second of hurt cooldown run out
        assertTrue(arbiter.hurtServer(level, level.damageSources().generic(), 1f));
        assertTrue(arbiter.hasEffect(MobEffects.STRENGTH));
        assertTrue(arbiter.hasEffect(MobEffects.SPEED));
        assertEquals(1, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertFalse(pillager.hasEffect(MobEffects.SLOWNESS), "raiders are spared");

        player.removeEffect(MobEffects.SLOWNESS);
        arbiter.invulnerableTime = 0;
        assertTrue(arbiter.hurtServer(level, level.damageSources().generic(), 1f));
        assertFalse(player.hasEffect(MobEffects.SLOWNESS), "the roar is once only");
    }

    @Test
    void theCataphractDropsItsShieldAndSpeedsUpOnlyBelowThirtyFivePercentAndNotOnTheKillingBlow(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        CataphractEntity cataphract = spawn(ModEntities.CATAPHRACT.get(), level, 9100.5, 9000.5);
        cataphract.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
        double speed = cataphract.getAttributeValue(Attributes.MOVEMENT_SPEED);
        cataphract.setHealth(23f);
        assertTrue(cataphract.hurtServer(level, level.damageSources().playerAttack(player), 2f));
        assertFalse(cataphract.isDisarmoured(), "its armour 2 takes its share: 21.08/60 is still above 35%");
        cataphract.invulnerableTime = 0; // the last hit's half second of hurt cooldown run out
        assertTrue(cataphract.hurtServer(level, level.damageSources().playerAttack(player), 1f));
        assertTrue(cataphract.isDisarmoured());
        assertTrue(cataphract.getOffhandItem().isEmpty());
        assertEquals(speed * 1.35, cataphract.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        CataphractEntity killed = spawn(ModEntities.CATAPHRACT.get(), level, 9110.5, 9000.5);
        killed.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
        assertTrue(killed.hurtServer(level, level.damageSources().playerAttack(player), 100f));
        assertFalse(killed.isDisarmoured());
    }

    @Test
    void aSnowCreeperFreezesWhatItsBlastReachesAndTurnsOnlyWaterSourcesToIce(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        SnowCreeperEntity creeper = spawn(ModEntities.SNOW_CREEPER.get(), level, 9120.5, 9000.5);
        var near = spawn(EntityTypes.PIG, level, 9122.5, 9000.5);
        var far = spawn(EntityTypes.PIG, level, 9125.5, 9000.5);
        // The blasts would kill the pigs, which then freeze no more.
        near.setInvulnerable(true);
        far.setInvulnerable(true);
        BlockPos source = new BlockPos(9121, 63, 9000);
        BlockPos flowing = new BlockPos(9119, 63, 9000);
        BlockPos outside = new BlockPos(9124, 64, 9000);
        level.setBlockAndUpdate(source, Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(flowing, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 3));
        level.setBlockAndUpdate(outside, Blocks.WATER.defaultBlockState());
        creeper.explodeCreeper();
        assertTrue(creeper.isRemoved());
        assertTrue(near.hasEffect(ModEffects.FROZEN));
        assertEquals(60, near.getEffect(ModEffects.FROZEN).getDuration());
        assertFalse(far.hasEffect(ModEffects.FROZEN));
        assertTrue(level.getBlockState(source).is(Blocks.ICE));
        assertTrue(level.getBlockState(flowing).is(Blocks.WATER));
        assertTrue(level.getBlockState(outside).is(Blocks.WATER));

        SnowCreeperEntity powered = spawn(ModEntities.SNOW_CREEPER.get(), level, 9120.5, 9000.5);
        powered.thunderHit(level, new net.minecraft.world.entity.LightningBolt(EntityTypes.LIGHTNING_BOLT, level));
        powered.explodeCreeper();
        assertTrue(far.hasEffect(ModEffects.FROZEN), "a powered blast reaches twice as far");
        assertTrue(level.getBlockState(outside).is(Blocks.ICE));
    }

    @Test
    void aCreenderScattersOnlyWhatItsBlastReachesWithinItsCube(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        CreenderEntity creender = spawn(ModEntities.CREENDER.get(), level, 9140.5, 9000.5);
        var near = spawn(EntityTypes.PIG, level, 9142.5, 9000.5);
        var far = spawn(EntityTypes.PIG, level, 9144.5, 9000.5);
        // The blasts would kill the pigs, which then scatter no more.
        near.setInvulnerable(true);
        far.setInvulnerable(true);
        creender.explodeCreeper();
        assertTrue(creender.isRemoved());
        assertEquals(9144.5, far.getX());
        assertFalse(near.getX() == 9142.5 && near.getZ() == 9000.5, "the caught pig was moved");
        assertTrue(Math.abs(near.getX() - 9142.5) <= 8 && Math.abs(near.getZ() - 9000.5) <= 8);

        CreenderEntity powered = spawn(ModEntities.CREENDER.get(), level, 9140.5, 9000.5);
        powered.thunderHit(level, new net.minecraft.world.entity.LightningBolt(EntityTypes.LIGHTNING_BOLT, level));
        far.snapTo(9145.5, 64, 9000.5, 0, 0);
        powered.explodeCreeper();
        assertFalse(far.getX() == 9145.5 && far.getZ() == 9000.5, "a powered blast reaches six blocks");
        assertTrue(Math.abs(far.getX() - 9145.5) <= 16 && Math.abs(far.getZ() - 9000.5) <= 16);
    }

    static net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> drinking(ApothecaryEntity apothecary) {
        return apothecary.getMainHandItem().get(net.minecraft.core.component.DataComponents.POTION_CONTENTS).potion().orElseThrow();
    }

    @Test
    void theApothecaryVanishesOncePerFightThenHealsWhenLowAfterItsCooldownAndShrugsOffPoison(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        ApothecaryEntity apothecary = spawn(ModEntities.APOTHECARY.get(), level, 9160.5, 9000.5);
        apothecary.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        apothecary.setTarget(player);
        double speed = apothecary.getAttributeValue(Attributes.MOVEMENT_SPEED);
        apothecary.customServerAiStep(level);
        assertTrue(apothecary.isDrinking());
        assertEquals(net.minecraft.world.item.alchemy.Potions.INVISIBILITY, drinking(apothecary));
        assertTrue(apothecary.getAttributeValue(Attributes.MOVEMENT_SPEED) < speed, "slowed while drinking");
        for (int i = 0; i < 32; i++) apothecary.customServerAiStep(level);
        assertFalse(apothecary.isDrinking());
        assertEquals(400, apothecary.getEffect(MobEffects.INVISIBILITY).getDuration());
        assertTrue(apothecary.getMainHandItem().is(Items.IRON_AXE));
        assertEquals(speed, apothecary.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        apothecary.setHealth(10f);
        for (int i = 0; i < 239; i++) apothecary.customServerAiStep(level);
        assertFalse(apothecary.isDrinking(), "the drink cooldown holds");
        apothecary.customServerAiStep(level);
        assertTrue(apothecary.isDrinking());
        assertEquals(net.minecraft.world.item.alchemy.Potions.HEALING, drinking(apothecary), "a heal, not a second vanish");

        assertFalse(apothecary.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 100)));
        assertFalse(apothecary.hasEffect(MobEffects.POISON));
    }

    @Test
    void aShieldBearerRaisesItsShieldOnlyWhenAPlayerTakesAimAndSlowsWhileBlocking(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        player.teleportTo(9185.5, 64, 9000.5);
        TrophyhunterEntity hunter = spawn(ModEntities.TROPHYHUNTER.get(), level, 9180.5, 9000.5);
        hunter.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        RaiseShieldGoal goal = (RaiseShieldGoal) hunter.goalSelector.getAvailableGoals().stream()
                .map(net.minecraft.world.entity.ai.goal.WrappedGoal::getGoal).filter(RaiseShieldGoal.class::isInstance)
                .findFirst().orElseThrow();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        assertFalse(goal.canUse(), "a bow merely held is no threat");
        player.startUsingItem(net.minecraft.world.InteractionHand.MAIN_HAND);
        assertTrue(goal.canUse());

        double speed = hunter.getAttributeValue(Attributes.MOVEMENT_SPEED);
        goal.start();
        int warmup = 0;
        while (!goal.isBlocking() && warmup < 25) {
            goal.tick();
            warmup++;
        }
        assertTrue(warmup >= 8 && warmup <= 20, "warm-up of 8-20 ticks: " + warmup);
        assertTrue(hunter.isUsingShield());
        assertTrue(hunter.getUseItem().is(Items.SHIELD));
        assertEquals(speed * 0.2, hunter.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        for (int i = 0; i < 60 && goal.isBlocking(); i++) goal.tick();
        assertFalse(goal.isBlocking(), "lowered within 60 ticks");
        assertFalse(hunter.isUsingItem());
        assertEquals(speed, hunter.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        player.stopUsingItem();
    }

    @Test
    void theApothecaryTakesUpAFlaskWhenItsCooldownEndsAndThrowsOnlyAFlask(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        player.teleportTo(9210.5, 64, 9000.5);
        ApothecaryEntity apothecary = spawn(ModEntities.APOTHECARY.get(), level, 9200.5, 9000.5);
        apothecary.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        for (int i = 0; i < 159; i++) apothecary.customServerAiStep(level);
        assertTrue(apothecary.getMainHandItem().is(Items.IRON_AXE));
        apothecary.customServerAiStep(level);
        assertEquals(net.minecraft.world.item.alchemy.Potions.HARMING, drinking(apothecary), "no target: harming");
        var potions = net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion.class;
        apothecary.performRangedAttack(player, 1f);
        assertEquals(1, level.getEntitiesOfClass(potions, apothecary.getBoundingBox().inflate(3)).size());
        assertTrue(apothecary.getMainHandItem().is(Items.IRON_AXE), "back to the axe after a throw");
        apothecary.performRangedAttack(player, 1f);
        assertEquals(1, level.getEntitiesOfClass(potions, apothecary.getBoundingBox().inflate(3)).size(), "an axe is never thrown");
    }
}
