/*
 * Exercises the schematic pipeline against the catalogue the shared host loads. It covers rolling
 * a trait for a stack or a fit, which bench scopes sealed schematics may carry, and the decipher
 * preview, cost and roll. It also covers the smithing recipe that puts a template's trait on gear,
 * the renaming of a legacy condition id, and the codecs' defaults and required fields. Each test
 * stands alone. Most call Host.shared() first so the registries and data are loaded before the
 * catalogue is read.
 */
package com.renrito.exfilcraft.schematic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBench;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import org.junit.jupiter.api.Test;

/** Trait rolls from the shipped catalogue, deciphering and smithing. */
class SchematicsTest {

    @Test
    void rollPicksASuitingStatAndACondition() {
        Host.shared();
        // A fixed seed makes every roll in this test repeat from run to run.
        RandomSource rng = RandomSource.create(7);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        // Rolls for a concrete stack at tier 2: the stat must suit the boots and the condition
        // must exist in the catalogue.
        RolledTrait onBoots = TraitRolls.roll(rng, boots, 2);
        assertTrue(TraitRolls.allConditions().containsKey(onBoots.conditionId()), onBoots.conditionId());
        assertEquals(2, onBoots.tier());
        assertTrue(TraitRolls.allStats().get(onBoots.statId()).suits(boots), onBoots.statId());
        // When no stat suits the item, the roll gives null rather than a trait.
        assertNull(TraitRolls.roll(rng, new ItemStack(Items.DIRT), 1), "no stat suits a plain block");
        // The same roll keyed by a fit instead of a stack, as deciphering does.
        RolledTrait armour = TraitRolls.roll(rng, Schematics.Fit.ARMOUR, 1);
        assertTrue(TraitRolls.allStats().get(armour.statId()).suitsFit(Schematics.Fit.ARMOUR), armour.statId());
        // Seeded rolls (daily deals) repeat across restarts only if the catalogue walks in a fixed order.
        assertEquals(TraitRolls.allStats().keySet().stream().sorted().toList(), List.copyOf(TraitRolls.allStats().keySet()));
    }

    @Test
    void sealedSchematicsOnlyOfferScopesThatCanRoll() {
        Host.shared();
        // ARMOR and WEAPON can be deciphered while BOOKS and ROD cannot, at the tiers tried here.
        assertTrue(Schematics.canDecipher(BenchScope.ARMOR, 3));
        assertTrue(Schematics.canDecipher(BenchScope.WEAPON, 1));
        assertFalse(Schematics.canDecipher(BenchScope.BOOKS, 1));
        assertFalse(Schematics.canDecipher(BenchScope.ROD, 1));
        // A random tier-3 sealed schematic must name a scope that can roll; its category component
        // holds the enum constant's name, read back through valueOf.
        ItemStack sealed = Schematics.sealed(RandomSource.create(1), 3);
        assertTrue(Schematics.canDecipher(BenchScope.valueOf(sealed.get(ModDataComponents.SCHEMATIC_CATEGORY.get())), 3));
        assertEquals(3, Decipher.tierOf(sealed));
        // Four scopes times three tiers make the expected 12.
        assertEquals(12, Schematics.allSealed().size(), "weapon, tool, armour and bow at three tiers");
    }

    @Test
    void decipherChecksTheBenchScopeAndRollsATemplate() {
        Host.shared();
        ItemStack sealed = Schematics.sealed(BenchScope.ARMOR, 2);
        // Previewing at a bench of another scope is refused with WRONG_DECIPHERER.
        assertEquals(EnchantBench.Result.WRONG_DECIPHERER, Decipher.preview(BenchScope.WEAPON, sealed).result());
        EnchantBench.Outcome ok = Decipher.preview(BenchScope.ARMOR, sealed);
        assertEquals(EnchantBench.Result.OK, ok.result());
        // Cost rises with tier, 10 at tier 1 and 23 at tier 3, and the successful preview charges
        // exactly Decipher.cost(2).
        assertEquals(Decipher.cost(2), ok.cost());
        assertEquals(10, Decipher.cost(1));
        assertEquals(23, Decipher.cost(3));
        // Rolls straight from scope and tier with no sealed item; the template keeps tier 2.
        ItemStack rolled = Decipher.roll(BenchScope.ARMOR, 2, RandomSource.create(3));
        RolledTrait trait = RolledTrait.of(rolled);
        assertEquals(2, trait.tier());
        assertTrue(TraitRolls.allStats().get(trait.statId()).suitsFit(Decipher.fitOf(BenchScope.ARMOR)), trait.statId());
        // A scope that cannot roll gives an empty stack, not null.
        assertTrue(Decipher.roll(BenchScope.BOOKS, 2, RandomSource.create(3)).isEmpty());
    }

