package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Deaths at home or in the Market keep kit and XP; a raid death loses them unless a Totem of Retention is held. */
class DeathKitTest {
    private final Host host = Host.shared();

    private void die(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(p, p.damageSources().source(DamageTypes.GENERIC)));
    }

    private ServerPlayer respawned(ServerPlayer old) {
        ServerPlayer fresh = new ServerPlayer(host.server(), old.level(), old.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        return fresh;
    }

    private boolean xpDropCancelled(ServerPlayer p) {
        var e = new LivingExperienceDropEvent(p, null, 30);
        NeoForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    @Test
    void homeDeathKeepsKitAndXp() {
        ServerPlayer p = host.login("deathAtHome", false);
        assertEquals(ModDimensions.homeLevelKey(p.getUUID()), p.level().dimension());
        p.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 7));
        p.experienceLevel = 12;
        die(p);
        assertTrue(p.getInventory().isEmpty(), "nothing is left to drop");
        assertTrue(xpDropCancelled(p));
        ServerPlayer back = respawned(p);
        assertEquals(7, back.getInventory().getItem(3).getCount());
        assertEquals(12, back.experienceLevel);
    }

    @Test
    void raidDeathLosesKitUnlessATotemIsHeld() {
        ServerPlayer p = host.login("deathInRaid", false);
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("socialdeath"));
        if (raid == null) {
            raid = new ServerLevel(host.server(), ModDimensions.raidLevelKey("socialdeath"));
            host.server().addLevel(raid);
        }
        p.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        p.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 2));
        p.experienceLevel = 9;
        die(p);
        assertFalse(xpDropCancelled(p));
        assertFalse(p.getInventory().isEmpty(), "left for the normal drops");
        assertFalse(p.hasData(ModAttachments.HELD_DEATH.get()));

        ServerPlayer q = host.login("deathInsured", false);
        q.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        q.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 2));
        q.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.TOTEM_OF_RETENTION.get(), 2));
        q.experienceLevel = 9;
        die(q);
        ServerPlayer back = respawned(q);
        assertEquals(2, back.getInventory().getItem(5).getCount());
        assertEquals(1, back.getOffhandItem().getCount(), "one totem is used up");
        assertEquals(0, back.experienceLevel, "a raid death always costs XP");
    }

    @Test
    void healthIsCarriedOverAfterACloneAndARespawnHealsFully() {
        ServerPlayer old = host.login("healthCarrier", false);
        old.setHealth(14f);
        ServerPlayer moved = new ServerPlayer(host.server(), old.level(), old.getGameProfile());
        moved.setHealth(5f);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(moved, old, false));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(moved));
        assertEquals(14f, moved.getHealth());
        ServerPlayer reborn = new ServerPlayer(host.server(), old.level(), old.getGameProfile());
        reborn.setHealth(1f);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, old, true));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(reborn));
        assertEquals(reborn.getMaxHealth(), reborn.getHealth());
    }
}
