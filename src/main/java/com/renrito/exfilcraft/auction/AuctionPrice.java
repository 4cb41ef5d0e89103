package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.enchant.EmeraldBlocks;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Item matching and payment checks for the auction house: whether a stack matches a template and what a player is carrying.
 */
public final class AuctionPrice {

    private AuctionPrice() {
    }

    /**
     * Whether {@code candidate} matches {@code template}. An empty template or candidate matches nothing. Otherwise the item types must match,
     * the candidate must have at least the template's blades, uses and schematic tier, banner patterns must be equal, enchantments and stored
     * enchantments must cover in both directions, and the schematic traits must cover: a template with no trait accepts any trait;
     * a template with a trait accepts only that trait.
     */
    public static boolean matches(ItemStack template, ItemStack candidate) {
        if (template.isEmpty() || candidate.isEmpty()) {
            return false;
        }
        if (!candidate.is(template.getItem())) {
            return false;
        }
        if (!bladesCover(template, candidate)) {
            return false;
        }
        if (!usesCover(template, candidate)) {
            return false;
        }
        if (!sameBanner(template, candidate)) {
            return false;
        }
        if (!schematicCovers(template, candidate)) {
            return false;
        }
        // Enchantments must cover in both directions. Example: a Sharpness III template accepts
        // Sharpness V. It rejects Sharpness II, and rejects Sharpness III with Unbreaking I.
        if (!covers(enchantmentsOf(template), enchantmentsOf(candidate))) {
            return false;
        }
        if (!covers(storedEnchantmentsOf(template), storedEnchantmentsOf(candidate))) {
            return false;
        }
        // The plain trait needs equality. The rolled trait below allows blank ids to act as
        // wildcards.
        if (!traitCovers(template.get(ModDataComponents.SCHEMATIC_TRAIT.get()),
                candidate.get(ModDataComponents.SCHEMATIC_TRAIT.get()))) {
            return false;
        }
        return rolledCovers(template.get(ModDataComponents.ROLLED_TRAIT.get()),
                candidate.get(ModDataComponents.ROLLED_TRAIT.get()));
    }

    /**
     * Category and tier, read from the schematic components.
     *
     * A non-empty category must equal the candidate's. Tier is a floor: the
     * candidate must carry one at least that high. A missing or empty
     * category, or a missing tier, matches anything.
     */
    private static boolean schematicCovers(ItemStack template, ItemStack candidate) {
        String askedCategory =
                template.get(ModDataComponents.SCHEMATIC_CATEGORY.get());
        // A null or empty asked category skips the category check.
        if (askedCategory != null && !askedCategory.isEmpty()
                && !askedCategory.equals(candidate.get(ModDataComponents.SCHEMATIC_CATEGORY.get()))) {
            return false;
        }
        Integer askedTier = template.get(ModDataComponents.SCHEMATIC_TIER.get());
        if (askedTier == null) {
            return true;
        }
        Integer haveTier = candidate.get(ModDataComponents.SCHEMATIC_TIER.get());
        // A candidate with no tier fails any tier floor. Example: asked 2 accepts 2 or 3 and
        // rejects 1.
        return haveTier != null && haveTier >= askedTier;
    }

    /**
     * Banner pattern parity, no patterns equals no patterns. The pattern layers must be exactly equal.
     */
    private static boolean sameBanner(ItemStack template, ItemStack candidate) {
        BannerPatternLayers wanted = template.get(DataComponents.BANNER_PATTERNS);
        BannerPatternLayers have = candidate.get(DataComponents.BANNER_PATTERNS);
        if (wanted == null && have == null) {
            return true;
        }
        // A missing component counts as no layers, so it equals a component whose layer list is
        // empty.
        return layersOf(wanted).equals(layersOf(have));
    }

    private static List<BannerPatternLayers.Layer> layersOf(BannerPatternLayers layers) {
        return layers == null ? List.of() : layers.layers();
    }

    /**
     * The candidate must have at least as many blades left as the template.
     */
    private static boolean bladesCover(ItemStack template, ItemStack candidate) {
        return DaggerItem.bladesLeft(candidate) >= DaggerItem.bladesLeft(template);
    }

    /**
     * The candidate must have at least as many uses left as the template.
     */
    private static boolean usesCover(ItemStack template, ItemStack candidate) {
        return SchematicTemplateItem.usesLeft(candidate) >= SchematicTemplateItem.usesLeft(template);
    }

    /**
     * Whether {@code candidate} qualifies for {@code term}: it must {@link #matches match} the term's template, and the term must accept
     * its condition ({@link PriceTerm#conditionOk(ItemStack)}).
     */
    public static boolean matches(PriceTerm term, ItemStack candidate) {
        return matches(term.template(), candidate) && term.conditionOk(candidate);
    }

    /**
     * Whether {@code term} asks for plain emeralds: an emerald template with no enchantments. Such a term also accepts emerald blocks.
     */
    public static boolean isEmeraldTerm(PriceTerm term) {
        // Only the enchantments component is checked. Other components on the template do not stop
        // this being an emerald term.
        return !term.isEmpty()
                && term.template().is(Items.EMERALD)
                && enchantmentsOf(term.template()).isEmpty();
    }

