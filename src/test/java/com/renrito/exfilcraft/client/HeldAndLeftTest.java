package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.raid.RaidManager;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the jobs hold and leave: an item over a restart, the bow's wear, the gas's death line, eyes, the client's player. */
class HeldAndLeftTest {

    @AfterEach
    void leaveClient() {
        leave();
    }

    // A fresh operator on open overworld ground of their own.
    private static ServerPlayer operatorAt(String name, int x, int z) {
        operator(name);
        moveTo(Level.OVERWORLD);
        assertEquals(1, host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5 0 0", x, z)));
        return client().serverPlayer();
    }

    @Test
    void aWoolItemLeftLyingIsStillWoolAfterARestart() {
        ServerPlayer p = operatorAt("woolLeaver", -23100, 23100);
        host().run("/give @s white_wool 3");
        select(p, Items.WHITE_WOOL);
        key("key.drop");
        ItemEntity dropped = p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(4)).getFirst();
        UUID id = dropped.getUUID();

        host().restart();
        operator("woolLeaver");
        ItemEntity back = assertInstanceOf(ItemEntity.class, host().server().overworld().getEntity(id));
        assertTrue(back.getItem().is(Items.WHITE_WOOL), "still wool: " + back.getItem());
        assertEquals(1, back.getItem().getCount());
        assertTrue(back.hasPickUpDelay(), "the toss's pickup delay kept");
        back.discard();
    }

    @Test
    void aBowLosesOneDurabilityAShot() {
        ServerPlayer p = operatorAt("bowWearer", -23300, 23100);
        host().run("/give @s bow");
        host().run("/give @s arrow 2");
        select(p, Items.BOW);
        for (int shots = 1; shots <= 2; shots++) {
            assertEquals(1, host().run("!key key.use 20"));
            for (int i = 0; i < 22; i++) host().tick();
            assertEquals(shots, p.getMainHandItem().getDamageValue(), "worn by each shot");
        }
        p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(64), a -> a.getOwner() == p)
                .forEach(Entity::discard);
    }

    @Test
    void aPlayerTheGasKillsLeavesABackpackWhoseCauseReadsChokedOnTheToxicGas() {
        ServerPlayer p = operator("gasChoker");
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = p.level();
        int[] o = RaidManager.effectiveOrigin(raid);
        int half = RaidManager.mapForLevelPublic(raid).mapSize() / 2;
        host().run("/give @s gold_ingot 5");
        boolean allow = ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get();
        int drain = ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.get();
        ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(true);
        ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.set(20); // a second's gas takes a full health
        try {
            host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", o[0] + half + 10, o[1] - 77));
            untilHostilesKeptOff(p, () -> !p.isAlive());
        } finally {
            ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(allow);
            ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.set(drain);
        }
        assertFalse(p.isAlive(), "the gas killed him");
        BackpackBlockEntity pack = assertInstanceOf(BackpackBlockEntity.class, raid.getBlockEntity(p.blockPosition()));
        // The backpack's screen and tooltip show the cause tidied, as read through the mod's language file.
        assertEquals("Choked on the toxic gas", DeathBackpack.tidyCause(pack.mark().cause()));
        Ticking.respawned(p);
    }

    @Test
    void aPlayersEyesStandAt162OverTheirFeet() {
        operatorAt("eyeStander", -23500, 23100);
        LocalPlayer alice = Minecraft.getInstance().player;
        assertEquals(1.62, alice.getEyeY() - alice.getY(), 1.0E-5);
        assertEquals(1.62, client().serverPlayer().getEyeHeight(), 1.0E-5);
    }

    @Test
    void afterBothPlayersLogOutAndBobLogsInFirstTheKeysStillActAsAlice() {
        operator("keysAlice");
        host().login("keysBob", false);
        try {
            assertEquals(1, host().run("!logout keysAlice"));
            assertEquals(1, host().run("!logout keysBob"));
            assertEquals(1, host().run("!login keysBob"));
            assertNull(Minecraft.getInstance().player, "Bob is no local player of Alice's client");
            assertEquals(1, host().run("!login keysAlice"));
            key("key.hotbar.3");
            ServerPlayer alice = host().server().getPlayerList().getPlayerByName("keysAlice");
            ServerPlayer bob = host().server().getPlayerList().getPlayerByName("keysBob");
            assertSame(alice, client().serverPlayer(), "Alice is the local player");
            assertEquals(2, alice.getInventory().getSelectedSlot(), "the key acted as Alice");
            assertEquals(0, bob.getInventory().getSelectedSlot(), "and not as Bob");
        } finally {
            ServerPlayer bob = host().server().getPlayerList().getPlayerByName("keysBob");
            if (bob != null) host().logout(bob);
        }
    }
}
