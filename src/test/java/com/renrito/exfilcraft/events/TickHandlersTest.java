package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Tick and hit handlers of the raid and gear: ranged aggro, enderite vacuum, boss credit, trait attributes. */
class TickHandlersTest {
    private final Host host = Host.shared();

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    private ServerLevel raid() {
        return host.server().getLevel(ModDimensions.raidLevelKey("nether"));
    }

    private void hit(ServerPlayer by, Zombie victim) {
        victim.hurtServer((ServerLevel) victim.level(), by.damageSources().source(DamageTypes.PLAYER_ATTACK, by), 1f);
    }

    @Test
    void aRaidMobShotFromAfarFollowsTheShooterForThreeSecondsOnly() {
        ServerPlayer p = host.login("rangedAggro", false);
        ServerLevel raid = raid();
        p.teleportTo(raid, 3060.5, 64, 3000.5, Set.of(), 0f, 0f, false);
        Zombie z = new Zombie(EntityTypes.ZOMBIE, raid);
        z.snapTo(3000.5, 64, 3000.5, 0f, 0f);
        assertTrue(raid.addFreshEntity(z));
        try {
            double base = z.getAttributeValue(Attributes.FOLLOW_RANGE);
            hit(p, z);
            assertEquals(60 + 6 - base, RangedAggroHandler.boostAmount(z), 1e-6);
            assertSame(p, z.getTarget());
            z.setTarget(null);
            host.tick();
            assertSame(p, z.getTarget(), "re-targets the shooter while the window lasts");
            ticks(60);
            assertEquals(0, RangedAggroHandler.boostAmount(z), 1e-6);
            assertNull(z.getTarget(), "out of plain range once the boost ends");

            Zombie home = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
            hit(p, home);
            assertEquals(0, RangedAggroHandler.boostAmount(home), 1e-6, "outside a raid nothing changes");
        } finally {
            z.discard();
            p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        }
    }

    @Test
    void anEnderiteChestplatePullsDropsWithinItsReachOnly() {
        ServerPlayer p = host.login("enderiteVacuum", false);
        ServerLevel ow = host.server().overworld();
        p.teleportTo(ow, -3000.5, 64, -3000.5, Set.of(), 0f, 0f, false);
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ENDERITE_CHESTPLATE.get()));
        ItemEntity near = new ItemEntity(ow, p.getX() + 3, 64, p.getZ(), new ItemStack(Items.STONE));
        ItemEntity far = new ItemEntity(ow, p.getX() + 5, 64, p.getZ(), new ItemStack(Items.STONE));
        assertTrue(ow.addFreshEntity(near) && ow.addFreshEntity(far));
        try {
            // One pass in any ten ticks, after the entities' tick; the push moves the drop on the next.
            ticks(11);
            assertTrue(near.getX() < p.getX() + 3, "pulled toward the wearer: " + near.position());
            assertEquals(p.getX() + 5, far.getX(), 1e-9);
        } finally {
            near.discard();
            far.discard();
        }
    }

    @Test
    void aBossKillCreditsEveryDamagerAndTheKiller() {
        ServerPlayer helper = host.login("bossHelper", false), killer = host.login("bossKiller", false),
                idle = host.login("bossIdle", false);
        Zombie boss = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        BossKills.markBoss(boss, "mother");
        hit(helper, boss);
        boss.hurtServer(host.server().overworld(), killer.damageSources().source(DamageTypes.PLAYER_ATTACK, killer), Float.MAX_VALUE);
        AdvancementHolder adv = host.server().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("exfilcraft", "exfiltration/the_mother"));
        for (ServerPlayer p : new ServerPlayer[] {helper, killer}) {
            assertEquals(1L, ModAttachments.getMetrics(p).postResetBossKills.get("mother"), p.getGameProfile().name());
            assertTrue(p.getAdvancements().getOrStartProgress(adv).isDone());
        }
        assertNull(ModAttachments.getMetrics(idle).postResetBossKills.get("mother"));
        assertFalse(idle.getAdvancements().getOrStartProgress(adv).isDone());
    }

    @Test
    void aTraitAppliesItsModifierOnlyWhileItsConditionHolds() {
        ServerPlayer p = host.login("traitWearer", false);
        ServerLevel ow = host.server().overworld();
        p.teleportTo(ow, 9000.5, 64, -9000.5, Set.of(), 0f, 0f, false);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait("crowded", "swift", 2));
        p.setItemSlot(EquipmentSlot.FEET, boots);
        double base = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        ticks(20);
        assertEquals(base, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, "alone: the condition fails");

        // The wearer stands still: crowded asks for a recheck every pass, so others moving count.
        ServerPlayer friend = host.login("traitCrowd", false);
        friend.teleportTo(ow, 9010.5, 64, -9000.5, Set.of(), 0f, 0f, false);
        ticks(20);
        assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > base, "another player is near");

        friend.teleportTo(ow, 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        ticks(20);
        assertEquals(base, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, "removed when he leaves");
    }
}
