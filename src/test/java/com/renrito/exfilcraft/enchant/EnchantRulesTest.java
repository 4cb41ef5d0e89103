package com.renrito.exfilcraft.enchant;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.ItemCost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Enchantment bench rules: prices, emerald blocks, banned enchantments, slot caps, jobs and the menu. */
class EnchantRulesTest {

    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @AfterEach
    @org.junit.jupiter.api.BeforeEach
    void localRules() {
        ServerRules.clearClient();
    }

    @SafeVarargs
    static Holder<Enchantment> ench(ResourceKey<Enchantment> key, int max, TagKey<Enchantment>... tags) {
        Holder.Reference<Enchantment> h = Holder.Reference.createStandAlone(null, key);
        h.bindValue(new Enchantment(Component.literal(key.identifier().getPath()), 1, max));
        h.bindTags(List.of(tags));
        return h;
    }

    static final Holder<Enchantment> SHARPNESS = ench(Enchantments.SHARPNESS, 5);
    static final Holder<Enchantment> UNBREAKING = ench(Enchantments.UNBREAKING, 3);
    static final Holder<Enchantment> LOOTING = ench(Enchantments.LOOTING, 3);
    static final Holder<Enchantment> VANISHING = ench(Enchantments.VANISHING_CURSE, 1, EnchantmentTags.CURSE);

