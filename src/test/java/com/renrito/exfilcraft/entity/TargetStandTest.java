/*
 * Exercises the training dummy through the same entity-interact event the game posts when a player
 * right-clicks. Each click reports whether a mod handler cancelled the event, which tells the test
 * whether the mod acted or left the click to vanilla. The first test walks one stand through a
 * target, two name tags and shears. The second checks the damage, death and movement rules on a
 * dummy made directly. The third checks who may shape a dummy in the lobby. Each test logs in its
 * own player on the shared host and works at its own x coordinate near z 9500.5.
 */
package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.TargetStandHitPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The training dummy: made from an armour stand with a target, disguised by a name tag, unmade by shears, never killed. */
class TargetStandTest {
    /**
     * The server shared by every test class; whatever a test leaves behind stays in its world.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Places a plain armour stand at height 64 facing yaw 90, added to the level so it can be
     * found and replaced later.
     */
    static ArmorStand stand(ServerLevel level, double x) {
        ArmorStand stand = EntityTypes.ARMOR_STAND.create(level, EntitySpawnReason.COMMAND);
        stand.snapTo(x, 64, 9500.5, 90f, 0f);
        level.addFreshEntity(stand);
        return stand;
    }

    /**
     * Puts the item in the main hand first, because handlers read the held stack from the player.
     * The result is true only when some handler cancelled the click.
     */
    static boolean click(ServerPlayer player, Entity target, ItemStack held) {
        player.setItemSlot(EquipmentSlot.MAINHAND, held);
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled();
    }

    /**
     * A name tag carries its name as a custom-name component, the same way an anvil-renamed tag
     * does.
     */
    static ItemStack tag(String name) {
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return tag;
    }

    @Test
    void aTargetMakesTheDummyANamedTagDisguisesItAndShearsUnmakeIt(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        ArmorStand plain = stand(level, 9500.5);
        ItemStack targets = new ItemStack(Items.TARGET, 2);
        // Of a stack of two targets one is used up, and the stand now wears the other kind as its
        // hat.
        assertTrue(click(player, plain, targets));
        assertTrue(TargetStands.isTargetStand(plain));
        assertTrue(plain.getItemBySlot(EquipmentSlot.HEAD).is(Items.TARGET));
        assertEquals(1, targets.getCount());

        ItemStack tag = tag("Zombie");
        // A tag naming a mob swaps the stand for a dummy of that mob at the same position and uses
        // up the tag.
        assertTrue(click(player, plain, tag));
        assertTrue(plain.isRemoved());
        assertTrue(tag.isEmpty());
        // The search keeps only zombies that are target stands, so a stray zombie nearby cannot
        // pass the check.
        List<Zombie> zombies = level.getEntitiesOfClass(Zombie.class, plain.getBoundingBox().inflate(1), TargetStands::isTargetStand);
        assertEquals(1, zombies.size());
        Zombie disguised = zombies.get(0);
        assertEquals(plain.position(), disguised.position());
        assertTrue(disguised.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "the target hat stays behind");

        // On a dummy that is already disguised, a tag with another name only renames it.
        assertTrue(click(player, disguised, tag("Bob the dummy")));
        assertEquals("Bob the dummy", disguised.getCustomName().getString());

        // Shears swap the disguise back for a plain stand and give the target back to the player.
        assertTrue(click(player, disguised, new ItemStack(Items.SHEARS)));
        assertTrue(disguised.isRemoved());
        ArmorStand back = level.getEntitiesOfClass(ArmorStand.class, plain.getBoundingBox().inflate(1), e -> !e.isRemoved()).get(0);
        assertFalse(TargetStands.isTargetStand(back));
        assertTrue(back.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertTrue(player.getInventory().getNonEquipmentItems().stream().anyMatch(s -> s.is(Items.TARGET)), "the hat comes back");
        // Shears on a stand that was never a dummy leave the event uncancelled.
        assertFalse(click(player, back, new ItemStack(Items.SHEARS)), "a plain stand is left to vanilla");
    }

    @Test
    void theDummyHealsReportsHitsTakesNoKnockbackOrDeathAndIsPinnedToItsAnchor(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        ArmorStand dummy = stand(level, 9520.5);
        TargetStands.make(level, dummy);
        // Puts the player three blocks from the dummy, inside tracking range.
        player.teleportTo(level, 9517.5, 64, 9500.5, java.util.Set.of(), 0f, 0f, false);
        host.tick(); // the player now tracks the dummy, so its hit numbers reach them
        dummy.setHealth(1f);
        // A 7-point hit on a dummy at 1 health would kill it, yet it ends at full health and
        // unmoved.
        dummy.hurtServer(level, level.damageSources().playerAttack(player), 7f);
        assertEquals(dummy.getMaxHealth(), dummy.getHealth());
        assertEquals(Vec3.ZERO, dummy.getDeltaMovement(), "no knockback");
        // The player is sent a hit payload naming this dummy's entity id and the full 7 damage.
        assertTrue(player.getReceivedPayloads().stream().anyMatch(p -> p instanceof TargetStandHitPayload hit
                && hit.entityId() == dummy.getId() && hit.damage() == 7f));
        dummy.setHealth(0f);
        dummy.die(level.damageSources().playerAttack(player)); // a death that comes by no hit
        assertEquals(dummy.getMaxHealth(), dummy.getHealth(), "the death is called off");

        // Moves the dummy three blocks and gives it speed; one server tick puts it back on its
        // anchor with no speed.
        Vec3 anchor = dummy.position();
        dummy.teleportTo(9523.5, 64, 9500.5);
        dummy.setDeltaMovement(0.3, 0.4, 0);
        host.tick();
        assertEquals(anchor, dummy.position());
        assertEquals(Vec3.ZERO, dummy.getDeltaMovement());
    }

    @Test
    void nobodyButACreativePlayerShapesADummyInTheLobby(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel lobby = levelOf(ModDimensions.lobbyLevelKey());
        player.teleportTo(lobby, 9540.5, 64, 9500.5, Set.of(), 0f, 0f, true);
        ArmorStand stand = stand(lobby, 9540.5);
        ItemStack target = new ItemStack(Items.TARGET);
        // In the lobby a player who is not in creative mode gets no conversion, and the target is
        // not spent.
        click(player, stand, target);
        assertFalse(TargetStands.isTargetStand(stand));
        assertEquals(1, target.getCount());
        // Turning on instant building is what creative mode sets, and it lets the same click
        // convert the stand without using up the target.
        player.getAbilities().instabuild = true;
        click(player, stand, target);
        assertTrue(TargetStands.isTargetStand(stand));
        assertEquals(1, target.getCount(), "creative keeps the target");
        // Undoes the creative flag, the stand and the lobby move so later tests on the shared host
        // start clean.
        player.getAbilities().instabuild = false;
        stand.discard();
        onOverworld(player);
    }
}
