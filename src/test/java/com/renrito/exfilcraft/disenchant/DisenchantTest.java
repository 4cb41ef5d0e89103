/*
 * Tests disenchanting from the price table up to the merchant gate. DisenchantEconomy prices one
 * enchantment by its level, lists an item's enchantments and builds a book holding one of them.
 * DisenchantMenu pages through those enchantments in its weapon slot and charges emeralds and a
 * book when the result is taken. DisenchantScope narrows which items a menu accepts and which menu
 * type it uses, and DisenchantService opens a menu only for the matching merchant once the player
 * holds the quest flag. Each menu test logs in a player named after its method, so tests never
 * share a player.
 */
package com.renrito.exfilcraft.disenchant;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Disenchanting: one enchantment into a book, priced by its level, behind the questline flag. */
class DisenchantTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Builds a holder with no registry owner and binds an enchantment value to it, so stacks can
     * carry the enchantment without registry data loaded.
     */
    static Holder<Enchantment> ench(ResourceKey<Enchantment> key, int max) {
        Holder.Reference<Enchantment> h = Holder.Reference.createStandAlone(null, key);
        h.bindValue(new Enchantment(Component.literal(key.identifier().getPath()), 1, max));
        return h;
    }

    /**
     * Created once and reused, so holder comparisons in the assertions see the very same
     * instances.
     */
    static final Holder<Enchantment> UNBREAKING = ench(Enchantments.UNBREAKING, 3);
    static final Holder<Enchantment> SHARPNESS = ench(Enchantments.SHARPNESS, 5);

    /**
     * Returns a fresh stack on every call, carrying Unbreaking 2 and Sharpness 4, because menu
     * tests consume what they are given.
     */
    static ItemStack sword() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(UNBREAKING, 2);
        m.set(SHARPNESS, 4);
        sword.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        return sword;
    }

    @Test
    void costByLevelAndOnlyEnchantedNonBooksQualify() {
        // Levels 0 and 1 both cost 10, level 2 costs 32, and level 3 or more costs 64; so the
        // sword's Sharpness 4 is priced 64 and its Unbreaking 2 is priced 32.
        assertEquals(10, DisenchantEconomy.cost(0));
        assertEquals(10, DisenchantEconomy.cost(1));
        assertEquals(32, DisenchantEconomy.cost(2));
        assertEquals(64, DisenchantEconomy.cost(3));
        assertEquals(64, DisenchantEconomy.cost(5));
        assertTrue(DisenchantEconomy.canDisenchant(sword()));
        // An unenchanted sword does not qualify, and neither does an enchanted book, even when it
        // carries the ordinary enchantments component.
        assertFalse(DisenchantEconomy.canDisenchant(new ItemStack(Items.IRON_SWORD)));
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.ENCHANTMENTS, sword().getEnchantments());
        assertFalse(DisenchantEconomy.canDisenchant(book));
        List<DisenchantEconomy.Ench> list = DisenchantEconomy.enchantments(sword());
        // Sharpness comes first in the list even though the sword set Unbreaking first; index 1 is
        // Unbreaking 2.
        assertEquals(SHARPNESS, list.get(0).holder());
        assertEquals(UNBREAKING, list.get(1).holder());
        ItemStack out = DisenchantEconomy.bookFor(list.get(1));
        // The book stores exactly one enchantment at its original level, Unbreaking 2.
        assertEquals(1, out.get(DataComponents.STORED_ENCHANTMENTS).size());
        assertEquals(2, out.get(DataComponents.STORED_ENCHANTMENTS).getLevel(UNBREAKING));
    }

    @Test
    void theMenuPagesThroughEnchantsAndTakesItemBookAndEmeralds(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // The 5 is the container id; the ANY scope gives the plain disenchant menu type.
        DisenchantMenu menu = new DisenchantMenu(5, player.getInventory(), DisenchantScope.ANY);
        assertEquals(ModMenus.DISENCHANT.get(), menu.getType());
        // A sword with no enchantments is refused by the weapon slot.
        assertFalse(menu.getSlot(DisenchantMenu.WEAPON_SLOT).mayPlace(new ItemStack(Items.IRON_SWORD)));
        menu.getSlot(DisenchantMenu.WEAPON_SLOT).set(sword());
        // Placing the sword previews its first listed enchantment, Sharpness 4, at 64.
        assertEquals(64, menu.previewCost());
        menu.getSlot(DisenchantMenu.WEAPON_SLOT).set(ItemStack.EMPTY);
        // Emptying and refilling the slot moves the preview on to the next enchantment, Unbreaking
        // 2, at 32.
        menu.getSlot(DisenchantMenu.WEAPON_SLOT).set(sword());
        assertEquals(32, menu.previewCost());
        // A valid preview needs a book and enough emeralds besides the weapon: 31 emeralds fall
        // one short of 32, and 40 are enough.
        assertFalse(menu.previewValid());
        menu.getSlot(DisenchantMenu.BOOK_SLOT).set(new ItemStack(Items.BOOK, 2));
        menu.getSlot(DisenchantMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD, 31));
        assertFalse(menu.previewValid());
        menu.getSlot(DisenchantMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD, 40));
        assertTrue(menu.previewValid());
        ItemStack book = menu.getSlot(DisenchantMenu.RESULT_SLOT).getItem();
        assertEquals(2, book.get(DataComponents.STORED_ENCHANTMENTS).getLevel(UNBREAKING));
        // Taking the result consumes the weapon, 32 emeralds (40 leave 8) and one of the two
        // books, after which nothing is left to preview.
        menu.getSlot(DisenchantMenu.RESULT_SLOT).onTake(player, book);
        assertTrue(menu.getSlot(DisenchantMenu.WEAPON_SLOT).getItem().isEmpty());
        assertEquals(8, menu.getSlot(DisenchantMenu.EMERALD_SLOT).getItem().getCount());
        assertEquals(1, menu.getSlot(DisenchantMenu.BOOK_SLOT).getItem().getCount());
        assertFalse(menu.previewValid());
    }

    @Test
    void scopesNarrowTheSacrificeAndPickTheirMenuType(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // The ROD scope picks its own menu type and refuses a sword; the BOW scope also accepts a
        // crossbow.
        DisenchantMenu rod = new DisenchantMenu(6, player.getInventory(), DisenchantScope.ROD);
        assertEquals(ModMenus.DISENCHANT_ROD.get(), rod.getType());
        assertFalse(rod.getSlot(DisenchantMenu.WEAPON_SLOT).mayPlace(sword()));
        assertEquals(ModMenus.DISENCHANT_BOW.get(), new DisenchantMenu(7, player.getInventory(), DisenchantScope.BOW).getType());
        assertTrue(DisenchantScope.BOW.accepts(new ItemStack(Items.CROSSBOW)));
    }

    @Test
    void theServiceOpensNothingWithoutTheQuestlineFlagOrForOtherActors(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // The villager is only created, not added to the level; it serves as the actor the service
        // checks.
        var villager = net.minecraft.world.entity.EntityTypes.VILLAGER.create(player.level(), net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        // Without the flag no merchant opens the menu, and the player given as its own actor is
        // refused as well.
        assertFalse(DisenchantService.tryOpenIfUnlocked(player, villager, "market_merchant:baker"));
        assertFalse(DisenchantService.tryOpenIfUnlocked(player, player, "market_merchant:weaponsmith"));
        assertFalse(DisenchantService.tryOpenIfUnlocked(player, villager, "market_merchant:weaponsmith"));
        assertFalse(player.containerMenu instanceof DisenchantMenu);
        // The flag opens the menu only for the fisherman, with the rod-scoped menu type; the
        // weaponsmith is still refused.
        com.renrito.exfilcraft.quest.QuestUnlocks.set(player, DisenchantService.FISHERMAN_UNLOCK_FLAG);
        assertTrue(com.renrito.exfilcraft.quest.QuestUnlocks.has(player, DisenchantService.FISHERMAN_UNLOCK_FLAG));
        assertFalse(DisenchantService.tryOpenIfUnlocked(player, villager, "market_merchant:weaponsmith"));
        assertTrue(DisenchantService.tryOpenIfUnlocked(player, villager, "market_merchant:fisherman"));
        assertTrue(player.containerMenu instanceof DisenchantMenu);
        assertEquals(ModMenus.DISENCHANT_ROD.get(), player.containerMenu.getType());
    }
}
