/*
 * Calls each item's use, useOn or interactLivingEntity hook, or its static helpers, on a player
 * moved to the overworld. It checks the result code, stack counts, spawned entities, attachments,
 * effects and entity tags. Some tests carry state across calls. A deployed mini is held in the
 * player's attachment, and an active contract goes away when its effects are cleared. Keys are
 * counted both loose and inside key-ring bundle contents, and dagger bundles keep a spent-blade
 * count in a data component.
 */
package com.renrito.exfilcraft.item;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Items that act when used: minis, contracts, keys, daggers, the butcher knife, golem eggs and kibble. */
class ItemUseTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Logs in under the test method's name, so each test gets a player of its own, and moves that
     * player to the overworld.
     */
    static ServerPlayer login(TestInfo info) {
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    /**
     * Copies the level's entities into a list for filtering.
     */
    static List<Entity> entities(ServerLevel level) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).toList();
    }

    @Test
    void aMiniDeploysBoundToItsOwnerAndOnlyOneIsOutAtATime(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        // Two minis in hand: the first use spawns one and spends one. The one left over shows that
        // a further use is refused without spending anything.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MINI_WITHER.get(), 2));
        Item mini = ModItems.MINI_WITHER.get();
        assertEquals(InteractionResult.SUCCESS, mini.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, player.getMainHandItem().getCount());
        AbstractMiniEntity out = (AbstractMiniEntity) entities(level).stream()
                .filter(e -> e instanceof AbstractMiniEntity m && player.getUUID().equals(m.getOwnerUuid()))
                .findFirst().orElseThrow();
        // The attachment points at exactly the entity found by its owner UUID.
        assertEquals(out.getUUID(), ModAttachments.get(player).deployedMiniEntity);
        assertEquals(InteractionResult.FAIL, mini.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(lastActionBar(player).endsWith("is already out. It has been called to you."), lastActionBar(player));
    }

    @Test
    void aContractIsSignedOnlyInARaidAndOnlyOneAtATime(TestInfo info) {
        ServerPlayer player = login(info);
        // Looks up contract items by id in the exfilcraft namespace; forItem maps an item back to
        // its Contract.
        Item faction2 = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", Contract.FACTION_2.itemId()));
        Item xp1 = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", Contract.XP_1.itemId()));
        assertEquals(Contract.FACTION_2, Contract.forItem(faction2));
        // The contract goes in slot 0, which the main-hand use later empties, and a second
        // contract waits in slot 5.
        player.getInventory().setItem(0, new ItemStack(faction2));
        player.getInventory().setItem(5, new ItemStack(xp1));
        // On the overworld, signing fails with a message and leaves no active contract.
        assertEquals(InteractionResult.FAIL, faction2.use(player.level(), player, InteractionHand.MAIN_HAND));
        assertEquals("A contract is signed when you deploy. Carry it into a raid.", lastActionBar(player));
        assertNull(Contract.active(player));

        // In a raid level made under the key itemtest, signing works. It sets FACTION_2 active,
        // gives the CONTRACT_FACTION effect at amplifier 1 (the second tier), and takes the item
        // out of slot 0.
        assertEquals(InteractionResult.SUCCESS, faction2.use(levelOf(ModDimensions.raidLevelKey("itemtest")), player, InteractionHand.MAIN_HAND));
        assertEquals(Contract.FACTION_2, Contract.active(player));
        MobEffectInstance marker = player.getEffect(ModEffects.CONTRACT_FACTION);
        assertEquals(1, marker.getAmplifier());
        assertTrue(player.getInventory().getItem(0).isEmpty());
        // While a contract is active, another is refused with a message naming the active one, and
        // the slot 5 stack keeps its count.
        assertEquals(InteractionResult.FAIL, xp1.use(levelOf(ModDimensions.raidLevelKey("itemtest")), player, InteractionHand.MAIN_HAND));
        assertEquals("You are already under Faction Contract II.", lastActionBar(player));
        assertEquals(1, player.getInventory().getItem(5).getCount());
        // Clearing the contract effects is enough for active() to report no contract.
        Contract.clearEffects(player);
        assertNull(Contract.active(player));
    }

    @Test
    void contractTiersScaleDamageGainsAndPrice() {
        assertEquals(1.5, Contract.XP_1.damageMultiplier());
        assertEquals(2.5, Contract.FACTION_3.damageMultiplier());
        assertEquals(2.0, Contract.XP_2.gainMultiplier());
        assertEquals(150, Contract.XP_3.bonusPercent());
        assertEquals(16, Contract.FACTION_1.emeraldCost());
        assertEquals(64, Contract.XP_3.emeraldCost());
        assertEquals(ModEffects.CONTRACT_BOUNTY, Contract.XP_2.effect());
        assertEquals("Experience Contract III", Contract.XP_3.displayName());
    }

    @Test
    void keysCountLooseOrInsideAKeyRingAndLooseKeysAreSpentFirst(TestInfo info) {
        ServerPlayer player = login(info);
        Item t1 = ModItems.TIER_1_KEY.get();
        ItemStack ring = new ItemStack(ModItems.KEY_RING.get());
        // The ring's bundle contents hold two tier-1 keys; until the ring is in the inventory, the
        // player has none.
        ring.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(t1, 2)))));
        assertTrue(KeyRing.isKey(new ItemStack(t1)));
        assertFalse(KeyRing.isKey(new ItemStack(Items.STONE)));
        assertTrue(KeyRing.holds(ring, t1));
        assertFalse(KeyRing.holds(ring, ModItems.TIER_2_KEY.get()));
        assertFalse(KeyRing.playerHas(player, t1));
        player.getInventory().setItem(0, ring);
        // With the ring in slot 0 and one loose key in slot 8, the player has three keys. The
        // loose one goes first, then the two in the ring, and a fourth consumeOne fails.
        player.getInventory().setItem(8, new ItemStack(t1));
        assertTrue(KeyRing.playerHas(player, t1));
        assertTrue(KeyRing.consumeOne(player, t1));
        assertTrue(player.getInventory().getItem(8).isEmpty(), "the loose key goes first");
        assertTrue(KeyRing.consumeOne(player, t1));
        assertTrue(KeyRing.consumeOne(player, t1));
        assertFalse(KeyRing.consumeOne(player, t1));
        assertFalse(KeyRing.playerHas(player, t1));
        ItemStack two = new ItemStack(ModItems.KEY_RING.get());
        two.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(t1, 1)))));
        // A ring holding one key gives an empty match when asked for two, and a non-empty one when
        // asked for one.
        assertTrue(KeyRing.matching(two, new ItemStack(t1, 2)).isEmpty());
        assertFalse(KeyRing.matching(two, new ItemStack(t1, 1)).isEmpty());
    }

    @Test
    void daggerBladesAreSpentReturnedAndMerged() {
        ItemStack bundle = new ItemStack(ModItems.IRON_DAGGER.get());
        // A fresh dagger bundle reports all BLADES left.
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(bundle));
        // A spent count of 99 reads as depleted, and a negative count reads as zero spent.
        bundle.set(ModDataComponents.BLADES_SPENT.get(), 99);
        assertTrue(DaggerItem.isDepleted(bundle));
        bundle.set(ModDataComponents.BLADES_SPENT.get(), -3);
        assertEquals(0, DaggerItem.bladesSpent(bundle));
        bundle.set(ModDataComponents.BLADES_SPENT.get(), 3);
        // The caught dagger has one blade left. Returning it to the bundle, which has three spent,
        // drops the spent count to two.
        ItemStack caught = new ItemStack(ModItems.IRON_DAGGER.get());
        caught.set(ModDataComponents.BLADES_SPENT.get(), DaggerItem.BLADES - 1);
        assertTrue(DaggerItem.returnBlade(bundle, caught));
        assertEquals(2, DaggerItem.bladesSpent(bundle));
        // A fresh dagger carries more blades than the two the bundle has spent, so returnBlade
        // refuses it and the count stays at two.
        ItemStack full = new ItemStack(ModItems.IRON_DAGGER.get());
        assertFalse(DaggerItem.returnBlade(bundle, full), "more blades than were spent");
        assertEquals(2, DaggerItem.bladesSpent(bundle));
        // Combining with a third argument of 20 gives a stack with every blade and no spent
        // component; with 14 the result is empty.
        ItemStack merged = DaggerItem.combine(bundle, caught, 20);
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(merged));
        assertFalse(merged.has(ModDataComponents.BLADES_SPENT.get()));
        assertTrue(DaggerItem.combine(bundle, caught, 14).isEmpty(), "no gain for the left bundle");
        // Stacks that are not daggers read zero spent.
        assertEquals(0, DaggerItem.bladesSpent(new ItemStack(Items.IRON_SWORD)));
        DaggerItem.refill(bundle);
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(bundle));
    }

    @Test
    void theButcherKnifeKillsAnAnimalForOneWear(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        // A cow at a fixed point: one knife interaction kills it and costs one durability, and
        // isCulling is back to false once the call returns.
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(1, 64, 1, 0, 0);
        level.addFreshEntity(cow);
        ItemStack knife = new ItemStack(ModItems.BUTCHER_KNIFE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, knife);
        assertEquals(InteractionResult.SUCCESS, knife.getItem().interactLivingEntity(knife, player, cow, InteractionHand.MAIN_HAND));
        assertFalse(cow.isAlive());
        assertEquals(1, knife.getDamageValue());
        assertFalse(ButcherKnifeItem.isCulling());
        // An iron golem is not an Animal, so the knife passes and takes no wear; the golem is not
        // even added to the level for this.
        IronGolem golem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
        assertEquals(InteractionResult.PASS, knife.getItem().interactLivingEntity(knife, player, golem, InteractionHand.MAIN_HAND));
        assertEquals(1, knife.getDamageValue());
    }

    @Test
    void theEnragedGolemEggSpawnsATaggedGolemOnTheClickedFace(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        ItemStack egg = new ItemStack(ModItems.ENRAGED_GOLEM_EGG.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // Clicking the top of 500,63,500 spawns the golem in the block above, tagged angry in its
        // persistent data, and spends one of the two eggs.
        BlockPos clicked = new BlockPos(500, 63, 500);
        UseOnContext ctx = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(500.5, 64, 500.5), Direction.UP, clicked, false));
        assertEquals(InteractionResult.CONSUME, egg.getItem().useOn(ctx));
        IronGolem golem = (IronGolem) entities(level).stream()
                .filter(e -> e instanceof IronGolem g && g.blockPosition().equals(clicked.above()))
                .findFirst().orElseThrow();
        assertTrue(golem.getPersistentData().getBooleanOr("exfilcraft:angry_golem", false));
        assertEquals(1, egg.getCount());
    }

    @Test
    void kibbleRegrowsWoolOnlyOnAShearedAdultSheepAndOnlyOnce(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        // A newly created sheep is unsheared, so the first kibble passes. Once the sheep is
        // sheared, kibble schedules regrowth 800 ticks ahead under REGROW_AT and spends one.
        Sheep sheep = EntityTypes.SHEEP.create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(sheep);
        ItemStack kibble = new ItemStack(ModItems.REGROWTH_KIBBLE.get(), 3);
        Item item = kibble.getItem();
        assertEquals(InteractionResult.PASS, item.interactLivingEntity(kibble, player, sheep, InteractionHand.MAIN_HAND));
        sheep.setSheared(true);
        assertEquals(InteractionResult.SUCCESS, item.interactLivingEntity(kibble, player, sheep, InteractionHand.MAIN_HAND));
        assertEquals(level.getGameTime() + 800, sheep.getPersistentData().getLongOr(RegrowthKibbleItem.REGROW_AT, 0));
        assertEquals(2, kibble.getCount());
        // With regrowth already scheduled, a second kibble passes and spends nothing.
        assertEquals(InteractionResult.PASS, item.interactLivingEntity(kibble, player, sheep, InteractionHand.MAIN_HAND));
        assertEquals(2, kibble.getCount());
    }

    @Test
    void theQuiverTakesOnlyQuiverAmmo() {
        assertFalse(QuiverItem.accepts(new ItemStack(Items.STONE)));
        ItemStack quiver = new ItemStack(ModItems.QUIVER.get());
        // Five arrows and three spectral arrows go in. Taking five arrows leaves none, and the
        // bundle contents component is still set afterwards.
        quiver.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(Items.ARROW, 5)),
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(Items.SPECTRAL_ARROW, 3)))));
        assertTrue(QuiverItem.firstMatching(quiver, s -> s.is(Items.SPECTRAL_ARROW)).is(Items.SPECTRAL_ARROW));
        QuiverItem.take(quiver, new ItemStack(Items.ARROW), 5);
        assertTrue(QuiverItem.firstMatching(quiver, s -> s.is(Items.ARROW)).isEmpty());
        assertNotNull(quiver.get(DataComponents.BUNDLE_CONTENTS));
    }
}