    static ItemStack enchanted(ItemStack stack, Object... enchAndLevel) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (int i = 0; i < enchAndLevel.length; i += 2) {
            @SuppressWarnings("unchecked")
            Holder<Enchantment> h = (Holder<Enchantment>) enchAndLevel[i];
            m.set(h, (Integer) enchAndLevel[i + 1]);
        }
        stack.set(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                m.toImmutable());
        return stack;
    }

    static ItemStack book(Object... enchAndLevel) {
        return enchanted(new ItemStack(Items.ENCHANTED_BOOK), enchAndLevel);
    }

    static ItemStack dagger() {
        return new ItemStack(ModItems.IRON_DAGGER.get());
    }

    @Test
    void benchPricesPerLevelAndUnidentifiedBooksByTierLessTheDiscount() {
        assertEquals(0, EnchantPrice.of(dagger(), 0));
        assertEquals(12, EnchantPrice.of(dagger(), 3));
        assertEquals(6, EnchantPrice.ofUnidentified(dagger(), 1));
        assertEquals(9, EnchantPrice.ofUnidentified(dagger(), 2));
        assertEquals(12, EnchantPrice.ofUnidentified(dagger(), 3));
        assertEquals(12, EnchantPrice.ofUnidentified(dagger(), 0));
    }

    @Test
    void emeraldBlocksPayNineEachAndChangeIsTheOvershoot() {
        ItemCost ten = new ItemCost(Items.EMERALD, 10);
        assertTrue(EmeraldBlocks.paysWithBlocks(ten, new ItemStack(Items.EMERALD_BLOCK, 2)));
        assertFalse(EmeraldBlocks.paysWithBlocks(ten, new ItemStack(Items.EMERALD_BLOCK, 1)));
        assertFalse(EmeraldBlocks.paysWithBlocks(ten, new ItemStack(Items.EMERALD, 64)));
        assertFalse(EmeraldBlocks.paysWithBlocks(new ItemCost(Items.DIAMOND, 1), new ItemStack(Items.EMERALD_BLOCK, 9)));
        assertFalse(EmeraldBlocks.paysWithBlocks(null, new ItemStack(Items.EMERALD_BLOCK, 9)));
        assertEquals(2, EmeraldBlocks.blocksFor(10));
        assertEquals(1, EmeraldBlocks.blocksFor(9));
        assertEquals(0, EmeraldBlocks.blocksFor(0));
        assertEquals(8, EmeraldBlocks.changeFor(10));
        assertEquals(0, EmeraldBlocks.changeFor(18));
        assertEquals(27, EmeraldBlocks.valueOf(new ItemStack(Items.EMERALD_BLOCK, 3)));
        assertEquals(0, EmeraldBlocks.valueOf(new ItemStack(Items.DIAMOND, 3)));
        EmeraldBlocks.drain();
        EmeraldBlocks.owe(3);
        EmeraldBlocks.owe(4);
        assertEquals(7, EmeraldBlocks.drain());
        assertEquals(0, EmeraldBlocks.drain());
    }

    @Test
    void mendingAndInfinityAreAlwaysBannedRiptideOnlyByRule() {
        assertTrue(BannedEnchantments.is(ench(Enchantments.MENDING, 1)));
        assertTrue(BannedEnchantments.is(ench(Enchantments.INFINITY, 1)));
        assertFalse(BannedEnchantments.is(SHARPNESS));
        assertTrue(BannedEnchantments.is(ench(Enchantments.RIPTIDE, 3)));
        List<Double> rules = new ArrayList<>(ServerRules.capture());
        rules.set(ServerRules.Rule.REMOVE_RIPTIDE.ordinal(), 0.0);
        ServerRules.acceptFromServer(rules);
        assertFalse(BannedEnchantments.is(ench(Enchantments.RIPTIDE, 3)));
        assertTrue(BannedEnchantments.is(ench(Enchantments.MENDING, 1)));
    }

    @Test
    void slotCapsFollowTheTierRuleAndCursesTakeNoSlot() {
        assertEquals(3, EnchantSlots.capOf(new ItemStack(Items.DIAMOND_SWORD)));
        assertEquals(0, EnchantSlots.capOf(new ItemStack(Items.WOODEN_SWORD)));
        assertEquals(4, EnchantSlots.capOf(new ItemStack(ModItems.ECHO_SWORD.get())));
        assertEquals(EnchantSlots.Tier.ECHO, EnchantSlots.tierOf(new ItemStack(ModItems.ECHO_SWORD.get())));
        assertEquals(2, EnchantSlots.capOf(dagger()));
        assertEquals(-1, EnchantSlots.capOf(new ItemStack(Items.STICK)));
        assertEquals(-1, EnchantSlots.capOf(ItemStack.EMPTY));
        ItemStack sword = enchanted(new ItemStack(Items.DIAMOND_SWORD), SHARPNESS, 5, UNBREAKING, 3, VANISHING, 1);
        assertEquals(2, EnchantSlots.used(sword));
        assertEquals(1, EnchantSlots.free(sword));
        assertTrue(EnchantSlots.hasRoomFor(sword, 1));
        assertFalse(EnchantSlots.hasRoomFor(sword, 2));
        ItemStack over = enchanted(new ItemStack(Items.WOODEN_SWORD), SHARPNESS, 1);
        assertEquals(0, EnchantSlots.free(over));
        assertFalse(EnchantSlots.hasRoomFor(over, 0));
        List<Double> rules = new ArrayList<>(ServerRules.capture());
        rules.set(ServerRules.Rule.SLOTS_DIAMOND.ordinal(), 1.0);
        ServerRules.acceptFromServer(rules);
        assertEquals(1, EnchantSlots.capOf(new ItemStack(Items.DIAMOND_SWORD)));
    }

    @Test
    void benchAddsBookEnchantsRaisesEqualLevelsAndStopsAtTheCap() {
        EnchantBench.Outcome added = EnchantBench.preview(BenchScope.WEAPON, dagger(), book(SHARPNESS, 3));
        assertTrue(added.ok(), added::toString);
        assertEquals(3, added.stack().getEnchantments().getLevel(SHARPNESS));
        assertEquals(12, added.cost());
        EnchantBench.Outcome raised = EnchantBench.preview(BenchScope.WEAPON,
                enchanted(dagger(), SHARPNESS, 2), book(SHARPNESS, 2));
        assertEquals(3, raised.stack().getEnchantments().getLevel(SHARPNESS));
        assertEquals(4, raised.cost());
        EnchantBench.Outcome lower = EnchantBench.preview(BenchScope.WEAPON,
                enchanted(dagger(), SHARPNESS, 3), book(SHARPNESS, 1));
        assertEquals(EnchantBench.Result.NOTHING_TO_ADD, lower.result());
        ItemStack full = enchanted(dagger(), SHARPNESS, 1, UNBREAKING, 1);
        assertEquals(EnchantBench.Result.AT_CAP,
                EnchantBench.preview(BenchScope.WEAPON, full, book(LOOTING, 1)).result());
        EnchantBench.Outcome curse = EnchantBench.preview(BenchScope.WEAPON, full, book(VANISHING, 1));
        assertTrue(curse.ok());
        assertEquals(0, curse.cost());
    }

    @Test
    void benchRefusesTheWrongInputs() {
        assertEquals(EnchantBench.Result.INCOMPLETE,
                EnchantBench.preview(BenchScope.WEAPON, dagger(), ItemStack.EMPTY).result());
        assertEquals(EnchantBench.Result.WRONG_BENCH,
                EnchantBench.preview(BenchScope.BOW, dagger(), book(SHARPNESS, 1)).result());
        assertEquals(EnchantBench.Result.NEEDS_ENCHANTED_BASE,
                EnchantBench.preview(BenchScope.WEAPON, dagger(), enchanted(dagger(), SHARPNESS, 1)).result());
        assertEquals(EnchantBench.Result.WRONG_BENCH,
                EnchantBench.preview(BenchScope.WEAPON, enchanted(dagger(), SHARPNESS, 1),
                        new ItemStack(ModItems.ECHO_SWORD.get())).result());
        ItemStack two = dagger();
        two.setCount(2);
        assertEquals(EnchantBench.Result.INCOMPLETE,
                EnchantBench.preview(BenchScope.WEAPON, two, book(SHARPNESS, 1)).result());
        assertEquals(EnchantBench.Result.NOTHING_TO_ADD,
                EnchantBench.preview(BenchScope.WEAPON, dagger(), new ItemStack(Items.ENCHANTED_BOOK)).result());
        assertEquals(EnchantBench.Result.TOO_EXPENSIVE,
                EnchantBench.preview(BenchScope.WEAPON, dagger(), book(ench(Enchantments.SHARPNESS, 500), 200)).result());
    }

    @Test
    void booksMergeOnlyWhenTheSameSingleEnchantAtTheSameLevel() {
        EnchantBench.Outcome merged = EnchantBench.preview(BenchScope.BOOKS, book(SHARPNESS, 2), book(SHARPNESS, 2));
        assertTrue(merged.ok());
        assertEquals(3, merged.stack().get(DataComponents.STORED_ENCHANTMENTS).getLevel(SHARPNESS));
        assertTrue(merged.cost() >= 1);
        assertEquals(EnchantBench.Result.BOOKS_DIFFER,
                EnchantBench.preview(BenchScope.BOOKS, book(SHARPNESS, 2), book(SHARPNESS, 1)).result());
        assertEquals(EnchantBench.Result.BOOKS_DIFFER,
                EnchantBench.preview(BenchScope.BOOKS, book(SHARPNESS, 2), book(UNBREAKING, 2)).result());
        assertEquals(EnchantBench.Result.BOOKS_DIFFER,
                EnchantBench.preview(BenchScope.BOOKS, book(SHARPNESS, 1, UNBREAKING, 1), book(SHARPNESS, 1)).result());
        assertEquals(EnchantBench.Result.BOOK_MAXED,
                EnchantBench.preview(BenchScope.BOOKS, book(UNBREAKING, 3), book(UNBREAKING, 3)).result());
        assertEquals(EnchantBench.Result.WRONG_BENCH,
                EnchantBench.preview(BenchScope.BOOKS, dagger(), book(UNBREAKING, 1)).result());
    }

    @Test
    void mergingTwoDaggersSumsTheirBladesUpToSixteen() {
        ItemStack left = enchanted(dagger(), SHARPNESS, 1);
        left.set(ModDataComponents.BLADES_SPENT.get(), 10);
        ItemStack right = enchanted(dagger(), SHARPNESS, 1);
        right.set(ModDataComponents.BLADES_SPENT.get(), 12);
        EnchantBench.Outcome merged = EnchantBench.preview(BenchScope.WEAPON, left, right);
        assertTrue(merged.ok(), merged::toString);
        assertEquals(10, DaggerItem.bladesLeft(merged.stack()));
        assertEquals(2, merged.stack().getEnchantments().getLevel(SHARPNESS));
        right.remove(ModDataComponents.BLADES_SPENT.get());
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(EnchantBench.preview(BenchScope.WEAPON, left, right).stack()));
    }

    @Test
    void benchMenuChargesInBlocksAndHandsBackTheChange(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        EnchantBenchMenu menu = new EnchantBenchMenu(7, player.getInventory(), BenchScope.WEAPON);
        menu.getSlot(EnchantBenchMenu.LEFT_SLOT).set(dagger());
        menu.getSlot(EnchantBenchMenu.RIGHT_SLOT).set(book(SHARPNESS, 3));
        assertEquals(EnchantBench.Result.OK, menu.result());
        assertEquals(12, menu.previewCost());
        assertFalse(menu.paid());
        menu.getSlot(EnchantBenchMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD_BLOCK, 3));
        assertTrue(menu.paid());
        assertFalse(menu.getSlot(EnchantBenchMenu.EMERALD_SLOT).mayPlace(new ItemStack(Items.DIAMOND)));
        assertFalse(menu.getSlot(EnchantBenchMenu.LEFT_SLOT).mayPlace(new ItemStack(Items.BOW)));
        ItemStack result = menu.getSlot(EnchantBenchMenu.RESULT_SLOT).getItem();
        assertEquals(3, result.getEnchantments().getLevel(SHARPNESS));
        menu.getSlot(EnchantBenchMenu.RESULT_SLOT).onTake(player, result);
        assertTrue(menu.getSlot(EnchantBenchMenu.LEFT_SLOT).getItem().isEmpty());
        assertTrue(menu.getSlot(EnchantBenchMenu.RIGHT_SLOT).getItem().isEmpty());
        assertEquals(1, menu.getSlot(EnchantBenchMenu.EMERALD_SLOT).getItem().getCount());
        int change = 0;
        for (ItemStack s : player.getInventory().getNonEquipmentItems()) {
            if (s.is(Items.EMERALD)) change += s.getCount();
        }
        assertEquals(6, change);
    }

    @Test
    void aShiftClickedSchematicIsDecipheredOnTheWayOut(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        EnchantBenchMenu menu = new EnchantBenchMenu(8, player.getInventory(), BenchScope.WEAPON);
        ItemStack sealed = new ItemStack(ModItems.CRYPTIC_SCHEMATIC.get());
        sealed.set(ModDataComponents.SCHEMATIC_CATEGORY.get(), "WEAPON");
        menu.getSlot(EnchantBenchMenu.LEFT_SLOT).set(sealed);
        menu.getSlot(EnchantBenchMenu.EMERALD_SLOT).set(new ItemStack(Items.EMERALD_BLOCK, 64));
        assertTrue(menu.paid());
        menu.clicked(EnchantBenchMenu.RESULT_SLOT, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(EnchantBenchMenu.LEFT_SLOT).getItem().isEmpty(), "paid for");
        ItemStack got = player.getInventory().getNonEquipmentItems().stream()
                .filter(s -> s.is(ModItems.SCHEMATIC.get())).findFirst().orElseThrow();
        assertFalse(SchematicTemplateItem.isBlank(got), "and rolled, not blank");
    }

    @Test
    void benchScopesBelongToTheirMerchants() {
        assertEquals(BenchScope.BOOKS, BenchScope.forActor("market_merchant:librarian"));
        assertEquals(null, BenchScope.forActor("market_merchant:baker"));
        assertEquals(null, BenchScope.forActor(null));
        assertTrue(EnchantBenchService.isBench("market_merchant:weaponsmith"));
        assertTrue(BenchScope.ROD.accepts(new ItemStack(Items.TRIDENT)));
        assertFalse(BenchScope.BOOKS.accepts(new ItemStack(Items.BOOK)));
        assertTrue(BenchScope.WEAPON.accepts(dagger()));
    }

    @Test
    void theGrindstoneStripsToTheBaseFormAndSpotsRelicsOverTheCap() {
        ItemStack relic = enchanted(new ItemStack(Items.DIAMOND_SWORD), SHARPNESS, 5, UNBREAKING, 3, LOOTING, 3,
                ench(Enchantments.FIRE_ASPECT, 2), 2);
        relic.set(DataComponents.REPAIR_COST, 7);
        assertTrue(GrindstoneSelection.isRelic(relic));
        assertFalse(GrindstoneSelection.isRelic(enchanted(new ItemStack(Items.DIAMOND_SWORD), SHARPNESS, 5, VANISHING, 1)));
        assertFalse(GrindstoneSelection.isRelic(enchanted(new ItemStack(Items.STICK), SHARPNESS, 1)));
        ItemStack base = GrindstoneSelection.baseForm(relic);
        assertTrue(base.getEnchantments().isEmpty());
        assertEquals(0, base.get(DataComponents.REPAIR_COST));
        assertEquals(4, relic.getEnchantments().size(), "the input is untouched");
        ItemStack plain = GrindstoneSelection.baseForm(book(SHARPNESS, 2));
        assertTrue(plain.is(Items.BOOK));
        assertTrue(GrindstoneSelection.hasAnythingToStrip(book(VANISHING, 1)));
        assertTrue(GrindstoneSelection.hasAnythingToStrip(enchanted(dagger(), VANISHING, 1)));
        assertFalse(GrindstoneSelection.hasAnythingToStrip(dagger()));
        assertFalse(GrindstoneSelection.hasAnythingToStrip(ItemStack.EMPTY));
    }
}
