package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.Guidebook;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What a stack and a player keep across a save: a book's pages, a skinned piece's look, a signed contract. */
class KeptAcrossSavesTest {

    @AfterEach
    void leaveClient() {
        leave();
    }

    // The first stack of the item the local player's inventory shows.
    private static ItemStack shown(Item item) {
        return Minecraft.getInstance().player.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(item))
                .findFirst().orElseThrow(() -> new AssertionError("no " + item + " in the inventory"));
    }

    private static List<String> pages(ItemStack book) {
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertNotNull(content, "the book's content: " + book);
        return content.pages().stream().map(p -> p.raw().getString()).toList();
    }

    private static int slotOf(Item item, int from) {
        AbstractContainerMenu menu = client().serverPlayer().containerMenu;
        for (int i = from; i < menu.slots.size(); i++) if (menu.getSlot(i).getItem().is(item)) return i;
        throw new AssertionError("no " + item + " in " + menu.getItems());
    }

    private static void move(int from, int to) {
        assertEquals(1, host().run("!slot " + from));
        assertEquals(1, host().run("!slot " + to));
    }

    private static void assertKept(String when, List<String> guidePages) {
        ItemStack guide = shown(Items.WRITTEN_BOOK);
        assertEquals(guidePages, pages(guide), "the guide's pages " + when);
        assertFalse(guide.get(DataComponents.TOOLTIP_DISPLAY).shows(DataComponents.WRITTEN_BOOK_CONTENT),
                "the guide's content line still hidden " + when);
        ItemStack piece = shown(Items.IRON_CHESTPLATE);
        assertEquals(ArmorSkins.TEMPLAR.id(), ArmorSkins.skinOf(piece), "the skin " + when);
        assertEquals("exfilcraft:armor_skin/templar_chestplate", String.valueOf(piece.get(DataComponents.ITEM_MODEL)),
                "the skin's look " + when);
    }

    @Test
    void aGuideBookAndASkinnedChestplateKeepTheirPagesAndLookAcrossARelogAndARestart() {
        ServerPlayer p = operatorAt("keptReader", 16100, 16100);
        List<String> guidePages = pages(Guidebook.create());
        assertEquals(guidePages, pages(shown(Items.WRITTEN_BOOK)), "the first login's guide");
        assertEquals(1, host().run("/give @s exfilcraft:armor_skin_template"
                + "[exfilcraft:armor_skin=\"templar\",exfilcraft:armor_skin_slot=\"chest\"]"));
        assertEquals(1, host().run("/give @s iron_chestplate"));
        setDownAhead(p, Items.SMITHING_TABLE);
        key("key.use");
        assertInstanceOf(SmithingMenu.class, p.containerMenu);
        move(slotOf(ModItems.ARMOR_SKIN_TEMPLATE.get(), 4), 0);
        move(slotOf(Items.IRON_CHESTPLATE, 4), 1);
        assertEquals(1, host().run("!shift 3"));
        host().run("!close");

        assertEquals(1, host().run("!logout keptReader"));
        assertEquals(1, host().run("!login keptReader"));
        assertKept("after a relog", guidePages);

        host().restart();
        operator("keptReader");
        assertKept("after a restart", guidePages);
    }

    @Test
    void aContractSignedInARaidIsStillOnAfterARelogAndASecondIsRefused() {
        ServerPlayer p = operator("keptSigner");
        moveTo(RAID);
        untilRaidOpen();
        assertEquals(1, host().run("/give @s exfilcraft:contract_xp_1 2"));
        select(p, ModItems.contractItem(Contract.XP_1));
        key("key.use");
        assertEquals(Contract.XP_1, Contract.active(p), "signed");

        assertEquals(1, host().run("!logout keptSigner"));
        assertEquals(1, host().run("!login keptSigner"));
        ServerPlayer back = client().serverPlayer();
        assertEquals(RAID, back.level().dimension(), "back in the raid");
        assertEquals(Contract.XP_1, Contract.active(back), "still under the contract");
        assertTrue(Minecraft.getInstance().player.hasEffect(Contract.XP_1.effect()), "the client shows its marker");

        select(back, ModItems.contractItem(Contract.XP_1));
        key("key.use");
        assertEquals(1, back.getInventory().countItem(ModItems.contractItem(Contract.XP_1)), "the second is not signed");
        assertTrue(back.getReceivedMessages().stream().map(Component::getString)
                .anyMatch("You are already under Experience Contract I."::equals), "refused");
    }
}
