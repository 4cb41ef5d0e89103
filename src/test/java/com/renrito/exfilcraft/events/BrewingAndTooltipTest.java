/*
 * Checks the mod's brewing mixes by looking them up in the host's potion brewing table, and checks
 * the mod's tooltip lines by posting a tooltip event and reading what handlers add. Brewing is
 * tested as a lookup table, not in a brewing stand. Tooltips are tested only through the lines
 * handlers add to an empty list, with no player attached.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModPotions;
import com.renrito.exfilcraft.wanted.WantedHead;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** The mod's potion mixes and the Wanted head and two-handed tooltip lines. */
class BrewingAndTooltipTest {
    private final Host host = Host.shared();

    /**
     * Returns the first mix that starts from the given potion with the given ingredient, or null
     * when there is none. The item is compared by identity, because items are registry singletons.
     */
    private Holder<Potion> brew(Holder<Potion> from, Item ingredient) {
        for (PotionBrewing.Mix m : host.potionBrewing().mixes()) {
            if (m.from().equals(from) && m.ingredient() == ingredient) return m.to();
        }
        return null;
    }

    private List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The event starts from an empty list, so only lines that handlers add are returned, and
        // the player is null as no check here needs one.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(null, stack, TooltipFlag.NORMAL, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void dragonAndWardenHeartsBrewFlyingAndSilenceAndRedstoneLengthensThem() {
        // A heart on an awkward potion makes the base potion, on a mundane potion the deep one,
        // and redstone makes either one long.
        assertEquals(ModPotions.FLYING, brew(Potions.AWKWARD, ModItems.DRAGON_HEART.get()));
        assertEquals(ModPotions.DEEP_FLYING, brew(Potions.MUNDANE, ModItems.DRAGON_HEART.get()));
        assertEquals(ModPotions.LONG_FLYING, brew(ModPotions.FLYING, Items.REDSTONE));
        assertEquals(ModPotions.LONG_DEEP_FLYING, brew(ModPotions.DEEP_FLYING, Items.REDSTONE));
        assertEquals(ModPotions.SILENCE, brew(Potions.AWKWARD, ModItems.WARDEN_HEART.get()));
        assertEquals(ModPotions.DEEP_SILENCE, brew(Potions.MUNDANE, ModItems.WARDEN_HEART.get()));
        assertEquals(ModPotions.LONG_SILENCE, brew(ModPotions.SILENCE, Items.REDSTONE));
        assertEquals(ModPotions.LONG_DEEP_SILENCE, brew(ModPotions.DEEP_SILENCE, Items.REDSTONE));
    }

    @Test
    void glaringEyeCorruptsPotions() {
        Item eye = ModItems.GLARING_EYE.get();
        assertEquals(Potions.LONG_INVISIBILITY, brew(Potions.NIGHT_VISION, eye));
        assertEquals(Potions.STRONG_SLOWNESS, brew(Potions.SWIFTNESS, eye));
        assertEquals(Potions.STRONG_HARMING, brew(Potions.STRONG_POISON, eye));
        assertEquals(Potions.LONG_WEAKNESS, brew(Potions.WATER, eye));
    }

    @Test
    void wantedHeadAndTwoHandedWeaponsExplainThemselves() {
        ServerPlayer v = host.login("tooltipVictim", false);
        // A Wanted head gets exactly two lines: the Wanted level it was taken at and where to turn
        // it in.
        assertEquals(List.of("Taken at Wanted level 4", "Turn in at the Plot Trader for a reward."),
                tooltip(WantedHead.create(v, 4)));
        // A plain player head gets no lines, so the Wanted lines depend on the data the Wanted
        // head carries.
        assertEquals(List.of(), tooltip(new ItemStack(Items.PLAYER_HEAD)));
        // The two-handed line is added for the mod's greatsword and not for a vanilla sword.
        assertTrue(tooltip(new ItemStack(ModItems.STONE_GREATSWORD.get())).contains("Two-Handed"));
        assertFalse(tooltip(new ItemStack(Items.STONE_SWORD)).contains("Two-Handed"));
    }
}
