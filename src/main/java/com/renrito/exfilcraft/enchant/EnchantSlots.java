package com.renrito.exfilcraft.enchant;

import static net.minecraft.world.item.Items.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.schematic.Schematics;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The bench's arithmetic: how many enchantment slots an item has, how many are used, and the
 * free room between.
 *
 * The tier is read off the item ({@link #tierOf}) and the cap off the server rules for that
 * tier, so changing a rule changes the cap of existing gear.
 */
public final class EnchantSlots {

    private EnchantSlots() {}

    /** Material tier; each maps to a server rule for its cap. */
    public enum Tier {
        WOOD, LEATHER, COPPER, STONE, CHAINMAIL, IRON, GOLD, DIAMOND, NETHERITE,
        ECHO,
        ENDERITE,
        /** Other damageable gear. */
        GEAR,
        /** Utility items: shears, flint and steel, the fungus and carrot sticks, the brush. */
        ODDMENT
    }

    /**
     * The item's cap from its tier plus its schematic bonus slots; -1 when it can't be
     * enchanted.
     */
    public static int capOf(ItemStack stack) {
        // An empty stack gets -1.
        if (stack.isEmpty()) return -1;
        int base = baseCapOf(stack);
        // Bonus slots are added only to a real cap, so they never make an unenchantable item
        // enchantable.
        return base < 0 ? base : base + Schematics.bonusSlots(stack);
    }

    /** The item's tier, or null when it has none. */
    public static Tier tierOf(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // The exact item table wins. Tags are consulted only for unlisted items.
        Tier tier = TIERS.get(stack.getItem());
        if (tier != null) return tier;
        // Tags rather than lists: every echo or enderite item shares the tag.
        if (stack.is(ModItemTags.ECHO_GEAR)) return Tier.ECHO;
        if (stack.is(ModItemTags.ENDERITE_GEAR)) return Tier.ENDERITE;
        return null;
    }

    private static int baseCapOf(ItemStack stack) {
        // This tag overrides everything, including items in the tier table.
        if (stack.is(ModItemTags.NOT_ENCHANTABLE)) return -1;
        Tier tier = tierOf(stack);
        if (tier != null) return capOf(tier);
        // Tagged items borrow the cap of a matching tier; other damageable items count as gear.
        if (stack.is(ModItemTags.SLOTS_ZERO)) return 0;
        // An item in several of these tags takes the first match in this order. The slot count
        // comes from the borrowed tier's rule, not from the tag name.
        if (stack.is(ModItemTags.SLOTS_ONE)) return capOf(Tier.COPPER);
        if (stack.is(ModItemTags.SLOTS_TWO)) return capOf(Tier.IRON);
        if (stack.is(ModItemTags.SLOTS_FOUR)) return capOf(Tier.GOLD);
        if (stack.is(ModItemTags.SLOTS_THREE)) return capOf(Tier.DIAMOND);
        // Damageable items fall back to the gear rule. Anything else cannot be enchanted.
        return stack.isDamageableItem() ? capOf(Tier.GEAR) : -1;
    }

    public static int capOf(Tier tier) {
        // The switch must cover every tier, so adding a Tier needs a case here.
        return switch (tier) {
            case WOOD -> ServerRules.i(ServerRules.Rule.SLOTS_WOOD);
            case LEATHER -> ServerRules.i(ServerRules.Rule.SLOTS_LEATHER);
            case COPPER -> ServerRules.i(ServerRules.Rule.SLOTS_COPPER);
            case STONE -> ServerRules.i(ServerRules.Rule.SLOTS_STONE);
            case CHAINMAIL -> ServerRules.i(ServerRules.Rule.SLOTS_CHAINMAIL);
            case IRON -> ServerRules.i(ServerRules.Rule.SLOTS_IRON);
            case GOLD -> ServerRules.i(ServerRules.Rule.SLOTS_GOLD);
            case DIAMOND -> ServerRules.i(ServerRules.Rule.SLOTS_DIAMOND);
            case NETHERITE -> ServerRules.i(ServerRules.Rule.SLOTS_NETHERITE);
            // Echo and enderite share the netherite rule.
            case ECHO -> ServerRules.i(ServerRules.Rule.SLOTS_NETHERITE);
            case ENDERITE -> ServerRules.i(ServerRules.Rule.SLOTS_NETHERITE);
            case GEAR -> ServerRules.i(ServerRules.Rule.SLOTS_GEAR);
            case ODDMENT -> ServerRules.i(ServerRules.Rule.SLOTS_ODDMENT);
        };
    }

    /** Enchantments on the item, curses excluded. */
    public static int used(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        int n = 0;
        // Counts distinct enchantments, not levels. Sharpness V, Unbreaking III and one curse use
        // 2 slots.
        for (Holder<Enchantment> ench : stack.getEnchantments().keySet()) {
            if (!isCurse(ench)) n += 1;
        }
        return n;
    }

    /** Curses take no slot. */
    public static boolean isCurse(Holder<Enchantment> ench) {
        // Read from the tag, so datapacks decide what counts as a curse.
        return ench.is(EnchantmentTags.CURSE);
    }

    /** Free slots; zero when the item has no cap. */
    public static int free(ItemStack stack) {
        int cap = capOf(stack);
        // An item already over its cap reports 0 free slots, never a negative number.
        return cap < 0 ? 0 : Math.max(0, cap - used(stack));
    }

    /** True when the item has a cap with room for {@code newEnchantments} more. */
    public static boolean hasRoomFor(ItemStack stack, int newEnchantments) {
        int cap = capOf(stack);
        // With 0 new enchantments this only checks that the item is within its cap, so over-cap
        // items fail.
        return cap >= 0 && used(stack) + newEnchantments <= cap;
    }

    /** Item-to-tier table for vanilla gear. */
    private static final Map<Item, Tier> TIERS = build();

    // Items not listed here fall back to the tags checked in tierOf and baseCapOf.
    private static Map<Item, Tier> build() {
        // Items are single shared instances, so identity lookup is enough.
        Map<Item, Tier> m = new IdentityHashMap<>();
        armour(m, Tier.LEATHER, LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS);
        armour(m, Tier.COPPER, COPPER_HELMET, COPPER_CHESTPLATE, COPPER_LEGGINGS, COPPER_BOOTS);
        armour(m, Tier.CHAINMAIL, CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS);
        armour(m, Tier.IRON, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS);
        armour(m, Tier.GOLD, GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS);
        armour(m, Tier.DIAMOND, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS);
        armour(m, Tier.NETHERITE, NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS);
        tools(m, Tier.WOOD, WOODEN_SWORD, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_SHOVEL, WOODEN_HOE, WOODEN_SPEAR);
        tools(m, Tier.STONE, STONE_SWORD, STONE_PICKAXE, STONE_AXE, STONE_SHOVEL, STONE_HOE, STONE_SPEAR);
        tools(m, Tier.COPPER, COPPER_SWORD, COPPER_PICKAXE, COPPER_AXE, COPPER_SHOVEL, COPPER_HOE, COPPER_SPEAR);
        tools(m, Tier.IRON, IRON_SWORD, IRON_PICKAXE, IRON_AXE, IRON_SHOVEL, IRON_HOE, IRON_SPEAR);
        tools(m, Tier.GOLD, GOLDEN_SWORD, GOLDEN_PICKAXE, GOLDEN_AXE, GOLDEN_SHOVEL, GOLDEN_HOE, GOLDEN_SPEAR);
        tools(m, Tier.DIAMOND, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE, DIAMOND_SPEAR);
        tools(m, Tier.NETHERITE, NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_SHOVEL, NETHERITE_HOE, NETHERITE_SPEAR);
        // Ranged weapons and other vanilla specials.
        tools(m, Tier.GEAR, BOW, CROSSBOW, FISHING_ROD, SHIELD, ELYTRA, TURTLE_HELMET, MACE);
        tools(m, Tier.ODDMENT, SHEARS, FLINT_AND_STEEL, CARROT_ON_A_STICK, WARPED_FUNGUS_ON_A_STICK, BRUSH);
        return m;
    }

    private static void armour(Map<Item, Tier> m, Tier tier, Item... items) {
        // Same as tools; the name only groups the table.
        tools(m, tier, items);
    }

    private static void tools(Map<Item, Tier> m, Tier tier, Item... items) {
        for (Item i : items) m.put(i, tier);
    }
}
