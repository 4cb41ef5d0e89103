package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.enchant.BannedEnchantments;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.item.GearName;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Builds the item a price template asks for and checks whether such a
 * template can still be filled on this server.
 */
public final class PriceTemplates {
    private PriceTemplates() {}

    /**
     * The stack a price template describes. Asked extras are layered onto a
     * copy of the base; the base's count is kept.
     *
     * <p>A banner or sealed schematic REPLACES the shape outright: the item it
     * names is what gets returned, at the base's count.
     */
    public static ItemStack build(HolderLookup.Provider registries, ItemStack base, AuctionActionPayload.Extras extras) {
        ItemStack out = base.copy();
        // Work is done on a copy, so the caller's base is never changed. Null or empty extras give
        // back that plain copy.
        if (out.isEmpty() || extras == null || extras.isEmpty()) return out;

        // The banner is handled first, so a banner template drops any asked enchantments or
        // traits. An unknown cape, or a null create result, falls through to the other extras.
        if (extras.hasBanner()) {
            CosmeticCapes.Cape cape = CosmeticCapes.get(extras.banner());
            ItemStack banner = cape == null ? null : CosmeticBanners.create(cape, registries);
            if (banner != null) {
                banner.setCount(out.getCount());
                return banner;
            }
        }

        if (!extras.enchantments().isEmpty()) {
            // Each asked enchantment is added at its asked level, clamped to
            // 1..255. The component lands on whichever kind of enchantment
            // holder the shape already is, so a book stays a book and gear
            // takes plain enchants.
            ItemEnchantments.Mutable book = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            // Ids that do not resolve are skipped. upgrade keeps the higher level when the same
            // enchantment is asked for twice.
            for (AuctionActionPayload.Extras.Ench asked : extras.enchantments()) {
                Holder<Enchantment> holder = lookup(registries, asked.id());
                if (holder == null) continue;
                // For example, level 0 becomes 1 and level 300 becomes 255.
                int level = Math.max(1, Math.min(255, asked.level()));
                book.upgrade(holder, level);
            }
            ItemEnchantments built = book.toImmutable();
            // When no id resolved, nothing is set, and whatever enchantments the base copy carried
            // stay as they were.
            if (!built.isEmpty()) {
                DataComponentType<ItemEnchantments> slot = out.is(Items.ENCHANTED_BOOK)
                        ? DataComponents.STORED_ENCHANTMENTS
                        : DataComponents.ENCHANTMENTS;
                out.set(slot, built);
            }
        }

        // A sealed schematic replaces the shape after enchanting, so enchantments set above are
        // lost. An empty result falls through to the trait handling.
        if (extras.hasSealedSchematic()) {
            BenchScope scope = benchScope(extras.schematicCategory());
            if (scope != null) {
                ItemStack sealed = Schematics.sealed(scope, Math.max(1, extras.schematicTier()));
                if (!sealed.isEmpty()) {
                    sealed.setCount(out.getCount());
                    return sealed;
                }
            }
        }

        // Only a plain schematic with a tier above 0 turns into a template. Any other base with a
        // trait is engraved below.
        if (extras.hasTrait() && extras.schematicTier() > 0 && out.is(ModItems.SCHEMATIC.get())) {
            // A schematic asked for at a tier becomes a tier-pinned template.
            ItemStack template = SchematicTemplateItem.of(
                    new RolledTrait(extras.traitCondition(), extras.traitStat(),
                            Math.max(1, Math.min(3, extras.traitTier()))),
                    Math.max(1, extras.schematicTier()));
            template.setCount(out.getCount());
            return template;
        }

        if (extras.hasTrait()) {
            // Engrave the asked trait, tier clamped to 1..3.
            int tier = Math.max(1, Math.min(3, extras.traitTier()));
            // Any-stat engraves an empty stat id.
            String engraveStat = extras.anyStat() ? "" : extras.traitStat();
            out.set(ModDataComponents.ROLLED_TRAIT.get(),
                    new RolledTrait(extras.traitCondition(), engraveStat, tier));
            if (extras.anyStat()) {
                // e.g. "Poisonous Buller (Trait: any)" or "... (Trait: any, When: any)".
                String when = extras.anyCondition() ? "" : conditionWord(extras.traitCondition());
                // With no condition word (any condition, or an unknown one), the name starts
                // straight at the item name.
                out.set(DataComponents.CUSTOM_NAME, Component.literal(
                        (when.isEmpty() ? "" : when + " ") + out.getItem().getName(out).getString()
                        + " (Trait: any" + (extras.anyCondition() ? ", When: any" : "") + ")"));
            } else if (extras.anyCondition()) {
                // Name the asked trait, condition left open.
                String word = adjective(extras.traitStat());
                // An unknown stat gives an empty adjective, so the name falls back to "Traited".
                out.set(DataComponents.CUSTOM_NAME, Component.literal(
                        (word.isEmpty() ? "Traited " : word + " ")
                        + out.getItem().getName(out).getString() + " (When: any)"));
            } else {
                // Fully specified trait: rebuild the regular gear name.
                GearName.refresh(out);
            }
        }

        return out;
    }

