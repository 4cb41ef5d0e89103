package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.entity.SoulBurn;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** Melee and mob rules: backstabs, armour pierce, burning touch, soul fire, netherite, suffocation, shield wear, pillager bolts, the wither ban, untargetable minis, enderite loot, sneaking, frozen mobs. */
class CombatRulesTest {
    private final Host host = Host.shared();

    private ServerPlayer outside(String name, double x, double z, float yaw) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(host.server().overworld(), x, 64, z, Set.of(), yaw, 0f, false);
        return p;
    }

    private static DamageSource melee(Entity attacker) {
        return attacker.damageSources().source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    @Test
    void aDaggerHitFromBehindDoublesButNotFromTheFront() {
        // the victim faces +Z (yaw 0): z=-2 is behind him, z=+2 in front
        ServerPlayer victim = outside("stabVictim", 0, 0, 0f);
        ServerPlayer back = outside("stabBehind", 0, -2, 0f), front = outside("stabFront", 0, 2, 180f);
        back.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STONE_DAGGER.get()));
        front.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STONE_DAGGER.get()));
        victim.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        assertEquals(8f, Hits.taken(victim, melee(back), 4f), 1e-4);
        assertEquals(4f, Hits.taken(victim, melee(front), 4f), 1e-4);
        back.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(4f, Hits.taken(victim, melee(back), 4f), 1e-4, "no dagger, no backstab");
    }

    @Test
    void aBurningZombieSetsThePlayerAlightOnlyWhenItIsOnFire() {
        ServerPlayer p = outside("burnTouched", 0, 0, 0f);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        var src = z.damageSources().source(DamageTypes.MOB_ATTACK, z);
        Hits.lands(p, src, 2f);
        assertFalse(p.isOnFire());
        z.igniteForSeconds(5f);
        Hits.lands(p, src, 2f);
        assertTrue(p.isOnFire());
    }

    @Test
    void soulBurningDoublesOnlyBurnDamage() {
        ServerPlayer p = outside("soulBurnt", 0, 0, 0f);
        SoulBurn.mark(p);
        try {
            assertEquals(3f, Hits.taken(p, p.damageSources().source(DamageTypes.ON_FIRE), 1.5f), 1e-4);
            assertEquals(1.5f, Hits.taken(p, p.damageSources().source(DamageTypes.LAVA), 1.5f), 1e-4);
        } finally {
            SoulBurn.clear(p);
        }
    }

    @Test
    void eachNetheritePieceCutsFireDamageAndAFullSetCancelsIt() {
        ServerPlayer p = outside("fireproofed", 0, 0, 0f);
        var fire = p.damageSources().source(DamageTypes.IN_FIRE);
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(net.minecraft.world.item.Items.NETHERITE_HELMET));
        assertEquals(3f, Hits.taken(p, fire, 4f), 1e-4);
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new ItemStack(net.minecraft.world.item.Items.NETHERITE_CHESTPLATE));
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, new ItemStack(net.minecraft.world.item.Items.NETHERITE_LEGGINGS));
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new ItemStack(net.minecraft.world.item.Items.NETHERITE_BOOTS));
        assertFalse(Hits.lands(p, fire, 4f), "a full set takes no fire damage");
    }

    @Test
    void aWarhammerAddsBackHalfOfWhatArmourAbsorbed() {
        ServerPlayer victim = outside("pierceVictim", 0, 0, 0f), smith = outside("pierceSmith", 0, 2, 180f);
        smith.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STONE_WARHAMMER.get()));
        // The stand-in works out no armour, so what armour absorbed is set by hand here.
        var container = new DamageContainer(melee(smith), 10f);
        container.setReduction(DamageContainer.Reduction.ARMOR, 4f);
        container.setNewDamage(6f);
        var e = new LivingDamageEvent.Pre(victim, container);
        NeoForge.EVENT_BUS.post(e);
        assertEquals(8f, e.getNewDamage(), 1e-4, "6 + 0.5 x 4");
    }

    @Test
    void withersCannotJoinAnyLevel() {
        var level = host.server().overworld();
        assertFalse(level.addFreshEntity(new net.minecraft.world.entity.boss.wither.WitherBoss(EntityTypes.WITHER, level)));
    }

    @Test
    void suffocatingStopsHealingAndCannotBeRemovedFromOutside() {
        ServerPlayer p = outside("suffocated", 0, 0, 0f);
        var effect = com.renrito.exfilcraft.registry.ModEffects.SUFFOCATING;
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, 200));
        p.setHealth(10f);
        p.heal(2f);
        assertEquals(10f, p.getHealth());
        assertFalse(p.removeEffect(effect));
        assertFalse(p.removeAllEffects());
        assertTrue(p.hasEffect(effect));
        SuffocatingEventHandler.allowRemoval(() -> p.removeEffect(effect));
        assertFalse(p.hasEffect(effect));
    }

    // The wear a raised shield takes from blocking a 5-damage hit.
    private static int blockWear(ServerPlayer p) {
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(net.minecraft.world.item.Items.SHIELD));
        p.startUsingItem(InteractionHand.OFF_HAND);
        Hits.lands(p, p.damageSources().generic(), 5f);
        p.stopUsingItem();
        return p.getOffhandItem().getDamageValue();
    }

    @Test
    void shieldsTakeNoWearAtHome() {
        ServerPlayer p = host.login("homeBlocker", false);
        assertTrue(com.renrito.exfilcraft.registry.ModDimensions.isHomeLevel(p.level().dimension()));
        assertEquals(0, blockWear(p));
        int vanilla = net.minecraft.world.item.Items.SHIELD.components()
                .get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS).itemDamage().apply(5f);
        assertEquals(vanilla, blockWear(outside("wildBlocker", 0, 0, 0f)), "vanilla wear outside");
    }

    @Test
    void boltPillagersLoadAndDropBoltsInsteadOfArrows() {
        var level = host.server().overworld();
        var bolter = new net.minecraft.world.entity.monster.illager.Pillager(EntityTypes.PILLAGER, level);
        bolter.setUUID(new java.util.UUID(7L, 2L));
        bolter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.CROSSBOW));
        var shot = new net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent(bolter,
                bolter.getMainHandItem(), new ItemStack(net.minecraft.world.item.Items.ARROW));
        NeoForge.EVENT_BUS.post(shot);
        assertTrue(shot.getProjectileItemStack().is(ModItems.BOLT.get()));
        var drops = Hits.drops(bolter, bolter.damageSources().generic(), new ItemStack(net.minecraft.world.item.Items.ARROW, 2));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(ModItems.BOLT.get())));
        assertFalse(drops.stream().anyMatch(d -> d.getItem().is(net.minecraft.world.item.Items.ARROW)));
        var archer = new net.minecraft.world.entity.monster.illager.Pillager(EntityTypes.PILLAGER, level);
        archer.setUUID(new java.util.UUID(7L, 3L));
        var arrow = new net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent(archer,
                new ItemStack(net.minecraft.world.item.Items.CROSSBOW), new ItemStack(net.minecraft.world.item.Items.ARROW));
        NeoForge.EVENT_BUS.post(arrow);
        assertFalse(arrow.getProjectileItemStack().is(ModItems.BOLT.get()));
    }

    @Test
    void mobsNeverTargetAMini() {
        var level = host.server().overworld();
        var mini = new com.renrito.exfilcraft.entity.MiniWardenEntity(com.renrito.exfilcraft.registry.ModEntities.MINI_WARDEN.get(), level);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, level);
        z.setTarget(mini);
        assertNull(z.getTarget());
        ServerPlayer owner = outside("miniOwner", 0, 0, 0f);
        z.setTarget(owner);
        assertSame(owner, z.getTarget());
    }

    @Test
    void anEnderiteWeaponKillSendsDropsAndXpToTheKiller() {
        ServerPlayer p = outside("enderiteLooter", 0, 0, 0f);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENDERITE_SWORD.get()));
        var mob = com.renrito.exfilcraft.registry.ModEntities.ENFORCER.get().create(p.level(), // worth 10 experience
                net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        mob.snapTo(1.5, 64, 0.5, 0f, 0f);
        int before = p.totalExperience;
        var drops = Hits.drops(mob, melee(p), new ItemStack(net.minecraft.world.item.Items.ROTTEN_FLESH, 2));
        assertTrue(drops.isEmpty(), "neither loot nor orbs on the ground: " + drops);
        assertEquals(2, p.getInventory().countItem(net.minecraft.world.item.Items.ROTTEN_FLESH));
        assertEquals(before + 10, p.totalExperience);
        assertTrue(p.level().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class, mob.getBoundingBox().inflate(3),
                o -> true).isEmpty());
    }

    @Test
    void sneakingCutsDetectionToTheConfiguredShare() {
        ServerPlayer p = outside("sneaker", 0, 0, 0f);
        assertEquals(1.0, p.getVisibilityPercent(null), 1e-9);
        p.setShiftKeyDown(true);
        assertEquals(0.5, p.getVisibilityPercent(null), 1e-9, "0.5 of range left, vanilla's 0.8 included");
        com.renrito.exfilcraft.config.ExfilCraftConfig.SNEAK_DETECTION_ENABLED.set(false);
        try {
            assertEquals(0.8, p.getVisibilityPercent(null), 1e-9, "vanilla's own sneak");
        } finally {
            com.renrito.exfilcraft.config.ExfilCraftConfig.SNEAK_DETECTION_ENABLED.set(true);
            p.setShiftKeyDown(false);
        }
    }

    @Test
    void aFrozenMobCannotMoveOrTurn() {
        Zombie z = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        z.snapTo(0.5, 64, 0.5, 0f, 0f);
        host.server().overworld().addFreshEntity(z);
        z.addEffect(new net.minecraft.world.effect.MobEffectInstance(com.renrito.exfilcraft.registry.ModEffects.FROZEN, 100));
        z.yRotO = 30f;
        z.setYRot(90f);
        z.setDeltaMovement(new net.minecraft.world.phys.Vec3(0.4, -0.1, 0.3));
        host.tick();
        z.discard();
        assertEquals(30f, z.getYRot(), 1e-4);
        assertEquals(0.0, z.getDeltaMovement().horizontalDistance());
        assertEquals(0.5, z.getX(), 1e-9);
    }
}
