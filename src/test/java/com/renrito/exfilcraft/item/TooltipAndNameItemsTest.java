/*
 * Checks the tooltip lines and display names that items build from their data components and, for
 * wanted contracts, from client-side wanted state. lines runs appendHoverText with an empty
 * context, default display and normal flag and reduces each Component to its plain string;
 * translated reads the key and arguments where the text stays untranslated. Contract tooltips read
 * ClientWantedState, which standing fills with one payload entry; clearWanted empties it after
 * every test so a standing set in one test cannot leak into another. Other items are checked by
 * setting components on a stack and reading the tooltip or name again.
 */
package com.renrito.exfilcraft.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.client.ClientWantedState;
import com.renrito.exfilcraft.data.RaidSurvey;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.WantedContractInfoPayload;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;
import com.renrito.exfilcraft.wanted.WantedContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Items whose tooltip or name tells their state: wanted contracts, backpacks, raid maps, schematics, skin templates. */
class TooltipAndNameItemsTest {
    @BeforeAll
    static void boot() {
        Host.shared();
    }

    /**
     * ClientWantedState is static and survives between tests, so it is emptied after each one.
     */
    @AfterEach
    void clearWanted() {
        ClientWantedState.clear();
    }

    static List<String> lines(ItemStack stack) {
        List<Component> out = new ArrayList<>();
        // The tooltip is built with no level or registry context, so every line checked here must
        // come from the stack itself.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, out::add, TooltipFlag.NORMAL);
        return out.stream().map(Component::getString).toList();
    }

    static TranslatableContents translated(Component component) {
        // Casts to TranslatableContents and throws ClassCastException if the component is plain
        // text, so it is only used where a key is expected.
        return (TranslatableContents) component.getContents();
    }

    /**
     * Sends one entry for the target named Vex with the given wanted level, reward in emeralds,
     * flags and location, replacing what the tooltip reads.
     */
    static void standing(UUID target, int level, int reward, int flags, String location) {
        ClientWantedState.accept(new WantedContractInfoPayload(List.of(
                new WantedContractInfoPayload.Entry(target, "Vex", level, reward, flags, location))));
    }

    @Test
    void aWantedContractTooltipFollowsItsTargetsLiveStanding() {
        // A contract with no target component shows a single hint line.
        assertEquals(List.of("Names nobody. Buy one from the Plot Trader."),
                lines(new ItemStack(ModItems.WANTED_CONTRACT.get())));
        UUID target = UUID.randomUUID();
        ItemStack contract = WantedContract.create(target, "Vex", 1);
        // A bound contract with no standing received yet shows the placeholder second line.
        assertEquals(List.of("Target: Vex", "Checking with the trader..."), lines(contract));

        // Wanted level 0 marks the contract as settled, read on the second line.
        standing(target, 0, 4, 0, "");
        assertEquals("Settled. This contract is spent.", lines(contract).get(1));

        // Level 2 with flags 1 cannot be tracked; reward 1 is written in the singular and the last
        // line points to level 3.
        standing(target, 2, 1, 1, "");
        assertEquals(List.of("Target: Vex  (Wanted 2)", "Head pays 1 emerald", "Cannot be located",
                "Too cold to track. Level 3 puts a circle on your raid map."), lines(contract));

        // Flags 3, unlike 1, switches the tooltip to the killed form with the loose head and its 5
        // emerald worth.
        standing(target, 3, 5, 3, "south");
        assertEquals(List.of("Vex has been killed", "Their head is loose, worth 5 emeralds to whoever turns it in",
                "Your raid map rings the head's last known area."), lines(contract));

        // Level 6 with flags 1 and a location gives an online line and an exact-position hint,
        // unlike the untrackable level 2.
        standing(target, 6, 9, 1, "south");
        List<String> tracked = lines(contract);
        assertEquals("Online in the south", tracked.get(2));
        assertTrue(tracked.get(3).startsWith("Your raid map shows their face at their exact position"), tracked::toString);
    }

    @Test
    void aBackpackNamesItsOwnerAndTheTidiedCauseAndAPlainOneNothing() {
        ItemStack pack = new ItemStack(ModItems.BACKPACK.get());
        assertEquals(List.of(), lines(pack));
        // The cause is trimmed and capitalised: "  fell from a high place " becomes "Fell from a
        // high place".
        pack.set(ModDataComponents.BACKPACK_MARK.get(), new DeathBackpack.Mark("Vex", Component.literal("  fell from a high place ")));
        assertEquals(List.of("Vex", "Fell from a high place"), lines(pack));
        // An empty owner and a blank cause add no lines at all, the same as a plain backpack.
        pack.set(ModDataComponents.BACKPACK_MARK.get(), new DeathBackpack.Mark("", Component.literal(" ")));
        assertEquals(List.of(), lines(pack));
    }

