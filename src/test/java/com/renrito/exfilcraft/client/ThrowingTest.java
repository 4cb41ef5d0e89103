package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Thrown things from the client start: the use key throws the held splash potion, which flies and bursts where it lands;
 * a hatchet's throw stops at its static mixin accessor, which the host does not apply.
 */
class ThrowingTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void aHealingSplashThrownWithTheUseKeyAtZombiesCreditsTheLibrariansQuest() {
        leave();
        host().login("undeadSplasher", true);
        ServerPlayer p = client().serverPlayer();
        Givers.take(p, "market_merchant:librarian", "cleric_splash_undead");
        moveTo(RAID);
        assertEquals(1, host().run("!close"), "the librarian's dialog");
        assertEquals(1, host().run("/tp @s 900 64 900 0 0"), "facing along +Z");
        ServerLevel raid = p.level();
        List<Zombie> undead = new ArrayList<>();
        for (double[] at : new double[][] {{900.5, 905.5}, {901.5, 905.5}, {900.5, 906.5}}) {
            Zombie zombie = new Zombie(EntityTypes.ZOMBIE, raid);
            zombie.setPos(at[0], 64, at[1]);
            raid.addFreshEntity(zombie);
            undead.add(zombie);
        }
        int slot = 0;
        while (slot < 8 && !p.getInventory().getItem(slot).is(Items.SPLASH_POTION)) slot++;
        press("key.hotbar." + (slot + 1));
        host().tick(); // the client tick acts on the key
        assertTrue(p.getMainHandItem().is(Items.SPLASH_POTION), "the quest's potions are at hand: " + p.getMainHandItem());
        press("key.use");
        Ticking.until(() -> ModAttachments.getQuestJournal(p).completed.contains("cleric_splash_undead"));
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains("cleric_splash_undead"), "three undead in one splash");
        assertEquals(2, Net.count(p, Items.SPLASH_POTION), "one bottle thrown");
        undead.forEach(Zombie::discard);
    }

    @Test
    void aHatchetThrowStopsAtTheUnappliedLoyaltyAccessorWhichTheHostReportsAndGoesOn() {
        ServerPlayer p = operator("hatchetThrower");
        host().run("/give @s exfilcraft:iron_hatchet");
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(ModItems.IRON_HATCHET.get())) + 1));
        standLookingAt(p.blockPosition(), p.position().add(0, 20, 0)); // at the sky: nothing takes the click
        int before = host().failures().size();
        assertEquals(1, host().run("!key key.use 15"), "held past the wind-up");
        for (int i = 0; i < 17; i++) host().tick();
        assertEquals(before + 1, host().failures().size(), "reported once: the key was let go once");
        assertEquals("release use", host().failures().getLast().step());
        assertInstanceOf(AssertionError.class, host().failures().getLast().error(), "the accessor's body");
        assertTrue(host().run("/exfilcraft stats") > 0, "the next typed line runs");
    }
}
