package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import org.junit.jupiter.api.Test;

/** Weapon and armour effects in a fight (cleave, echo, enderite throw and yank), mob ammo, silence, and who may not hurt whom. */
class CombatHandlersTest {
    private final Host host = Host.shared();

    private ServerPlayer at(String name, double x, double z) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(host.server().overworld(), x, 64, z, Set.of(), 0f, 0f, false);
        return p;
    }

    private Zombie zombie(double x, double z) {
        ServerLevel ow = host.server().overworld();
        Zombie zb = new Zombie(EntityTypes.ZOMBIE, ow);
        zb.setPos(x, 64, z);
        ow.addFreshEntity(zb);
        return zb;
    }

    private static DamageSource melee(Entity attacker) {
        return attacker.damageSources().source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    private static boolean incomingCancelled(LivingEntity victim, DamageSource src) {
        return !Hits.lands(victim, src, 3f);
    }

    @Test
    void aGreatswordSwingSplashesAroundTheStruckMobOnly() {
        ServerPlayer p = at("cleaver", 600, 600);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STONE_GREATSWORD.get()));
        for (int i = 0; i < 20; i++) host.tick(); // a full swing's charge
        Zombie struck = zombie(601, 600), beside = zombie(602, 600), far = zombie(620, 600);
        float full = beside.getHealth();
        struck.hurtServer(host.server().overworld(), melee(p), 6f);
        assertTrue(beside.getHealth() < full, "the neighbour takes the cleave");
        assertEquals(full, far.getHealth(), 1e-4);
        assertEquals(full - 6f * (1 - 0.4f / 25), struck.getHealth(), 1e-4, "the struck mob takes no second hit (its armour takes its share)");
    }

    @Test
    void echoGearSendsAShareOfBlockedAndDealtDamageIntoNeighbours() {
        ServerPlayer blocker = at("echoBlocker", 640, 600);
        Zombie near = zombie(640.5, 600.5);
        float full = near.getHealth();
        blocker.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ECHO_SHIELD.get()));
        blocker.startUsingItem(InteractionHand.OFF_HAND);
        Hits.lands(blocker, blocker.damageSources().generic(), 4f);
        assertEquals(full - 1.92f, near.getHealth(), 1e-4, "50% of the 4 blocked, less the zombie's armour's share");
        assertEquals(blocker.getMaxHealth(), blocker.getHealth(), 1e-4, "the blocker is spared");

        ServerPlayer striker = at("echoStriker", 660, 600);
        striker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_DAGGER.get()));
        for (int i = 0; i < 20; i++) host.tick(); // a full swing's charge
        Zombie victim = zombie(661, 600), beside = zombie(661.5, 600.5);
        float before = beside.getHealth();
        victim.hurtServer(striker.level(), melee(striker), 10f);
        assertTrue(beside.getHealth() < before, "the echo weapon rings into the neighbour");
        assertEquals(striker.getMaxHealth(), striker.getHealth(), 1e-4);
    }

    @Test
    void enderiteArmourThrowsTheAttackerOnePerPiece() {
        ServerPlayer wearer = at("enderiteWearer", 700, 600);
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ENDERITE_CHESTPLATE.get()));
        Zombie attacker = zombie(702, 600), bystander = zombie(700, 602);
        Hits.lands(wearer, attacker.damageSources().source(DamageTypes.MOB_ATTACK, attacker), 3f);
        double back = ExfilCraftConfig.ENDERITE_SHOVE_BACK.get(), up = ExfilCraftConfig.ENDERITE_SHOVE_UP.get();
        assertEquals(new Vec3(702 + back, 64 + up, 600), attacker.position());
        assertEquals(new Vec3(700, 64, 602), bystander.position(), "one piece throws one");
    }

    @Test
    void anEnderiteWeaponHitPullsTheVictimTowardTheAttacker() {
        ServerPlayer p = at("enderiteYanker", 740, 600);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENDERITE_SWORD.get()));
        for (int i = 0; i < 20; i++) host.tick(); // a full swing's charge
        Zombie victim = zombie(743, 600);
        victim.hurtServer(p.level(), melee(p), 4f);
        double yank = ExfilCraftConfig.ENDERITE_YANK_STRENGTH.get();
        assertEquals(-yank, victim.getDeltaMovement().x, 1e-6, "knocked toward the attacker");
        victim.discard(); // else it fights back and shoves the attacker about before the next swing
        for (int i = 0; i < 20; i++) host.tick();
        Zombie swung = zombie(743, 600);
        p.attack(swung);
        assertEquals(-yank, swung.getDeltaMovement().x, 1e-6, "a full swing of the attack key pulls too");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Zombie other = zombie(745, 600);
        other.hurtServer(p.level(), melee(p), 4f);
        assertEquals(0.4, other.getDeltaMovement().x, 1e-6, "a plain hit knocks it away");
    }

    private static UUID uuidWithParity(int mod, int want) {
        for (long i = 1; ; i++) {
            UUID u = new UUID(0x5eedL, i);
            if (Math.floorMod(u.hashCode(), mod) == want) return u;
        }
    }

    @Test
    void bowMobsShootAndDropReinforcedArrowsBySeedButSkeletonsNever() {
        ServerLevel ow = host.server().overworld();
        Zombie archer = new Zombie(EntityTypes.ZOMBIE, ow);
        archer.setUUID(uuidWithParity(2, 1));
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        var shot = new LivingGetProjectileEvent(archer, archer.getMainHandItem(), new ItemStack(Items.ARROW));
        NeoForge.EVENT_BUS.post(shot);
        assertTrue(shot.getProjectileItemStack().is(ModItems.REINFORCED_ARROWS.get()));
        List<ItemEntity> drops;
        ExfilCraftConfig.MOB_REINFORCED_DROP_CHANCE.set(1.0);
        try {
            drops = Hits.drops(archer, ow.damageSources().generic());
        } finally {
            ExfilCraftConfig.MOB_REINFORCED_DROP_CHANCE.set(0.1);
        }
        int n = drops.stream().filter(d -> d.getItem().is(ModItems.REINFORCED_ARROWS.get())).mapToInt(d -> d.getItem().getCount()).sum();
        assertTrue(n >= 1 && n <= 2, "1-2 dropped: " + n);
        Skeleton skel = new Skeleton(EntityTypes.SKELETON, ow);
        skel.setUUID(archer.getUUID());
        skel.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        var plain = new LivingGetProjectileEvent(skel, skel.getMainHandItem(), new ItemStack(Items.ARROW));
        NeoForge.EVENT_BUS.post(plain);
        assertTrue(plain.getProjectileItemStack().is(Items.ARROW));
    }

    @Test
    void aWalkingTradersStepsAreHeardBySculkButNotWhileItIsSilenced() {
        ServerPlayer owner = host.login("sculkListener", false);
        ServerLevel home = host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        var trader = home.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(
                net.minecraft.world.entity.npc.villager.Villager.class), com.renrito.exfilcraft.dimension.HomeDimensionManager::isTrader).get(0);
        Vec3 from = trader.position();
        // It wanders over the plot's own ground, climbing and dropping where that is uneven: a step on the ground is heard.
        com.renrito.exfilcraft.Ticking.until(() -> trader.position().distanceTo(from) > 2
                && SculkHearing.heardNear(home, trader.blockPosition(), 2));
        assertTrue(SculkHearing.heardNear(home, trader.blockPosition(), 2), "its steps are heard");
        trader.addEffect(new MobEffectInstance(ModEffects.SILENCE, 2000));
        Vec3 then = trader.position();
        long silenced = home.getGameTime();
        com.renrito.exfilcraft.Ticking.until(() -> home.getGameTime() > silenced + 40 && trader.position().distanceTo(then) > 3);
        assertTrue(trader.position().distanceTo(then) > 3, "it walked on");
        assertFalse(SculkHearing.heardNear(home, trader.blockPosition(), 2), "its silenced steps are not, once the heard ones fade");
        trader.removeEffect(ModEffects.SILENCE);
        host.logout(owner);
    }

    @Test
    void theBonecallerCannotHurtTheUndeadItRaises() {
        ServerLevel ow = host.server().overworld();
        BonecallerEntity caller = new BonecallerEntity(ModEntities.BONECALLER.get(), ow);
        var src = caller.damageSources().source(DamageTypes.MOB_ATTACK, caller);
        assertTrue(incomingCancelled(new Zombie(EntityTypes.ZOMBIE, ow), src));
        assertFalse(incomingCancelled(at("bonecallerFoe", 800, 600), src));
    }

    @Test
    void residentsAtHomeCannotBeHurtByPlayersButMobsStillBiteThem() {
        ServerPlayer owner = host.login("residentGuard", false);
        ServerLevel home = host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        var data = ModAttachments.get(owner);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        assertTrue(incomingCancelled(pv, melee(owner)));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, home);
        assertFalse(incomingCancelled(pv, z.damageSources().source(DamageTypes.MOB_ATTACK, z)));
    }

    private net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment(
            net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key) {
        return host.server().overworld().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(key);
    }

    // A volley of arrows loosed from the archer's eyes straight at the target (as a bow would), flown until landed.
    private List<net.minecraft.world.entity.projectile.arrow.Arrow> volley(ServerPlayer archer, Entity target, int count,
            Item ammo, ItemStack bow) {
        List<net.minecraft.world.entity.projectile.arrow.Arrow> arrows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(archer.level(), archer, new ItemStack(ammo), bow);
            Vec3 aim = target.position().add(0, 1, 0).subtract(arrow.position());
            arrow.shoot(aim.x, aim.y, aim.z, 3.0F, 0F);
            archer.level().addFreshEntity(arrow);
            arrows.add(arrow);
        }
        for (int i = 0; i < 10; i++) host.tick();
        return arrows;
    }

    @Test
    void reclaimRefundsAboutTenPercentOfArrowsPerLevelOnEntityHits() {
        ServerPlayer archer = at("reclaimArcher", 820, 600);
        ItemStack bow = new ItemStack(Items.BOW);
        bow.enchant(enchantment(com.renrito.exfilcraft.registry.ModEnchantments.RECLAIM), 2);
        Zombie target = zombie(830, 600);
        var arrows = volley(archer, target, 500, Items.ARROW, bow);
        assertTrue(target.getHealth() < target.getMaxHealth(), "the arrows hurt it");
        assertTrue(arrows.get(0).isRemoved() && arrows.get(1).isAlive(),
                "the one that hurt it is spent; the rest, turned away by its hurt cooldown, bounce off and stay stuck in the ground");
        int back = archer.getInventory().countItem(Items.ARROW);
        assertTrue(back > 55 && back < 150, "about 20% of 500: " + back);
        arrows.addAll(volley(archer, target, 50, Items.SPECTRAL_ARROW, new ItemStack(Items.BOW)));
        assertEquals(0, archer.getInventory().countItem(Items.SPECTRAL_ARROW), "no enchantment, no refund");
        arrows.forEach(Entity::discard);
        target.discard();
    }

    private static ItemStack[] bones() {
        ItemStack[] six = new ItemStack[6];
        for (int i = 0; i < 6; i++) six[i] = new ItemStack(Items.BONE);
        return six;
    }

    @Test
    void luckyThrowCopiesAboutAQuarterOfTheDropsPerLevelOnAProjectileKill() {
        ServerPlayer thrower = at("luckyThrower", 840, 600);
        ItemStack dagger = new ItemStack(ModItems.STONE_DAGGER.get());
        dagger.enchant(enchantment(com.renrito.exfilcraft.registry.ModEnchantments.LUCKY_THROW), 1);
        var thrown = new net.minecraft.world.entity.projectile.arrow.Arrow(thrower.level(), thrower, new ItemStack(Items.ARROW), dagger);
        // 67 kills of zombies wearing six bones each: 402 drops.
        int extra = 0;
        for (int i = 0; i < 67; i++) {
            Zombie victim = zombie(842, 600);
            extra += Hits.drops(victim, victim.damageSources().arrow(thrown, thrower), bones()).size() - 6;
        }
        assertTrue(extra > 55 && extra < 150, "about 25% of 402: " + extra);
        thrower.setItemInHand(InteractionHand.MAIN_HAND, dagger);
        Zombie victim = zombie(842, 600);
        assertEquals(6, Hits.drops(victim, melee(thrower), bones()).size(), "a melee kill is no lucky throw");
    }

    @Test
    void aTippedArrowSplashesItsEffectOnMobsNearWhereItStrikesScaledByDistanceAndOnlyOnce() {
        ServerPlayer archer = at("splashArcher", 860, 600);
        ItemStack tipped = new ItemStack(Items.TIPPED_ARROW);
        tipped.set(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                new net.minecraft.world.item.alchemy.PotionContents(net.minecraft.world.item.alchemy.Potions.POISON));
        Zombie struck = zombie(870.5, 600.5), near = zombie(871.5, 601.5), far = zombie(878.5, 600.5);
        // Dropped onto the first zombie's head: it strikes it and is spent there.
        var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(archer.level(), archer, tipped, new ItemStack(Items.BOW));
        arrow.setPos(870.5, 68, 600.5);
        arrow.shoot(0, -1, 0, 1.0F, 0F);
        archer.level().addFreshEntity(arrow);
        for (int i = 0; i < 10; i++) host.tick();
        assertTrue(arrow.isRemoved(), "spent on the zombie it struck");
        var poison = net.minecraft.world.effect.MobEffects.POISON;
        assertTrue(near.hasEffect(poison));
        int first = near.getEffect(poison).getDuration();
        assertTrue(first > 0 && first < 900 / 2 + 1, "at most the potency share of 900 ticks: " + first);
        assertFalse(far.hasEffect(poison));
        assertTrue(struck.getEffect(poison).getDuration() <= 900 / 8, "the one it struck takes the arrow's own eighth, not the splash");
        List.of(arrow, struck, near, far).forEach(Entity::discard);
    }

    @Test
    void anEnderitePickaxeSendsMinedDropsToTheInventoryButAPlainOneDoesNot() {
        ServerPlayer miner = at("enderiteMiner", 880, 600);
        ServerLevel ow = host.server().overworld();
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(881, 63, 600);
        miner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENDERITE_PICKAXE.get()));
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(ow, 881, 63, 600, new ItemStack(Items.COBBLESTONE, 3))));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockDropsEvent(ow, pos,
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), null, drops, miner, miner.getMainHandItem()));
        assertTrue(drops.isEmpty());
        assertEquals(3, miner.getInventory().countItem(Items.COBBLESTONE));
        miner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        List<ItemEntity> plain = new ArrayList<>(List.of(new ItemEntity(ow, 881, 63, 600, new ItemStack(Items.COBBLESTONE))));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockDropsEvent(ow, pos,
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), null, plain, miner, miner.getMainHandItem()));
        assertEquals(1, plain.size());
    }

    @Test
    void sculkRemembersAStepForTwoSecondsButNotASneakingOne() {
        ServerPlayer p = at("sculkStepper", 900, 620);
        ServerLevel ow = host.server().overworld();
        p.setShiftKeyDown(true);
        NeoForge.EVENT_BUS.post(new VanillaGameEvent(ow, GameEvent.STEP, new Vec3(900, 64, 620), p));
        p.setShiftKeyDown(false);
        net.minecraft.core.BlockPos near = new net.minecraft.core.BlockPos(902, 64, 620);
        assertFalse(SculkHearing.heardNear(ow, near, 4), "sneaking steps are not heard");
        NeoForge.EVENT_BUS.post(new VanillaGameEvent(ow, GameEvent.STEP, new Vec3(900, 64, 620), p));
        assertTrue(SculkHearing.heardNear(ow, near, 4));
        assertFalse(SculkHearing.heardNear(ow, near.east(10), 4));
        long saved = ow.getGameTime();
        ow.setGameTime(saved + 41);
        try {
            assertFalse(SculkHearing.heardNear(ow, near, 4), "forgotten after 40 ticks");
        } finally {
            ow.setGameTime(saved);
        }
    }

    @Test
    void mobShieldsWearWhenTheyBlockButAResidentsShieldNeverBreaks() {
        ServerLevel ow = host.server().overworld();
        Zombie guard = zombie(920, 620);
        guard.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.IRON_SHIELD.get()));
        guard.startUsingItem(InteractionHand.OFF_HAND);
        guard.hurtServer(ow, ow.damageSources().generic(), 5f);
        int expected = ModItems.IRON_SHIELD.get().components().get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS).itemDamage().apply(5f);
        assertTrue(expected > 0);
        assertEquals(expected, guard.getOffhandItem().getDamageValue());

        var resident = new com.renrito.exfilcraft.entity.PlotVillagerEntity(com.renrito.exfilcraft.registry.ModEntities.PLOT_VILLAGER.get(), ow);
        ItemStack worn = new ItemStack(Items.SHIELD);
        worn.setDamageValue(worn.getMaxDamage() - 2);
        resident.setItemInHand(InteractionHand.OFF_HAND, worn);
        resident.startUsingItem(InteractionHand.OFF_HAND);
        resident.hurtServer(ow, ow.damageSources().generic(), 20f);
        assertFalse(resident.getOffhandItem().isEmpty(), "never broken");
        assertEquals(worn.getMaxDamage() - 1, resident.getOffhandItem().getDamageValue(), "one use is always left");
    }
}
