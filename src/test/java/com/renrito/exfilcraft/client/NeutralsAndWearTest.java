package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A neutral mob left alone until hurt, and what a creative player's use wears, from typed lines. */
class NeutralsAndWearTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // Ticks while the raid's other hostiles near the player are taken away, so only the kept one can take him on.
    private static boolean watchWithOnly(ServerPlayer p, Entity kept, int max, java.util.function.BooleanSupplier done) {
        return watch(max, () -> {
            p.level().getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(48), e -> e != kept
                    && e instanceof Enemy).forEach(Entity::discard);
            return done.getAsBoolean();
        });
    }

    @Test
    void aZombifiedPiglinInTheNetherRaidLeavesAPassingSurvivalPlayerAloneUntilHeHitsItThenFightsHim() {
        operator("piglinPasser");
        host().run("/gamemode survival");
        moveTo(ModDimensions.raidLevelKey("nether"));
        untilRaidOpen();
        host().run("/tp @s 420.5 64 -380.5");
        ServerPlayer p = client().serverPlayer();
        ZombifiedPiglin piglin = spawned(p, "minecraft:zombified_piglin", 0, ZombifiedPiglin.class);
        // He walks south past it, two blocks to its side.
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 0", piglin.getX() + 2, piglin.getY(),
                piglin.getZ() - 4));
        host().run("!key key.forward 40");
        assertFalse(watchWithOnly(p, piglin, 100, () -> piglin.getTarget() != null || p.getLastHurtByMob() == piglin),
                "left alone: " + piglin.getTarget());

        standLookingAt(piglin.blockPosition().west(2), piglin.getBoundingBox().getCenter());
        key("key.attack");
        assertTrue(piglin.getHealth() < piglin.getMaxHealth(), "he hit it");
        assertTrue(watchWithOnly(p, piglin, 100, () -> p.getLastHurtByMob() == piglin), "it fights him");
        assertTrue(piglin.isAngry(), "angry at him");
        piglin.discard();
    }

    @Test
    void aCreativePlayersBowShotWearsNothing() {
        ServerPlayer p = operatorAt("creativeArcher", 16900, 16900);
        host().run("/gamemode creative");
        hold(p, Items.BOW);
        host().run("!key key.use 20");
        assertTrue(watch(30, () -> !p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(64),
                a -> a.getOwner() == p).isEmpty()), "shot");
        assertEquals(0, p.getMainHandItem().getDamageValue(), "the bow unworn");
    }
}