    /** The translated adjective for a stat, or empty when unknown. */
    private static String adjective(String statId) {
        TraitRolls.StatText text = TraitRolls.statText(statId);
        // Translated on this side, so the text follows whatever language this side has loaded.
        return text == null ? "" : Component.translatable(text.adjective()).getString();
    }

    /** The translated adjective for a condition, or empty when unknown. */
    private static String conditionWord(String conditionId) {
        TraitRolls.ConditionText text = TraitRolls.conditionText(conditionId);
        return text == null ? "" : Component.translatable(text.adjective()).getString();
    }

    /**
     * Why a template with these extras cannot be filled, or null when it can.
     */
    public static String problem(ItemStack base, AuctionActionPayload.Extras extras) {
        // An empty base or null extras reports no problem. Enchantments on the base are checked
        // before any extras.
        if (base.isEmpty() || extras == null) return null;

        String enchants = enchantProblem(base);
        if (enchants != null) return enchants;

        if (extras.hasBanner() && CosmeticCapes.get(extras.banner()) == null) {
            return "That banner does not exist on this server.";
        }
        if (extras.hasSealedSchematic()) {
            BenchScope scope = benchScope(extras.schematicCategory());
            // A sealed schematic is judged only on whether it can be deciphered; trait checks are
            // never reached.
            if (scope != null && Schematics.canDecipher(scope, Math.max(1, extras.schematicTier()))) {
                return null;
            }
            return "That schematic does not exist on this server.";
        }
        if (!extras.hasTrait()) return null;

        // Template bases skip the suit check further down.
        boolean template = extras.schematicTier() > 0 && base.is(ModItems.SCHEMATIC.get());
        TraitStat stat = extras.anyStat() ? null : TraitRolls.stat(extras.traitStat());
        if (stat == null && !extras.anyStat()) {
            return "That trait does not exist on this server.";
        }
        if (!extras.anyCondition() && TraitRolls.condition(extras.traitCondition()) == null) {
            return "That trait does not exist on this server.";
        }
        int tier = extras.traitTier();
        // With any-stat, the stat is null, so the asked tier is not checked here.
        if (stat != null && !stat.hasTier(tier)) {
            return "That trait does not come at tier " + tier + ".";
        }
        // An unconditional stat cannot be paired with a non-constant condition.
        if (!extras.anyCondition()
                && stat != null && stat.unconditional()) {
            TraitCondition asked = TraitRolls.condition(extras.traitCondition());
            if (asked != null && !asked.constant()) {
                return "That trait is always on, so nobody carries one that only works "
                        + Component.translatable(asked.description()).getString() + ".";
            }
        }
        // Templates skip the suit check; other items must suit the stat.
        if (!template && stat != null && !stat.suits(base)) {
            return "That trait never lands on " + base.getHoverName().getString()
                    + ", so nobody could pay it.";
        }
        return null;
    }

    /**
     * Why the base's enchantments cannot be filled, or null: a banned
     * enchantment, an incompatible pair, or more non-curse enchantments than
     * the item's slot cap.
     */
    private static String enchantProblem(ItemStack base) {
        // A book stores its enchantments in a separate component, which is read here instead.
        ItemEnchantments on = base.getOrDefault(
                base.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY);
        if (on.isEmpty()) return null;
        int used = 0;
        // Copied to a list so each unordered pair is compared exactly once below.
        List<Holder<Enchantment>> named = new ArrayList<>(on.keySet());
        for (Holder<Enchantment> e : named) {
            if (BannedEnchantments.is(e)) {
                return Enchantment.getFullname(e, 1).getString() + " is not in this game, so nobody has one.";
            }
            // Curses never count toward the slot cap.
            if (!EnchantSlots.isCurse(e)) used++;
        }
        // Every pair must be compatible on one item.
        for (int i = 0; i < named.size(); i++) {
            for (int j = i + 1; j < named.size(); j++) {
                if (!Enchantment.areCompatible(named.get(i), named.get(j))) {
                    return Enchantment.getFullname(named.get(i), 1).getString() + " and "
                            + Enchantment.getFullname(named.get(j), 1).getString()
                            + " never go on the same item.";
                }
            }
        }
        int cap = EnchantSlots.capOf(base);
        // A negative cap means no limit applies.
        if (cap >= 0 && used > cap) {
            return "A " + base.getItem().getName(base).getString()
                    + " holds " + cap + " enchantments, and that asks for " + used + ".";
        }
        return null;
    }

    private static BenchScope benchScope(String name) {
        for (BenchScope scope : BenchScope.values()) {
            // Matching is exact and case-sensitive against the constant name. An unknown name
            // gives null.
            if (scope.name().equals(name)) return scope;
        }
        return null;
    }

    private static Holder<Enchantment> lookup(HolderLookup.Provider registries, String id) {
        // A malformed id gives null here, and the enchantment is skipped rather than failing.
        Identifier key = Identifier.tryParse(id);
        if (key == null) return null;
        Optional<? extends HolderLookup<Enchantment>> table = registries.lookup(Registries.ENCHANTMENT);
        if (table.isEmpty()) return null;
        return table.get().get(ResourceKey.create(Registries.ENCHANTMENT, key)).orElse(null);
    }
}
