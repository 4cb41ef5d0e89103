/*
 * Tests mod entities through their registered types on the shared host, logging players in under
 * the test method name. The first test sweeps every entity type in the exfilcraft namespace and
 * collects the path of any type that fails to create its own entity. The remaining tests each
 * build one entity and drive it by direct calls. They cover a mini wither's invulnerability and
 * stowing by its owner, a mimic waking on a click or a hit, and a caught thrown dagger refunding a
 * blade to the matching dagger in the inventory.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Entities through their registered types: creation, minis, the mimic and thrown daggers. */
class EntityBehaviourTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Logs in under the test method name and moves the player to the overworld.
     */
    static ServerPlayer login(TestInfo info) {
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    @Test
    void everyModEntityTypeCreatesItsEntity() {
        ServerLevel level = host.server().overworld();
        List<String> missing = new ArrayList<>();
        int count = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // Vanilla and other namespaces are skipped, so count covers only this mod's types.
            if (!id.getNamespace().equals("exfilcraft")) continue;
            count++;
            Entity entity = type.create(level, EntitySpawnReason.COMMAND);
            // A null result or an entity whose type differs from the registered one records the
            // path.
            if (entity == null || entity.getType() != type) missing.add(id.getPath());
        }
        // The lower bound fails the test if the loop matched almost nothing, which would otherwise
        // let an empty missing list pass.
        assertTrue(count > 100, "types: " + count);
        assertEquals(List.of(), missing);
    }

    @Test
    void aMiniIsInvulnerableAndOnlyItsOwnerStowsItBackToTheItem(TestInfo info) {
        ServerPlayer owner = login(info);
        ServerPlayer stranger = onOverworld(host.login(info.getTestMethod().get().getName() + "S", false));
        ServerLevel level = owner.level();
        MiniWitherEntity mini = ModEntities.MINI_WITHER.get().create(level, EntitySpawnReason.COMMAND);
        mini.setOwnerUuid(owner.getUUID());
        mini.snapTo(10, 64, 10, 0, 0);
        level.addFreshEntity(mini);
        // Records the mini as the owner's deployed one; stowing must reset this attachment field
        // to null.
        ModAttachments.get(owner).deployedMiniEntity = mini.getUUID();
        // Even 100 damage from a stranger's attack is refused: hurtServer returns false and the
        // mini stays alive.
        assertFalse(mini.hurtServer(level, level.damageSources().playerAttack(stranger), 100f));
        assertTrue(mini.isAlive());

        // A stranger's click still returns SUCCESS, but the mini stays, no item reaches the
        // stranger, and the last system message names the entity type.
        assertEquals(InteractionResult.SUCCESS, mini.interact(stranger, InteractionHand.MAIN_HAND));
        assertTrue(mini.isAlive());
        assertTrue(stranger.getInventory().getNonEquipmentItems().stream().allMatch(ItemStack::isEmpty));
        assertEquals("That " + mini.getType().getDescription().getString() + " belongs to someone else.",
                stranger.getSystemMessages().get(stranger.getSystemMessages().size() - 1).getString());

        // The owner's click removes the mini and puts the MINI_WITHER item into the owner's
        // inventory.
        assertEquals(InteractionResult.SUCCESS, mini.interact(owner, InteractionHand.MAIN_HAND));
        assertFalse(mini.isAlive());
        assertTrue(owner.getInventory().getNonEquipmentItems().stream().anyMatch(s -> s.is(ModItems.MINI_WITHER.get())));
        assertEquals(null, ModAttachments.get(owner).deployedMiniEntity);
    }

    @Test
    void aRestingMimicWakesWhenClickedOrHurtAndTargetsTheOneWhoWokeIt(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        // The mimic starts asleep; a click both wakes it and sets the clicker as its target.
        MimicEntity clicked = ModEntities.MIMIC.get().create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(clicked);
        assertFalse(clicked.isAwake());
        assertEquals(InteractionResult.SUCCESS, clicked.interact(player, InteractionHand.MAIN_HAND));
        assertTrue(clicked.isAwake());
        assertSame(player, clicked.getTarget());

        MimicEntity hit = ModEntities.MIMIC.get().create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(hit);
        // 2 damage is enough: hurtServer returns true, wakes the mimic, and the attacker becomes
        // its target.
        assertTrue(hit.hurtServer(level, level.damageSources().playerAttack(player), 2f));
        assertTrue(hit.isAwake());
        assertSame(player, hit.getTarget());
    }

    @Test
    void aCaughtDaggerGivesItsBladeBackToTheMatchingBundle(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        // Slot 4 holds an iron dagger with 3 blades spent; slot 2 holds a diamond dagger, also at
        // 3, which must stay untouched because it is a different item.
        ItemStack bundle = new ItemStack(ModItems.IRON_DAGGER.get());
        bundle.set(ModDataComponents.BLADES_SPENT.get(), 3);
        bundle.setDamageValue(5);
        player.getInventory().setItem(4, bundle);
        ItemStack other = new ItemStack(ModItems.DIAMOND_DAGGER.get());
        other.set(ModDataComponents.BLADES_SPENT.get(), 3);
        player.getInventory().setItem(2, other);

        // The thrown blade carries its own BLADES_SPENT of 15, yet only the matching bundle's
        // count changes below.
        ItemStack blade = new ItemStack(ModItems.IRON_DAGGER.get());
        blade.set(ModDataComponents.BLADES_SPENT.get(), 15);
        // (the thrower's constructor arms loyalty through a static accessor mixin, not applied here)
        ThrownDaggerEntity thrown = new ThrownDaggerEntity(ModEntities.THROWN_DAGGER.get(), level) {
            { setPickupItemStack(blade); }
        };
        // Pickup is set to ALLOWED so tryPickup is not refused by the arrow pickup rule.
        thrown.pickup = AbstractArrow.Pickup.ALLOWED;
        assertTrue(thrown.tryPickup(player));
        // The iron bundle goes from 3 blades spent to 2; the diamond one stays at 3.
        assertEquals(2, com.renrito.exfilcraft.item.DaggerItem.bladesSpent(player.getInventory().getItem(4)));
        assertEquals(3, com.renrito.exfilcraft.item.DaggerItem.bladesSpent(player.getInventory().getItem(2)));
    }
}
