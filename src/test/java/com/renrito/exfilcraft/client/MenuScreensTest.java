package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.block.BackpackMenu;
import com.renrito.exfilcraft.disenchant.DisenchantMenu;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBench;
import com.renrito.exfilcraft.enchant.EnchantBenchMenu;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.repair.RepairsmithEconomy;
import com.renrito.exfilcraft.repair.RepairsmithMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The menu screens' own lines: bench title and status, disenchant and repair costs, the backpack timer badge. */
class MenuScreensTest {

    private static final int GREEN = 0xFF2E7D32;

    /** Graphics keeping each drawn string with its colour, blitted textures with their v, and tooltip lines. */
    static final class Lines extends GuiGraphicsExtractor {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<String> blits = new ArrayList<>();
        final List<String> tooltip = new ArrayList<>();

        Lines() {
            super(854, 480);
        }

        int colorOf(String text) {
            return colors.get(texts.indexOf(text));
        }

        @Override public void text(Font f, String t, int x, int y, int c, boolean s) { texts.add(t); colors.add(c); }
        @Override public void text(Font f, Component t, int x, int y, int c, boolean s) {
            texts.add(t.getString());
            colors.add(c);
        }
        @Override public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier t, int x, int y, float u,
                                   float v, int w, int h, int uw, int vh, int tw, int th) {
            blits.add(t + "@" + (int) v);
        }
        @Override public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier t, int x, int y, float u,
                                   float v, int w, int h, int tw, int th) {
            blits.add(t + "@" + (int) v);
        }
        @Override public void blitSprite(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier s, int x, int y,
                                         int w, int h) { blits.add(s.toString()); }
        @Override public void setTooltipForNextFrame(Font f, List<Component> lines, Optional<?> image, int x, int y) {
            lines.forEach(l -> tooltip.add(l.getString()));
        }
    }

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static Lines draw(Screen s, int mouseX, int mouseY) {
        Lines g = new Lines();
        s.extractRenderState(g, mouseX, mouseY, 0f);
        return g;
    }

    private static List<String> statusLines(Lines g) {
        return g.texts.stream().filter(t -> t.contains("Emerald") || t.contains("must") || t.contains("book")).toList();
    }

    @Test
    void enchantBenchTitleByScopeAndStatusFromTheSyncedVerdict() {
        var player = join("benchStatus");
        var books = new EnchantBenchMenu(4, player.getInventory(), BenchScope.BOOKS);
        var bookScreen = new EnchantBenchScreen(books, player.getInventory(), Component.literal("Smith"));
        Minecraft.getInstance().setScreen(bookScreen);
        books.setData(1, EnchantBench.Result.BOOKS_DIFFER.ordinal());
        Lines g = draw(bookScreen, 0, 0);
        assertTrue(g.texts.contains("Combine Books"), g.texts.toString());
        assertNotEquals(GREEN, g.colorOf("Both books must match"));

        var bench = new EnchantBenchMenu(5, player.getInventory(), BenchScope.WEAPON);
        var screen = new EnchantBenchScreen(bench, player.getInventory(), Component.literal("Smith"));
        Minecraft.getInstance().setScreen(screen);
        bench.setData(1, EnchantBench.Result.INCOMPLETE.ordinal());
        g = draw(screen, 0, 0);
        assertTrue(g.texts.contains("Enchanting Bench"));
        assertEquals(List.of(), statusLines(g), "incomplete inputs: no status line");
        bench.setData(1, EnchantBench.Result.OK.ordinal());
        bench.setData(0, 100);
        g = draw(screen, 0, 0);
        assertNotEquals(GREEN, g.colorOf("100 Emeralds needed (12 Blocks)"));
        bench.setData(0, 15);
        bench.getSlot(EnchantBenchMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD_BLOCK, 2));
        g = draw(screen, 0, 0);
        assertEquals(GREEN, g.colorOf("15 Emeralds"), "paid: the price alone, in green");
    }

    @Test
    void disenchantShowsCostLineOnlyForEnchantedWeaponGreenWhenBookAndEmeraldsCover() {
        var player = join("disenchantCost");
        var menu = new DisenchantMenu(6, player.getInventory());
        var screen = new DisenchantScreen(menu, player.getInventory(), Component.literal("Smith"));
        Minecraft.getInstance().setScreen(screen);
        menu.getSlot(DisenchantMenu.WEAPON_SLOT).set(new ItemStack(Items.IRON_SWORD));
        menu.setData(0, 12);
        assertEquals(List.of(), statusLines(draw(screen, 0, 0)), "an unenchanted sword quotes nothing");
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(Host.shared().server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS), 2);
        menu.getSlot(DisenchantMenu.WEAPON_SLOT).set(sword);
        menu.setData(0, 12);
        Lines g = draw(screen, 0, 0);
        assertNotEquals(GREEN, g.colorOf("12 Emeralds + 1 book"), "no book, no emeralds yet");
        menu.getSlot(DisenchantMenu.BOOK_SLOT).set(new ItemStack(Items.BOOK));
        menu.getSlot(DisenchantMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD, 12));
        assertEquals(GREEN, draw(screen, 0, 0).colorOf("12 Emeralds + 1 book"));
    }

    @Test
    void repairsmithReadsOutCostRedUntilPaidAndNothingForSoundGear() {
        var player = join("repairCost");
        var menu = new RepairsmithMenu(7, player.getInventory());
        var screen = new RepairsmithScreen(menu, player.getInventory(), Component.literal("Repairsmith"));
        Minecraft.getInstance().setScreen(screen);
        menu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        assertFalse(draw(screen, 0, 0).texts.stream().anyMatch(t -> t.contains("emerald")), "nothing to repair");
        ItemStack worn = new ItemStack(Items.IRON_SWORD);
        worn.set(DataComponents.DAMAGE, 200);
        menu.getSlot(0).set(worn);
        String readout = com.renrito.exfilcraft.util.Emeralds.count(RepairsmithEconomy.cost(worn, 0));
        assertNotEquals(GREEN, draw(screen, 0, 0).colorOf(readout));
        menu.getSlot(1).set(new ItemStack(Items.EMERALD_BLOCK, 64));
        assertEquals(GREEN, draw(screen, 0, 0).colorOf(readout));
    }

    private static BackpackScreen backpack(String name, boolean undisturbed, int secondsLeft) {
        var player = join(name);
        var info = new BackpackMenu.OpenInfo(Optional.of(new DeathBackpack.Mark("Alice",
                Component.literal("shot by a Skeleton"))), undisturbed, 600);
        var menu = new BackpackMenu(8, player.getInventory(), info);
        menu.setData(BackpackMenu.DATA_SECONDS_LEFT, secondsLeft);
        var screen = new BackpackScreen(menu, player.getInventory(), Component.literal("Backpack"));
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    @Test
    void backpackBadgeShowsOwnerCauseAndTimeLeftWhileUndisturbed() {
        BackpackScreen screen = backpack("backpackBadge", true, 300);
        int badgeX = (screen.width - 176) / 2 + 176 + 2 + 5;
        int badgeY = (screen.height - 222) / 2 + 5;
        Lines g = draw(screen, badgeX, badgeY);
        assertTrue(g.blits.contains("exfilcraft:textures/mob_effect/backpack_timer.png@72"),
                "half the window left: frame 4 of the strip " + g.blits);
        assertEquals("Alice's Kit", g.tooltip.get(0));
        assertEquals("Shot by a Skeleton", g.tooltip.get(1));
        assertTrue(g.tooltip.get(2).startsWith("Vanishes in"), g.tooltip.toString());

        screen = backpack("backpackGone", true, 0);
        g = draw(screen, badgeX, badgeY);
        assertTrue(g.blits.contains("exfilcraft:textures/mob_effect/backpack_timer.png@144"), "expired frame");
        assertEquals("Vanishing now", g.tooltip.get(2));

        screen = backpack("backpackTouched", false, 300);
        g = draw(screen, badgeX, badgeY);
        assertFalse(g.blits.stream().anyMatch(b -> b.contains("backpack_timer")));
        assertEquals(List.of(), g.tooltip);
    }

    @Test
    void residentEquipmentShowsTheResidentsStatColumnAndNothingWithoutOne() {
        var player = join("residentStats");
        // A resident beside the player on the server; the client level gets its copy by the same id.
        var level = client().serverPlayer().level();
        var resident = new com.renrito.exfilcraft.entity.PlotVillagerEntity(
                com.renrito.exfilcraft.registry.ModEntities.PLOT_VILLAGER.get(), level);
        resident.setPos(player.getX() + 2, player.getY(), player.getZ());
        level.addFreshEntity(resident);
        resident.setHealth(7.5f);
        resident.setHunger(4);
        client().sync();
        var menu = new com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu(9, player.getInventory(), resident.getId());
        var screen = new PlotVillagerEquipmentScreen(menu, player.getInventory(), Component.literal("Resident"));
        Minecraft.getInstance().setScreen(screen);
        List<String> texts = draw(screen, 0, 0).texts;
        String health = "8/" + (int) Math.ceil(resident.getMaxHealth());
        assertTrue(texts.stream().anyMatch(t -> t.endsWith(" " + health)), health + " in " + texts);
        assertTrue(texts.stream().anyMatch(t -> t.endsWith(" 4/" + resident.maxHunger())), texts.toString());
        assertEquals(6, texts.stream().filter(t -> t.matches(".* [+-]?\\d+(/\\d+|%)?")).count(), "six stat lines: " + texts);

        var gone = new com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu(10, player.getInventory(), resident.getId() + 500);
        var empty = new PlotVillagerEquipmentScreen(gone, player.getInventory(), Component.literal("Resident"));
        Minecraft.getInstance().setScreen(empty);
        assertFalse(draw(empty, 0, 0).texts.stream().anyMatch(t -> t.contains("/")), "no resident, no stats");
        resident.discard();
    }
}
