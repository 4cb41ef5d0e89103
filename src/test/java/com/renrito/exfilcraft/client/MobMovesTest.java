package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.entity.ApothecaryEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.OrblingEntity;
import com.renrito.exfilcraft.entity.SorcererEntity;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.WorldSchematic;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** How mobs move from typed lines: walls that stop them, their move control, a blink that lands, an attacker forgotten. */
class MobMovesTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void theBonecallerStruckAgainstHisTombsWallStaysOnHisFloorAndIsSlain() {
        ServerPlayer p = operator("wallPusher");
        p.setGameMode(GameType.CREATIVE); // the boss and the raid's hostiles leave him be: his aim stays on the boss
        ServerLevel raid = RaidLevels.deployPlanned(host(), p, "overworld");
        try {
            WorldSchematic tomb = RaidLevels.site(raid, "stormborn_tomb");
            host().run(String.format(Locale.ROOT, "/tp @s %d.5 %d %d.5", tomb.x(), tomb.y() + 1, tomb.z()));
            AABB room = new AABB(tomb.x() - 8, tomb.y() - 40, tomb.z() - 8, tomb.x() + 8, tomb.y(), tomb.z() + 8);
            Ticking.until(() -> !raid.getEntitiesOfClass(BonecallerEntity.class, room).isEmpty());
            BonecallerEntity boss = raid.getEntitiesOfClass(BonecallerEntity.class, room).getFirst();
            double floor = boss.getY();
            hold(p, Items.NETHERITE_SWORD);
            // Struck from the east again and again, each blow knocks him west until the wall stops him; the dead he
            // raises are taken away so none stands in the swing's way.
            boolean walled = false;
            for (int swings = 0; swings < 60 && boss.isAlive(); swings++) {
                raid.getEntitiesOfClass(Mob.class, room, m -> m.entityTags().contains(BonecallerEntity.RAISED_TAG))
                        .forEach(Entity::discard);
                standLookingAt(boss.blockPosition().east(2), boss.getBoundingBox().getCenter());
                key("key.attack");
                for (int i = 0; i < 20 && boss.isAlive(); i++) {
                    host().tick();
                    walled |= boss.horizontalCollision;
                }
                // On his floor or a one-block ledge of the room a blow's hop carried him onto, never inside the stone.
                assertTrue(boss.getY() < floor + 1.01 && !raid.getBlockState(boss.blockPosition()).blocksMotion(),
                        "in the room: " + boss.position());
            }
            assertTrue(walled, "the wall stopped him");
            assertFalse(boss.isAlive(), "slain");
        } finally {
            RaidLevels.restore(host(), "overworld"); // the raid back on the ground the other tests use
        }
    }

    @Test
    void anOrblingDriftsAbout() {
        ServerPlayer p = operatorAt("orblingWatcher", 15100, 15700);
        OrblingEntity orbling = spawned(p, "exfilcraft:orbling", 0, OrblingEntity.class);
        Vec3 from = orbling.position();
        Ticking.until(() -> orbling.position().distanceTo(from) > 3);
        assertTrue(orbling.position().distanceTo(from) > 3, "it drifted off its spawn point");
        orbling.discard();
    }

    @Test
    void aSorcerersBlinkLandsHimStandingOnTheGround() {
        ServerPlayer p = operatorAt("blinkWatcher", 15300, 15700);
        SorcererEntity sorcerer = spawned(p, "exfilcraft:sorcerer", 0, SorcererEntity.class);
        double ground = sorcerer.getY();
        // The player keeps closing in to 4 blocks until he blinks (a move farther than a tick's walk).
        boolean blinked = false;
        for (int i = 0; i < 60 && !blinked; i++) {
            standLookingAt(sorcerer.blockPosition().offset(4, 0, 0), sorcerer.getEyePosition());
            for (int t = 0; t < 10 && !blinked; t++) {
                Vec3 last = sorcerer.position();
                host().tick();
                blinked = sorcerer.position().distanceTo(last) > 2.0;
            }
        }
        assertTrue(blinked, "he blinked");
        assertEquals(ground, sorcerer.getY(), 1e-6, "he landed standing on the ground, not in it nor above it");
        sorcerer.discard();
    }

    @Test
    void aMobHurtByAPlayerGivesHerUpOnceSheHasBeenGoneAWhile() {
        ServerPlayer p = operatorAt("goneAlice", 15500, 15700);
        host().run("/gamemode creative"); // no enemy while creative: the hurt apothecary does not take her at once
        ApothecaryEntity apothecary = spawned(p, "exfilcraft:apothecary", 0, ApothecaryEntity.class);
        standLookingAt(apothecary.blockPosition().offset(2, 0, 0), apothecary.getEyePosition());
        key("key.attack");
        assertSame(p, apothecary.getLastHurtByMob(), "she hurt it");
        host().run(String.format(Locale.ROOT, "/tp @s %.1f 64 %.1f", p.getX() + 151, p.getZ()));
        for (int i = 0; i < 120; i++) host().tick();
        host().run("/gamemode survival");
        boolean taken = false;
        for (int i = 0; i < 40; i++) {
            host().tick();
            taken |= apothecary.getTarget() == p;
        }
        assertFalse(taken, "a player long gone is no hurt-by target");
        assertNull(apothecary.getLastHurtByMob(), "forgotten");
        apothecary.discard();
    }
}
