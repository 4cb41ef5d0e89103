package com.renrito.exfilcraft.repair;

import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * The Repairsmith's pricing. An item's cost is its tier's base cost scaled by its
 * prior-work count (its {@code REPAIR_COST} component): {@code base × (priorWork + 1)}.
 * Items with nothing to repair cost nothing.
 */
public final class RepairsmithEconomy {

    /** Cost ceiling; anything dearer is refused. */
    public static final int MAX_COST = 1152;

    private RepairsmithEconomy() {}

    /**
     * Base cost by item class: 1 for anything damageable, 2 for iron/gold/chainmail,
     * 3 for diamond, 5 for netherite/echo/enderite.
     */
    private static final int TIER_BASIC = 1;
    private static final int TIER_METAL = 2;
    private static final int TIER_DIAMOND = 3;
    private static final int TIER_ENDGAME = 5;

    private static int baseCost(ItemStack stack) {
        // Non-damageable or zero-durability stacks price at 0, which is what makes them
        // unserviceable everywhere else.
        if (stack.isEmpty() || !stack.isDamageableItem() || stack.getMaxDamage() <= 0) return 0;
        // Items in the refuses tag are never serviced.
        if (stack.is(ModItemTags.REPAIRSMITH_REFUSES)) return 0;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Tiers match the registry path prefix only, so any namespace's "netherite_…" or
        // "diamond_…" item gets the same tier.
        if (id.startsWith("netherite_") || id.startsWith("echo_") || id.startsWith("enderite_")) return TIER_ENDGAME;
        if (id.startsWith("diamond_")) return TIER_DIAMOND;
        if (id.startsWith("iron_") || id.startsWith("golden_") || id.startsWith("gold_") || id.startsWith("chainmail_")) {
            return TIER_METAL;
        }
        return TIER_BASIC;   // wood, stone, anything else damageable
    }

    /** Whether the smith works on this item at all (damageable and of a priced class). */
    public static boolean isServiceable(ItemStack stack) {
        return baseCost(stack) > 0;
    }

    /**
     * The emerald cost IF the item were worn — {@code base × (priorWork + 1)} —
     * ignoring how damaged it currently is.
     */
    public static int costIfDamaged(ItemStack stack) {
        int base = baseCost(stack);
        return base <= 0 ? 0 : base * (priorWork(stack) + 1);
    }

    /** The item's prior-work count (its {@code REPAIR_COST} component). */
    public static int priorWork(ItemStack stack) {
        // A negative stored count is treated as 0, so the multiplier is never below 1.
        return Math.max(0, stack.getOrDefault(DataComponents.REPAIR_COST, 0));
    }

    /** Emeralds charged for the service. 0 = not serviceable or nothing to repair. */
    public static int cost(ItemStack stack) {
        int base = baseCost(stack);
        if (base <= 0) return 0;
        if (!needsRepair(stack)) return 0;
        return base * (priorWork(stack) + 1);
    }

    /** True if there is anything to repair — a depleted dagger, or lost durability otherwise. */
    private static boolean needsRepair(ItemStack stack) {
        // A dagger is judged only by depletion, so a damaged but undepleted dagger costs 0 and
        // cannot be repaired.
        return stack.getItem() instanceof DaggerItem
                ? DaggerItem.isDepleted(stack)
                : stack.getDamageValue() > 0;
    }

    /**
     * The cost at {@code discountPct}% off (capped at 100%), never below 1 emerald
     * when there is anything to pay.
     */
    public static int cost(ItemStack stack, int discountPct) {
        int c = cost(stack);
        if (c <= 0 || discountPct <= 0) return c;
        // Example: base 3, prior work 2 costs 9; at 25% off, 9 × 0.75 = 6.75 rounds to 7. Even
        // 100% off still charges 1.
        return Math.max(1, (int) Math.round(c * (1.0 - Math.min(100, discountPct) / 100.0)));
    }

    /** Full screening: serviceable, worn, and not above {@link #MAX_COST}. */
    public static boolean canRepair(ItemStack stack) {
        int c = cost(stack);
        // The ceiling is checked against the undiscounted cost, so a discount never brings an
        // over-ceiling item into range.
        return c > 0 && c <= MAX_COST;
    }

    /**
     * A repaired copy of the item: durability restored and the prior-work count
     * bumped, so the next repair costs more.
     */
    public static ItemStack repaired(ItemStack stack) {
        ItemStack out = stack.copy();
        out.setDamageValue(0);
        if (out.getItem() instanceof DaggerItem) {
            // Daggers track depletion separately from damage, so refill them too.
            DaggerItem.refill(out);
        }
        // Built from the input's count, not the copy's, so repeated previews of one input all show
        // the same next count.
        out.set(DataComponents.REPAIR_COST, priorWork(stack) + 1);
        return out;
    }
}