    @Test
    void aRaidMapShowsItsPendingChunksAsAShareOfTheUnmappedRest() {
        ItemStack map = new ItemStack(ModItems.RAID_MAP.get());
        List<Component> out = new ArrayList<>();
        map.getItem().appendHoverText(map, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, out::add, TooltipFlag.NORMAL);
        // An unsurveyed map shows the empty hint key as its first line.
        assertEquals("item.exfilcraft.raid_map.empty_hint", translated(out.get(0)).getKey());

        // Three pending chunks against 8 unmapped give 3 / 8 = 37.50 percent, formatted with two
        // decimals.
        map.set(ModDataComponents.PENDING_SURVEY.get(), new RaidSurvey(Optional.empty(), List.of(1L, 2L, 3L), 8, List.of()));
        out.clear();
        map.getItem().appendHoverText(map, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, out::add, TooltipFlag.NORMAL);
        assertEquals("item.exfilcraft.raid_map.pending", translated(out.get(0)).getKey());
        assertArrayEquals(new Object[] {3, "37.50"}, translated(out.get(0)).getArgs());

        // With 0 unmapped the divisor becomes 1, so two pending chunks read as 200.00 percent.
        map.set(ModDataComponents.PENDING_SURVEY.get(), new RaidSurvey(Optional.empty(), List.of(1L, 2L), 0, List.of()));
        out.clear();
        map.getItem().appendHoverText(map, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, out::add, TooltipFlag.NORMAL);
        assertEquals("200.00", translated(out.get(0)).getArgs()[1], "nothing left unmapped counts as one");
    }

    @Test
    void schematicNamesTakeTheirTierColourAndATemplateShowsItsUsesBarOnceUsed() {
        ItemStack cryptic = new ItemStack(ModItems.CRYPTIC_SCHEMATIC.get());
        // Tier 2 selects the tiered name key and yellow text.
        cryptic.set(ModDataComponents.SCHEMATIC_TIER.get(), 2);
        Component plain = cryptic.getItem().getName(cryptic);
        assertTrue(translated(plain).getKey().endsWith(".tiered"));
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.YELLOW), plain.getStyle().getColor());
        cryptic.set(ModDataComponents.SCHEMATIC_CATEGORY.get(), "ARMOR");
        Component categorised = cryptic.getItem().getName(cryptic);
        assertTrue(translated(categorised).getKey().endsWith(".categorised"));
        assertEquals("Armor", translated(categorised).getArgs()[0]);
        // A category that is not a known scope falls back to the tiered name.
        cryptic.set(ModDataComponents.SCHEMATIC_CATEGORY.get(), "NOT_A_SCOPE");
        assertTrue(translated(cryptic.getItem().getName(cryptic)).getKey().endsWith(".tiered"));

        // Takes the first condition and the first stat that is not unconditional, so the rolled
        // trait needs a condition.
        TraitCondition cond = TraitRolls.allConditions().values().iterator().next();
        TraitStat stat = TraitRolls.allStats().values().stream().filter(s -> !s.unconditional()).findFirst().orElseThrow();
        ItemStack template = SchematicTemplateItem.of(new RolledTrait(cond.id(), stat.id(), 3), 3);
        Component rolled = template.getItem().getName(template);
        assertEquals("item.exfilcraft.schematic.rolled", translated(rolled).getKey());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.LIGHT_PURPLE), rolled.getStyle().getColor());
        // The durability bar stays hidden until at least one use is spent.
        assertFalse(template.getItem().isBarVisible(template));
        assertTrue(SchematicTemplateItem.spend(template));
        assertTrue(template.getItem().isBarVisible(template));
        // One spend out of 16 leaves 15 uses.
        assertEquals(15, SchematicTemplateItem.usesLeft(template));
        // Bar width scales the 13-pixel bar by uses left: Math.round(15 * 13 / 16) =
        // Math.round(12.1875) = 12.
        assertEquals(Math.round(15 * 13f / 16), template.getItem().getBarWidth(template));
        template.set(ModDataComponents.SCHEMATIC_USES_SPENT.get(), 15);
        // With 15 already spent, spend returns false.
        assertFalse(SchematicTemplateItem.spend(template), "the sixteenth use is the last");
    }

    @Test
    void anArmorSkinTemplateIsNamedForItsSkinAndPieceAndTellsWhoItIsBoundTo() {
        ItemStack template = new ItemStack(ModItems.ARMOR_SKIN_TEMPLATE.get());
        template.set(ModDataComponents.ARMOR_SKIN.get(), ArmorSkins.TEMPLAR.id());
        // With only a skin set, the piece line reads " Any Armour", with its leading space.
        assertTrue(lines(template).contains(" Any Armour"), lines(template)::toString);
        template.set(ModDataComponents.ARMOR_SKIN_SLOT.get(), EquipmentSlot.CHEST.getName());
        // Setting the slot names the template for skin and piece and narrows the piece line.
        assertEquals("Templar " + ArmorSkins.pieceName(EquipmentSlot.CHEST) + " Skin", template.getItem().getName(template).getString());
        assertTrue(lines(template).contains(" Any " + ArmorSkins.pieceName(EquipmentSlot.CHEST)));
        assertFalse(lines(template).stream().anyMatch(l -> l.startsWith("Bound to")));
        template.set(ModDataComponents.ARMOR_SKIN_OWNER_NAME.get(), "Vex");
        // An owner name adds a Bound to line as the last tooltip line; without one there is none.
        assertEquals("Bound to Vex", lines(template).get(lines(template).size() - 1));
    }
}
