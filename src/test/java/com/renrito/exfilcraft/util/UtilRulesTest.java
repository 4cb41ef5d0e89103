/*
 * Tests InventoryUtil's emerald and item counting, taking and room checks on a real player
 * inventory, the pluralising Emeralds helpers, and CreatorChat's tagging of a chat sender's name.
 * The chat test changes three config values, and an after-each hook resets them.
 */
package com.renrito.exfilcraft.util;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Emerald payments from the inventory, and the creator chat tag. */
class UtilRulesTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Runs after every test so the creator-chat settings changed below do not carry into later
     * tests on the shared host.
     */
    @AfterEach
    void defaults() {
        ExfilCraftConfig.CREATOR_FORMATS.set(null);
        ExfilCraftConfig.CREATOR_TAG_COLOR.set(null);
        ExfilCraftConfig.CREATOR_CHAT_TAG_ENABLED.set(null);
    }

    @Test
    void emeraldsArePaidAllOrNothingAcrossSlots(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        player.getInventory().setItem(0, new ItemStack(Items.EMERALD, 5));
        player.getInventory().setItem(7, new ItemStack(Items.EMERALD_BLOCK, 1));
        player.getInventory().setItem(20, new ItemStack(Items.EMERALD, 10));
        // 5 in slot 0 plus 10 in slot 20 gives 15; the emerald block in slot 7 is not counted.
        assertEquals(15, InventoryUtil.countEmeralds(player));
        // Asking for 16 of 15 fails, and the unchanged count on the next line shows nothing was
        // taken.
        assertFalse(InventoryUtil.consumeEmeralds(player, 16));
        assertEquals(15, InventoryUtil.countEmeralds(player));
        assertTrue(InventoryUtil.consumeEmeralds(player, 0));
        // Twelve are taken: the 5 in slot 0 (left empty, as checked below) plus 7 from slot 20,
        // which leaves 3, while the block stays untouched.
        assertTrue(InventoryUtil.consumeEmeralds(player, 12));
        assertEquals(3, InventoryUtil.countEmeralds(player));
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertEquals(1, player.getInventory().getItem(7).getCount(), "blocks are not loose emeralds");
        // Only a count of exactly 1 takes the singular; 0 and −1 use the plural.
        assertEquals("1 emerald", Emeralds.count(1));
        assertEquals("0 emeralds", Emeralds.count(0));
        assertEquals("emeralds", Emeralds.word(-1));
    }

    @Test
    void matchingItemsAreCountedAndTakenAsFullStacks(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        player.getInventory().setItem(1, new ItemStack(Items.ARROW, 40));
        player.getInventory().setItem(2, new ItemStack(Items.STONE, 1));
        player.getInventory().setItem(3, new ItemStack(Items.ARROW, 40));
        assertEquals(80, InventoryUtil.countMatching(player, new ItemStack(Items.ARROW)));
        // 70 of the 80 arrows come back split by the item's stack limit, 64 then 6, which leaves
        // 10 in the inventory.
        List<ItemStack> taken = InventoryUtil.takeMatching(player, new ItemStack(Items.ARROW), 70);
        assertEquals(2, taken.size());
        assertEquals(64, taken.get(0).getCount());
        assertEquals(6, taken.get(1).getCount());
        assertEquals(10, InventoryUtil.countMatching(player, new ItemStack(Items.ARROW)));
        // An empty template matches nothing, so nothing is taken.
        assertTrue(InventoryUtil.takeMatching(player, ItemStack.EMPTY, 5).isEmpty());
        assertTrue(InventoryUtil.playerHasItem(player, Items.STONE));
        assertTrue(InventoryUtil.hasRoomFor(player, new ItemStack(Items.STONE, 64)));
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        player.getInventory().setItem(5, new ItemStack(Items.STONE, 60));
        // With all 36 slots full, the only room is the partial stone stack: 64 − 60 = 4 more fit,
        // and 5 do not.
        assertTrue(InventoryUtil.hasRoomFor(player, new ItemStack(Items.STONE, 4)));
        assertFalse(InventoryUtil.hasRoomFor(player, new ItemStack(Items.STONE, 5)));
    }

    /**
     * Only the sender name matters to CreatorChat here, so the chat type is null and there is no
     * target name.
     */
    static ChatType.Bound bound(String name) {
        return new ChatType.Bound(null, Component.literal(name), Optional.empty());
    }

    @Test
    void aConfiguredCreatorGetsTheirTagAroundTheNameInTheTagColour(TestInfo info) {
        // The name is "Alex" plus the first four letters of the test method, which gives
        // "AlexaCon".
        ServerPlayer alex = onOverworld(host.login("Alex" + info.getTestMethod().get().getName().substring(0, 4), false));
        String name = alex.getGameProfile().name();
        ChatType.Bound plain = bound(name);
        assertSame(plain, CreatorChat.decorate(plain, alex), "no formats configured");
        // Entries are name=format pairs. The blank name and the "Other" entry do not match this
        // player, while the matching entry's {playerName} is replaced by the name.
        ExfilCraftConfig.CREATOR_FORMATS.set(List.of("=nobody", name + "=[Dev] {playerName} ✦", "Other=x"));
        ChatType.Bound tagged = CreatorChat.decorate(plain, alex);
        assertEquals("[Dev] " + name + " ✦", tagged.name().getString());
        Component tag = tagged.name().getSiblings().get(0);
        assertEquals(0xAA00AA, tag.getStyle().getColor().getValue(), "the configured default colour");
        // "zz" is not a usable colour, so the tag falls back to 0xFFAA00 instead of the default.
        ExfilCraftConfig.CREATOR_TAG_COLOR.set("zz");
        assertEquals(0xFFAA00, CreatorChat.decorate(plain, alex).name().getSiblings().get(0).getStyle().getColor().getValue());
        // A format without {playerName} is placed after the name, so " (mod)" follows it.
        ExfilCraftConfig.CREATOR_FORMATS.set(List.of(name + "= (mod)"));
        assertEquals(name + " (mod)", CreatorChat.decorate(plain, alex).name().getString());
        ExfilCraftConfig.CREATOR_CHAT_TAG_ENABLED.set(false);
        // With the tag switched off, the original Bound is returned untouched even though a format
        // matches.
        assertSame(plain, CreatorChat.decorate(plain, alex));
    }
}