    @Test
    void smithingStampsOneUnchargedFittingPiece() {
        ServerLevel level = Host.shared().server().overworld();
        // A template carrying condition crowded and stat swift at tier 1.
        ItemStack template = SchematicTemplateItem.of(new RolledTrait("crowded", "swift", 1), 1);
        ItemStack shard = new ItemStack(Items.AMETHYST_SHARD);
        // Inputs are template, base gear and addition; the amethyst shard is the addition this
        // recipe accepts.
        SmithingRecipeInput boots = new SmithingRecipeInput(template, new ItemStack(Items.IRON_BOOTS), shard);
        // the shipped smithing recipe, as the server loaded it
        SmithingRecipe recipe = level.recipeAccess().getRecipeFor(RecipeType.SMITHING, boots, level).orElseThrow().value();
        assertTrue(recipe instanceof SchematicRecipe);
        ItemStack stamped = recipe.assemble(boots);
        assertEquals(new RolledTrait("crowded", "swift", 1), RolledTrait.of(stamped));
        assertFalse(recipe.matches(new SmithingRecipeInput(template, stamped, shard), null), "double charge");
        // Each remaining match changes one input from the accepted case (wrong gear, a stack of
        // two boots, a diamond addition, a blank template), and each must be refused.
        assertFalse(recipe.matches(new SmithingRecipeInput(template, new ItemStack(Items.IRON_SWORD), shard), null));
        assertFalse(recipe.matches(new SmithingRecipeInput(template, new ItemStack(Items.IRON_BOOTS, 2), shard), null));
        assertFalse(recipe.matches(new SmithingRecipeInput(template, new ItemStack(Items.IRON_BOOTS),
                new ItemStack(Items.DIAMOND)), null));
        assertFalse(recipe.matches(new SmithingRecipeInput(SchematicTemplateItem.blank(1),
                new ItemStack(Items.IRON_BOOTS), shard), null));
    }

    @Test
    void legacyDeepConditionIsRenamed() {
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        // Sets the retired condition id directly on the boots, skipping any roll.
        boots.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait("deep", "swift", 1));
        // healLegacyId returns true when it rewrote the id and false on the second call, when
        // nothing is left to rename.
        assertTrue(RolledTrait.healLegacyId(boots));
        assertEquals("underground", RolledTrait.of(boots).conditionId());
        assertFalse(RolledTrait.healLegacyId(boots));
    }

    @Test
    void traitDataDefaultsAndRequiredFields() {
        Host.shared();
        // Reads shipped values: the crowded condition's weight and power, and the swift stat's
        // tiers 1 and 3.
        TraitCondition crowded = TraitRolls.condition("crowded");
        assertEquals(10, crowded.weight());
        assertEquals(1.0, crowded.power());
        TraitStat swift = TraitRolls.stat("swift");
        assertTrue(swift.hasTier(1) && swift.hasTier(3));
        // A condition without requirements fails to parse, and the error message names the missing
        // field.
        var missing = TraitCondition.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"adjective\":\"A\",\"description\":\"d\"}"));
        assertTrue(missing.error().orElseThrow().message().contains("requirements"));
        // A stat with an amount but no fits fails in the same way.
        var noFits = TraitStat.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"adjective\":\"A\",\"description\":\"d\",\"amount\":1}"));
        assertTrue(noFits.error().orElseThrow().message().contains("fits"));
    }
}
