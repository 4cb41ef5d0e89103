/*
 * Builds tooltips by posting ItemTooltipEvent with no player and an empty list, then inspects only
 * the lines the handlers added, as rendered strings or by translation key and arguments. Each test
 * pairs an item that should gain a line with one that should not. The raid compass line depends on
 * a config value; the test sets it to true and resets it to false in finally, so later tests see
 * it false again.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** Tooltip lines of echo and enderite tools and weapons, leather stealth, the raid compass, enchant slots and sealed schematics. */
class TooltipHandlersTest {
    private final Host host = Host.shared();

    /**
     * The list starts empty, so it ends up holding only what the handlers add; a null player
     * checks the handlers build lines without a viewer.
     */
    private static List<Component> lines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(null, stack, TooltipFlag.NORMAL, lines));
        return lines;
    }

    private static List<String> text(ItemStack stack) {
        return lines(stack).stream().map(Component::getString).toList();
    }

    /**
     * First line starting with Echoes, or an empty string when none, so two items can be compared
     * directly.
     */
    private static String echoLine(ItemStack stack) {
        return text(stack).stream().filter(s -> s.startsWith("Echoes")).findFirst().orElse("");
    }

    @Test
    void echoWeaponsNameTheShareTheyEcho() {
        assertTrue(text(new ItemStack(ModItems.ECHO_DAGGER.get())).contains("Echoes 10% of the damage it deals"));
        assertFalse(text(new ItemStack(Items.IRON_SWORD)).stream().anyMatch(s -> s.startsWith("Echoes")));
    }

    @Test
    void echoArmourNamesTheShareOfDamageTakenBySlot() {
        String chest = echoLine(new ItemStack(ModItems.ECHO_CHESTPLATE.get()));
        assertTrue(chest.endsWith("of the damage you take"), chest);
        // Chestplate and boots must differ, so the echoed share depends on the armour slot.
        assertNotEquals(chest, echoLine(new ItemStack(ModItems.ECHO_BOOTS.get())), "chest and feet echo different shares");
    }

    @Test
    void enderiteToolsAndWeaponsExplainWhereTheDropsGo() {
        assertTrue(text(new ItemStack(ModItems.ENDERITE_PICKAXE.get())).contains("Sends what you mine straight to your inventory"));
        List<String> sword = text(new ItemStack(ModItems.ENDERITE_SWORD.get()));
        assertTrue(sword.contains("A mob it kills drops its loot into your hands"), sword.toString());
        // The sword must not carry the mining line, so tool and weapon lines are chosen per kind
        // of item.
        assertFalse(sword.contains("Sends what you mine straight to your inventory"));
    }

    @Test
    void leatherShowsItsStealthAndTheCompassFollowsTheServerRule() {
        assertTrue(text(new ItemStack(Items.LEATHER_CHESTPLATE)).stream().anyMatch(s -> s.endsWith("% harder for mobs to notice you")));
        assertFalse(text(new ItemStack(Items.IRON_CHESTPLATE)).stream().anyMatch(s -> s.endsWith("% harder for mobs to notice you")));
        ItemStack compass = new ItemStack(ModItems.RAID_COMPASS.get());
        // With the rule off, as it is restored in finally, the compass says it is not needed.
        assertTrue(text(compass).contains("This server grants map markers and squad tracking without it."));
        ExfilCraftConfig.RAID_COMPASS_REQUIRED.set(true);
        try {
            assertTrue(text(compass).contains("Carry it in a raid to place map markers and track your squad."));
        } finally {
            ExfilCraftConfig.RAID_COMPASS_REQUIRED.set(false);
        }
    }

    @Test
    void enchantableGearCountsItsSlotsAndASealedSchematicSaysSo() {
        // Matched by translation key, so the check holds whatever the localised text.
        var slots = lines(new ItemStack(Items.IRON_SWORD)).stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().equals("tooltip.exfilcraft.enchant_slots")).toList();
        assertEquals(1, slots.size());
        // The first argument is the count of slots used, 0 on a new sword.
        assertEquals(0, ((TranslatableContents) slots.get(0)).getArgs()[0], "none used yet");
        // A stick gets no line from any handler.
        assertTrue(lines(new ItemStack(Items.STICK)).isEmpty());
        assertTrue(text(new ItemStack(ModItems.CRYPTIC_SCHEMATIC.get())).contains("Sealed"));
    }
}
