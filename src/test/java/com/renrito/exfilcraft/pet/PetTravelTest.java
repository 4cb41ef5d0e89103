/*
 * Exercises PetTravel's companion handling on live overworld entities: which entities
 * gatherLeashedOrRidden picks up, how capTo trims that list, where deliver sets leashed pets down,
 * and how outMini and reuniteMini find and recall the deployed mini. Each test logs in its own
 * player, named after the test method, and works in its own area around x/z 700, 720 or 740. This
 * keeps one test's entities out of another's searches. The two helpers spawn cows and lay floors
 * before the calls under test run.
 */
package com.renrito.exfilcraft.pet;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.MiniWitherEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Pets and minis travelling with their player: who is gathered, the cap, landing spots and reuniting. */
class PetTravelTest {

    /**
     * Shared by every test in the class and set once in boot before any of them runs.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Spawns a cow at height 64 and adds it to the level so it can be leashed and found by the
     * level's searches.
     */
    static Animal cow(ServerLevel level, double x, double z) {
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(cow);
        return cow;
    }

    /**
     * Lays a 7 by 7 stone square one block below the centre, from -3 to +3 on both axes; the
     * delivery test expects pets within this same reach.
     */
    static void floor(ServerLevel level, BlockPos centre) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(centre.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    @Test
    void ledAnimalsTravelButStrayAnimalsAndMinisDoNotAndTheCapKeepsTheFirst(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        player.snapTo(700.5, 64, 700.5, 0, 0);
        Animal led = cow(level, 703, 700);
        led.setLeashedTo(player, true);
        Animal stray = cow(level, 704, 700);
        // The mini is owned by the player and leashed to them too, yet only one companion is
        // gathered, so a mini on a lead is left out.
        MiniWitherEntity mini = ModEntities.MINI_WITHER.get().create(level, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(player.getUUID());
        mini.snapTo(702, 64, 700, 0, 0);
        level.addFreshEntity(mini);
        mini.setLeashedTo(player, true);

        List<PetTravel.Companion> gathered = PetTravel.gatherLeashedOrRidden(player);
        assertEquals(1, gathered.size());
        assertSame(led, gathered.get(0).entity());
        assertTrue(gathered.get(0).leashed());
        assertFalse(gathered.get(0).mount());
        assertTrue(PetTravel.travelsOnLeadOrRidden(player, led));
        // A cow near the player but off the lead does not travel, and neither does the player
        // itself.
        assertFalse(PetTravel.travelsOnLeadOrRidden(player, stray));
        assertFalse(PetTravel.travelsOnLeadOrRidden(player, player));

        // A cap of zero gives an empty list.
        assertEquals(0, PetTravel.capTo(gathered, 0).size());
        Animal second = cow(level, 705, 700);
        second.setLeashedTo(player, true);
        List<PetTravel.Companion> two = PetTravel.gatherLeashedOrRidden(player);
        assertEquals(2, two.size());
        // With a cap of one the first gathered companion is the one kept; a cap of five, above the
        // size, keeps both.
        assertSame(two.get(0).entity(), PetTravel.capTo(two, 1).get(0).entity());
        assertEquals(2, PetTravel.capTo(two, 5).size());
    }

    @Test
    void deliveredPetsLandOnSeparateStandableColumnsBesideThePlayerStillOnTheLead(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos at = new BlockPos(720, 64, 720);
        floor(level, at);
        player.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        // Both cows start forty blocks away, so landing within three blocks of the player can only
        // come from deliver moving them.
        Animal a = cow(level, 760, 760);
        Animal b = cow(level, 761, 760);
        a.setLeashedTo(player, true);
        b.setLeashedTo(player, true);
        // Built by hand as leashed and not mounts, rather than gathered.
        List<PetTravel.Companion> pets = List.of(
                new PetTravel.Companion(a, true, false), new PetTravel.Companion(b, true, false));
        PetTravel.deliver(player, pets);
        BlockPos pa = a.blockPosition();
        BlockPos pb = b.blockPosition();
        assertNotEquals(pa, pb);
        for (BlockPos p : List.of(pa, pb)) {
            assertTrue(Math.abs(p.getX() - at.getX()) <= 3 && Math.abs(p.getZ() - at.getZ()) <= 3, p::toString);
            assertFalse(p.getX() == at.getX() && p.getZ() == at.getZ(), "not on the player's own column");
            // The same Y as the player means each pet stands on the stone floor laid one block
            // below.
            assertEquals(at.getY(), p.getY());
        }
        // Moving the pets must keep them on the player's lead.
        assertSame(player, a.getLeashHolder());
        assertSame(player, b.getLeashHolder());
    }

    @Test
    void aFarMiniIsBroughtBackAndANearOneIsLeftAlone(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos at = new BlockPos(740, 64, 740);
        floor(level, at);
        player.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        MiniWitherEntity mini = ModEntities.MINI_WITHER.get().create(level, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(player.getUUID());
        // Ten blocks east of the player, inside the range reuniteMini leaves alone.
        mini.snapTo(at.getX() + 10.5, at.getY(), at.getZ() + 0.5, 0, 0);
        level.addFreshEntity(mini);
        // outMini finds the mini through this attachment id; clearing it at the end is why outMini
        // then returns null.
        ModAttachments.get(player).deployedMiniEntity = mini.getUUID();
        assertSame(mini, PetTravel.outMini(host.server(), player.getUUID(), null));
        assertEquals(player.getUUID(), PetTravel.ownerOf(mini));

        PetTravel.reuniteMini(player);
        assertEquals(at.getX() + 10, mini.blockPosition().getX(), "within sixteen blocks it stays");
        mini.teleportTo(at.getX() + 40.5, at.getY(), at.getZ() + 0.5);
        PetTravel.reuniteMini(player);
        // Forty blocks out it is pulled in; a squared distance under 16 means within four blocks
        // of the player.
        assertTrue(mini.distanceToSqr(player) < 16, "brought beside the player: " + mini.blockPosition());

        ModAttachments.get(player).deployedMiniEntity = null;
        assertNull(PetTravel.outMini(host.server(), player.getUUID(), null));
    }
}
