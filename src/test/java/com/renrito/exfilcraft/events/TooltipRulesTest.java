/*
 * Posts ItemTooltipEvent with an optional viewer and checks the lines handlers add for durability
 * with prior work, throwables and netherite fire resistance. Only the throwing hint needs a
 * viewer, since it reads the player's off hand; the other tests pass null. Each case pairs an item
 * that gets the line with one that does not.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** Tooltip lines: durability with prior work, throwables, netherite fire resistance. */
class TooltipRulesTest {
    private final Host host = Host.shared();

    private static List<Component> tooltip(ServerPlayer viewer, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(viewer, stack, TooltipFlag.NORMAL, lines));
        return lines;
    }

    private static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void durabilityLineTurnsGoldWhenLowAndShowsPriorWork() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Damage of max minus a fifth leaves 20% durability; an iron sword's 250 gives damage 200
        // and 50 left, low enough to turn the line gold.
        sword.setDamageValue(sword.getMaxDamage() - sword.getMaxDamage() / 5);
        // Repair cost 3 is the prior work shown after the middle dot at the end of the durability
        // line.
        sword.set(DataComponents.REPAIR_COST, 3);
        List<Component> lines = tooltip(null, sword);
        // The durability line is expected to be the last one added.
        Component last = lines.get(lines.size() - 1);
        assertTrue(last.getString().endsWith(" · 3"), last.getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), last.getStyle().getColor());
        assertTrue(tooltip(null, new ItemStack(Items.STICK)).isEmpty(), "nothing for undamageable items");
    }

    @Test
    void throwablesSayHowToThrowDependingOnAShieldInTheOffHand() {
        ServerPlayer p = host.login("tooltipThrower", false);
        ItemStack dagger = new ItemStack(ModItems.STONE_DAGGER.get());
        List<String> bare = text(tooltip(p, dagger));
        assertTrue(bare.contains("Throwable"), bare.toString());
        assertTrue(bare.stream().anyMatch(s -> s.endsWith("to throw") && !s.startsWith("Crouch")), bare.toString());
        // A shield in the off hand switches the hint to the crouching form.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        assertTrue(text(tooltip(p, dagger)).stream().anyMatch(s -> s.startsWith("Crouch and")));
        // A stone sword is not throwable, so no such line appears.
        assertFalse(text(tooltip(p, new ItemStack(Items.STONE_SWORD))).contains("Throwable"));
    }

    @Test
    void netheriteArmourShowsItsFireCut() {
        assertTrue(text(tooltip(null, new ItemStack(Items.NETHERITE_HELMET))).contains("-25% fire damage"));
        assertFalse(text(tooltip(null, new ItemStack(Items.IRON_HELMET))).contains("-25% fire damage"));
    }
}
