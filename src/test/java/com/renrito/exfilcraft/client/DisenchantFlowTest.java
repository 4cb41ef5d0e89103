package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.disenchant.DisenchantMenu;
import com.renrito.exfilcraft.disenchant.DisenchantService;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A merchant's questline unlocking disenchanting, from the client start: the fisherman's monument quest taken
 * and turned in at the Market, then the fisherman's disenchant menu takes an enchanted rod apart into a book.
 */
class DisenchantFlowTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // The player stands before the fisherman, facing them, and talks.
    private static void talkTo(Villager merchant) {
        host().run(String.format(Locale.ROOT, "/tp %.2f %.2f %.2f 180 0", merchant.getX(), merchant.getY(), merchant.getZ() + 2));
        host().run("!key key.use");
        client().tick();
    }

    @Test
    void theFishermansQuestlineDoneOpensItsDisenchantingOfARod() {
        leave();
        host().login("rodDisenchanter", true);
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        host().run("!click Open");
        host().run("!click Deploy");
        host().run("!click Confirm");
        ServerPlayer p = client().serverPlayer();
        Villager fisherman = ((ServerLevel) p.level()).getEntitiesOfClass(Villager.class, new AABB(p.blockPosition()).inflate(64),
                v -> "market_merchant:fisherman".equals(QuestActors.idOf(v))).getFirst();

        talkTo(fisherman);
        host().run("!click The Ocean Monument");
        host().run("!click Accept Quest");
        host().run("!close");
        host().run("/give rodDisenchanter minecraft:prismarine_shard 8");
        talkTo(fisherman);
        host().run("!click Turn in: The Ocean Monument");
        host().run("!click Turn In");
        assertTrue(QuestUnlocks.has(p, DisenchantService.FISHERMAN_UNLOCK_FLAG), "the questline is done");
        host().run("!close");

        // An enchanted rod from a raid, a book and the fee.
        Holder<Enchantment> lure = Holder.Reference.createStandAlone(null, Enchantments.LURE);
        ((Holder.Reference<Enchantment>) lure).bindValue(new Enchantment(Component.literal("lure"), 1, 3));
        ItemStack rod = new ItemStack(Items.FISHING_ROD);
        ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(lure, 1);
        rod.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        p.getInventory().add(rod);
        host().run("/give rodDisenchanter minecraft:book");
        host().run("/give rodDisenchanter minecraft:emerald 10");
        talkTo(fisherman);
        assertInstanceOf(DisenchantMenu.class, p.containerMenu, "the fisherman disenchants now");
        // Each stack picked up from the inventory and put down in its slot of the menu.
        Map<Item, Integer> into = Map.of(Items.FISHING_ROD, DisenchantMenu.WEAPON_SLOT, Items.BOOK, DisenchantMenu.BOOK_SLOT,
                Items.EMERALD, DisenchantMenu.EMERALD_SLOT);
        for (Item item : List.of(Items.FISHING_ROD, Items.BOOK, Items.EMERALD)) {
            host().run("!slot " + ClientHandsTest.slotOf(item));
            host().run("!slot " + into.get(item));
        }
        host().run("!shift " + DisenchantMenu.RESULT_SLOT);
        host().run("!close");
        assertEquals(1, p.getInventory().countItem(Items.ENCHANTED_BOOK), "the rod's enchantment in a book");
        assertEquals(0, p.getInventory().countItem(Items.FISHING_ROD));
    }
}
