/*
 * Wraps the player's pocket and cape attachments in SafePocketContainer and CapeSlotContainer and
 * hangs slots on them. The tests check that what each slot allows follows the attachment data at
 * the moment of each check. They also check that anything set or removed through a slot lands in,
 * or leaves, the attachment itself.
 */
package com.renrito.exfilcraft.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/**
 * The inventory add-ons, built as the inventory-menu mixin builds them (the mixin itself is not applied here):
 * two safe-pocket slots that open once bought, and a cape slot for cosmetic capes or the current faction's cape.
 */
class PocketAndCapeSlotsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void safePocketSlotsOpenOneByOneAsBoughtRefuseBundlesAndKeepTheirItemsOnThePlayer(TestInfo info) {
        ServerPlayer player = host.login(info.getTestMethod().get().getName(), false);
        SafePocketContainer pocket = new SafePocketContainer(player);
        // The unlock test is a supplier read on every isActive, mayPlace and mayPickup call.
        // Flipping slotABought after the slots exist therefore opens the first slot at once, while
        // the second needs a count above one.
        SafePocketSlot first = new SafePocketSlot(pocket, 0, 77, 44, () -> pocket.unlockedCount() > 0);
        SafePocketSlot second = new SafePocketSlot(pocket, 1, 77, 26, () -> pocket.unlockedCount() > 1);
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 5);
        assertFalse(first.isActive());
        assertFalse(first.mayPlace(diamonds));
        assertFalse(first.mayPickup(player));

        ModAttachments.getPocket(player).slotABought = true;
        assertTrue(first.isActive() && first.mayPlace(diamonds) && first.mayPickup(player));
        assertFalse(first.mayPlace(new ItemStack(Items.BUNDLE)));
        assertFalse(second.isActive() || second.mayPlace(diamonds));

        // Setting five diamonds and then splitting two off leaves three, and the attachment's
        // items list shows each step.
        first.set(diamonds);
        assertTrue(ModAttachments.getPocket(player).items.get(0).is(Items.DIAMOND));
        assertEquals(2, pocket.removeItem(0, 2).getCount());
        assertEquals(3, ModAttachments.getPocket(player).items.get(0).getCount());
        // A second login under another name is refused, because the pocket container is tied to
        // the player it was built for.
        assertFalse(pocket.stillValid(host.login(info.getTestMethod().get().getName() + "2", false)));
    }

    @Test
    void theCapeSlotTakesCosmeticCapesAndOnlyTheCurrentFactionsCapeOneAtATime(TestInfo info) {
        ServerPlayer player = host.login(info.getTestMethod().get().getName(), false);
        CapeSlotContainer capes = new CapeSlotContainer(player);
        // currentFactionId is passed as a method reference, so the faction written to the
        // attachment a few lines down is what mayPlace compares against.
        CapeSlot slot = new CapeSlot(capes, 0, 77, 8, capes::currentFactionId);
        // Needs at least two factions, so that one can be the player's and one not.
        Faction mine = Faction.values()[0];
        Faction other = Faction.values()[1];
        ModAttachments.getCape(player).factionId = mine.id();

        assertTrue(slot.mayPlace(new ItemStack(CosmeticCapes.itemFor(CosmeticCapes.all().iterator().next()))));
        assertTrue(slot.mayPlace(new ItemStack(ModItems.capeFor(mine, 0))));
        assertFalse(slot.mayPlace(new ItemStack(ModItems.capeFor(other, 0))));
        assertFalse(slot.mayPlace(new ItemStack(Items.ELYTRA)));
        assertEquals(1, slot.getMaxStackSize());

        slot.set(new ItemStack(ModItems.capeFor(mine, 0)));
        assertTrue(ModAttachments.getCape(player).cape.is(ModItems.capeFor(mine, 0)));
        // Removing the cape through the container hands back the stack and leaves the attachment's
        // cape empty.
        assertTrue(capes.removeItemNoUpdate(0).is(ModItems.capeFor(mine, 0)));
        assertTrue(ModAttachments.getCape(player).cape.isEmpty());
    }
}