    /**
     * Units {@code candidate} is worth toward {@code term}: its count, except that an emerald term values an emerald block stack
     * by {@link EmeraldBlocks#valueOf}. 0 means it counts for nothing.
     */
    public static int valueIn(PriceTerm term, ItemStack candidate) {
        if (term.isEmpty() || candidate.isEmpty()) {
            return 0;
        }
        // This runs before matches, so an emerald block stack is never tested against the template
        // or the term's condition.
        if (isEmeraldTerm(term) && candidate.is(Items.EMERALD_BLOCK)) {
            return EmeraldBlocks.valueOf(candidate);
        }
        return matches(term, candidate) ? candidate.getCount() : 0;
    }

    /**
     * True when {@code candidate} alone is worth at least {@code term}'s whole count.
     */
    public static boolean paidBy(PriceTerm term, ItemStack candidate) {
        // An empty term is never paid, even by a candidate worth 0 against a count of 0.
        return !term.isEmpty() && valueIn(term, candidate) >= term.count();
    }

    /**
     * Whether {@code askedTrait} covers {@code carriedTrait}. null covers anything. A rolled-trait template needs a rolled trait of the same
     * tier; its stat and condition ids must match unless they are blank. Any other trait must be equal.
     */
    private static boolean rolledCovers(Object askedTrait, Object carriedTrait) {
        if (askedTrait == null) {
            return true;
        }
        if (askedTrait instanceof RolledTrait asked) {
            if (carriedTrait instanceof RolledTrait carried) {
                // Tier must be equal here, unlike the schematic tier, which is a floor.
                if (carried.tier() != asked.tier()) {
                    return false;
                }
                if (!asked.statId().isEmpty() && !asked.statId().equals(carried.statId())) {
                    return false;
                }
                return asked.conditionId().isEmpty() || asked.conditionId().equals(carried.conditionId());
            }
            return false;
        }
        return Objects.equals(askedTrait, carriedTrait);
    }

    /**
     * Every enchantment the template asks for appears on the candidate at that level or higher, and the candidate has no enchantment
     * the template does not list.
     */
    private static boolean covers(ItemEnchantments asked, ItemEnchantments candidate) {
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : asked.entrySet()) {
            // getLevel gives 0 for a missing enchantment, so any asked enchantment missing from
            // the candidate fails.
            if (candidate.getLevel(entry.getKey()) < entry.getIntValue()) {
                return false;
            }
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : candidate.entrySet()) {
            // Any enchantment on the candidate that the template lacks rejects it.
            if (asked.getLevel(entry.getKey()) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null trait accepts any trait; a template carrying a trait only accepts an equal one.
     */
    private static boolean traitCovers(Object asked, Object carried) {
        return asked == null || Objects.equals(asked, carried);
    }

    private static ItemEnchantments enchantmentsOf(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    private static ItemEnchantments storedEnchantmentsOf(ItemStack stack) {
        return stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /**
     * Total units of {@code term} across the player's inventory slots, valued by {@link #valueIn}.
     */
    public static int countHeld(Player player, PriceTerm term) {
        if (term.isEmpty()) {
            return 0;
        }
        int total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Empty slots and non-matching stacks add 0.
            total += valueIn(term, inv.getItem(i));
        }
        return total;
    }

    /**
     * Whether the player holds enough for every term of {@code price}. An empty price is
     * open to offers and can never be paid.
     */
    public static boolean canPay(Player player, List<PriceTerm> price) {
        if (price.isEmpty()) {
            return false;
        }
        for (PriceTerm term : price) {
            // An empty term inside a non-empty price makes the whole price unpayable.
            if (!term.isEmpty() && countHeld(player, term) >= term.count()) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Plain emeralds {@code price} asks for, summed over its emerald terms.
     */
    public static int emeraldsIn(List<PriceTerm> price) {
        int total = 0;
        for (PriceTerm term : price) {
            if (isEmeraldTerm(term)) {
                // Example: terms of 5 and 10 plain emeralds give 15. Enchanted-emerald and block
                // terms add nothing.
                total += term.count();
            }
        }
        return total;
    }

    /**
     * What the price reads as, its terms joined with "and". An empty price reads as open to offers.
     */
    public static String describe(List<PriceTerm> price) {
        if (price.isEmpty()) {
            return "Open to offers";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < price.size(); i++) {
            // Example: "3 Diamond and 10 Emerald".
            if (i > 0) {
                out.append(" and ");
            }
            out.append(describe(price.get(i)));
        }
        return out.toString();
    }

    /**
     * A single term: count and item name, plus its floor when it has one.
     */
    public static String describe(PriceTerm term) {
        if (term.isEmpty()) {
            return "nothing";
        }
        String text = term.count() + " " + term.template().getHoverName().getString();
        // The floor text follows in brackets only when the term has a floor.
        return term.hasFloor() ? text + " (" + term.floorText() + ")" : text;
    }
}
