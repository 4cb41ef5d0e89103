package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A neutral mob left alone until hurt, and what a player's shots, hits and broken blocks wear, from typed lines. */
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

    // After a full swing's wait he stands two blocks east of the villager and hits it with the sword.
    private static void hitWithTheSword(ServerPlayer p, Villager villager) {
        select(p, Items.DIAMOND_SWORD);
        for (int i = 0; i < 20; i++) host().tick();
        standLookingAt(villager.blockPosition().east(2), villager.getBoundingBox().getCenter());
        float before = villager.getHealth();
        key("key.attack");
        assertTrue(villager.getHealth() < before, "hit");
    }

    // He breaks the block looked at (at the point) with the pickaxe, from where he stands.
    private static void breakWithThePickaxe(ServerPlayer p, BlockPos block, Vec3 point) {
        select(p, Items.DIAMOND_PICKAXE);
        standLookingAt(p.blockPosition(), point);
        key("key.attack");
        assertTrue(p.level().getBlockState(block).isAir(), "broken");
    }

    private static int worn(ServerPlayer p, Item item) {
        select(p, item);
        return p.getMainHandItem().getDamageValue();
    }

    @Test
    void aSurvivalPlayersSwordWearsOneAHitAndHisPickaxeOneABlockButNotAPlantACreativePlayersNeither() {
        ServerPlayer p = operatorAt("swordAndPick", 16900, 17100);
        host().run("/gamemode survival");
        host().run("/give @s " + id(Items.DIAMOND_SWORD));
        host().run("/give @s " + id(Items.DIAMOND_PICKAXE));
        Villager villager = spawned(p, "minecraft:villager", 0, Villager.class);
        hitWithTheSword(p, villager);
        assertEquals(1, worn(p, Items.DIAMOND_SWORD), "a hit wears the sword by one");
        BlockPos grass = setDownAhead(p, Items.SHORT_GRASS);
        breakWithThePickaxe(p, grass, Vec3.atCenterOf(grass));
        assertEquals(0, worn(p, Items.DIAMOND_PICKAXE), "a plant, broken at once, wears nothing");
        breakWithThePickaxe(p, grass.below(), Vec3.atCenterOf(grass.below()).add(0, 0.5, 0));
        assertEquals(1, worn(p, Items.DIAMOND_PICKAXE), "a block wears the pickaxe by one");

        host().run("/gamemode creative");
        hitWithTheSword(p, villager);
        assertEquals(1, worn(p, Items.DIAMOND_SWORD), "a creative player's hit wears nothing");
        BlockPos floor = p.blockPosition().north(2).below();
        breakWithThePickaxe(p, floor, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        assertEquals(1, worn(p, Items.DIAMOND_PICKAXE), "nor his broken block");
        villager.discard();
    }
}
