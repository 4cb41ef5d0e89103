/*
 * Checks what a player keeps after dying, by killing a real player with a generic kill and
 * respawning them through Ticking.respawned. Each test first gives the player a kit and an XP
 * level, then compares the respawned player against those values. At home both are kept; in a raid
 * the XP orbs and the kit drop, but a Totem of Retention in the offhand saves the kit and is
 * itself spent by one. The last test posts Clone and PlayerTick events by hand to check that
 * health carries over on a non-death clone, and that a real respawn heals to full.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Deaths at home or in the Market keep kit and XP; a raid death loses them unless a Totem of Retention is held. */
class DeathKitTest {
    private final Host host = Host.shared();

    /**
     * Asserting death here makes a kill that was refused fail at once, instead of showing up later
     * as a confusing drop or inventory mismatch.
     */
    private void die(ServerPlayer p) {
        Hits.kill(p, p.damageSources().genericKill());
        assertTrue(p.isDeadOrDying());
    }

    /**
     * Counts experience orbs within two blocks of the player's bounding box. The dead player stays
     * where they died, so this measures whether XP dropped at the death spot.
     */
    private static int orbsAround(ServerPlayer p) {
        return p.level().getEntitiesOfClass(ExperienceOrb.class, p.getBoundingBox().inflate(2), o -> true).size();
    }

    @Test
    void homeDeathKeepsKitAndXp() {
        ServerPlayer p = host.login("deathAtHome", false);
        assertEquals(ModDimensions.homeLevelKey(p.getUUID()), p.level().dimension());
        p.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 7));
        p.experienceLevel = 12;
        die(p);
        // An empty inventory together with the diamonds coming back in slot 3 after respawn shows
        // the kit was held for the respawn rather than dropped.
        assertTrue(p.getInventory().isEmpty(), "nothing is left to drop");
        assertEquals(0, orbsAround(p), "no experience dropped");
        ServerPlayer back = Ticking.respawned(p);
        assertEquals(7, back.getInventory().getItem(3).getCount());
        assertEquals(12, back.experienceLevel);
    }

    @Test
    void raidDeathLosesKitUnlessATotemIsHeld() {
        ServerPlayer p = host.login("deathInRaid", false);
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("end"));
        p.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        p.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 2));
        p.experienceLevel = 9;
        die(p);
        // One orb near the corpse is the sign that this raid death dropped its XP, in contrast
        // with the zero orbs of a home death.
        assertEquals(1, orbsAround(p), "the experience drops");
        assertTrue(p.getInventory().isEmpty(), "the kit dropped");
        // With no HELD_DEATH attachment nothing is being kept for the respawn, which is why the
        // respawned player comes back empty with level 0.
        assertFalse(p.hasData(ModAttachments.HELD_DEATH.get()));
        ServerPlayer lost = Ticking.respawned(p);
        assertTrue(lost.getInventory().isEmpty());
        assertEquals(0, lost.experienceLevel);

        ServerPlayer q = host.login("deathInsured", false);
        q.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        q.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 2));
        // Two totems are held so that an offhand count of 1 afterwards proves exactly one was
        // consumed, not the whole stack.
        q.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.TOTEM_OF_RETENTION.get(), 2));
        q.experienceLevel = 9;
        die(q);
        ServerPlayer back = Ticking.respawned(q);
        assertEquals(2, back.getInventory().getItem(5).getCount());
        assertEquals(1, back.getOffhandItem().getCount(), "one totem is used up");
        assertEquals(0, back.experienceLevel, "a raid death always costs XP");
    }

    @Test
    void healthIsCarriedOverAfterACloneAndARespawnHealsFully() {
        ServerPlayer old = host.login("healthCarrier", false);
        old.setHealth(14f);
        // A clone that is no death (the End's exit portal) is not modelled by the host: posted here.
        ServerPlayer moved = new ServerPlayer(host.server(), old.level(), old.getGameProfile());
        moved.setHealth(5f);
        // The last argument is false, marking the clone as not caused by a death.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(moved, old, false));
        // The health check follows this post-tick event, so the carried-over value must be in
        // place once the tick has been handled.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(moved));
        assertEquals(14f, moved.getHealth());
        die(old);
        ServerPlayer reborn = Ticking.respawned(old);
        // One server tick passes before full health is expected on the respawned player.
        host.tick();
        assertEquals(reborn.getMaxHealth(), reborn.getHealth());
    }
}
