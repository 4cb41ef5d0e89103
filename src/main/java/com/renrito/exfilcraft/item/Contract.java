package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Contracts: raise the damage mobs deal to the player in exchange for a
 * faction-point or experience bonus. Two families, three tiers each, six
 * items.
 *
 * <p>The items live in {@link ModItems}; this enum holds their numbers. An
 * active contract is carried as a marker status effect whose amplifier is
 * {@code tier - 1}.
 */
public enum Contract {
    /**
     * All tiers of a family share one effect and are told apart only by amplifier, tier - 1.
     */
    FACTION_1(Family.FACTION, 1),
    FACTION_2(Family.FACTION, 2),
    FACTION_3(Family.FACTION, 3),
    XP_1(Family.XP, 1),
    XP_2(Family.XP, 2),
    XP_3(Family.XP, 3);

    public enum Family { FACTION, XP }

    private final Family family;
    /**
     * The derived values assume 1..3, and displayName reads any tier above 2 as III.
     */
    private final int tier; // 1..3

    Contract(Family family, int tier) {
        this.family = family;
        this.tier = tier;
    }

    public Family family() { return family; }

    public int tier() { return tier; }

    public boolean isFaction() { return family == Family.FACTION; }

    public boolean isXp() { return family == Family.XP; }

    /** Registry item id, e.g. {@code contract_faction_2}. */
    public String itemId() {
        // For example, XP_3 gives "contract_xp_3".
        return "contract_" + (family == Family.FACTION ? "faction" : "xp") + "_" + tier;
    }

    public String displayName() {
        String roman = switch (tier) { case 1 -> "I"; case 2 -> "II"; default -> "III"; };
        return (family == Family.FACTION ? "Faction Contract " : "Experience Contract ") + roman;
    }

    /** Incoming-monster damage multiplier (×1.5 / ×2 / ×2.5). */
    public double damageMultiplier() { return 1.0 + 0.5 * tier; }

    /** Faction-point / experience gain multiplier (×1.5 / ×2 / ×2.5). */
    public double gainMultiplier() { return 1.0 + 0.5 * tier; }

    /** The gain bonus as a whole percent (50 / 100 / 150). */
    public int bonusPercent() { return 50 * tier; }

    /** Price in emeralds: tier I 16, II 32, III 64. */
    public int emeraldCost() { return 16 << (tier - 1); }

    /** Marker status effect carrying this contract's family. */
    public Holder<MobEffect> effect() {
        // The XP family is marked with CONTRACT_BOUNTY.
        return isFaction() ? ModEffects.CONTRACT_FACTION : ModEffects.CONTRACT_BOUNTY;
    }

    /** Apply this contract's marker to {@code player}: infinite duration,
     * amplifier {@code tier - 1}. */
    public void applyTo(ServerPlayer player) {
        // Duration -1 is infinite. The effect is non-ambient with particles hidden but its icon
        // shown.
        player.addEffect(new MobEffectInstance(effect(), -1, tier - 1, false, false, true));
    }

    /** The contract active on {@code player}, or null if none. */
    public static Contract active(ServerPlayer player) {
        // Returns the first contract whose family effect has a matching amplifier. An amplifier
        // outside 0..2 matches none and counts as no contract.
        for (Contract c : values()) {
            MobEffectInstance inst = player.getEffect(c.effect());
            if (inst != null && inst.getAmplifier() == c.tier - 1) return c;
        }
        return null;
    }

    /**
     * Consume one contract item from {@code player}'s inventory, or failing
     * that from the Safe Pocket, and apply its marker. Does nothing if a
     * contract is already active.
     *
     * @return the contract applied, or null if one was already active or none was found.
     */
    public static Contract consumeAndApply(ServerPlayer player) {
        if (active(player) != null) return null; // already signed; do not stack or burn another
        var inv = player.getInventory();
        // Scans in slot order, so the first contract stack found is signed, not necessarily the
        // one in hand.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            Contract c = forItem(inv.getItem(i).getItem());
            if (c != null) {
                // Shrinks the live stack in its slot.
                inv.getItem(i).shrink(1);
                c.applyTo(player);
                return c;
            }
        }
        // Not in main inventory: check the Safe Pocket. Its list is edited in
        // place, then written back with setData.
        java.util.List<ItemStack> pocket = com.renrito.exfilcraft.registry.ModAttachments.getPocket(player).items;
        for (int i = 0; i < pocket.size(); i++) {
            Contract c = forItem(pocket.get(i).getItem());
            if (c != null) {
                // The shrunk copy replaces the slot entry so the list changes before it is written
                // back.
                ItemStack left = pocket.get(i).copy();
                left.shrink(1);
                pocket.set(i, left);
                player.setData(com.renrito.exfilcraft.registry.ModAttachments.SAFE_POCKET.get(),
                        com.renrito.exfilcraft.registry.ModAttachments.getPocket(player));
                c.applyTo(player);
                return c;
            }
        }
        return null;
    }

    /** Remove every contract marker effect without touching the items. */
    public static void clearEffects(ServerPlayer player) {
        // Removes both family effects at every tier.
        for (Contract c : values()) player.removeEffect(c.effect());
    }

    /** Remove the markers and strip every contract item the player holds
     *  (inventory + Safe Pocket). */
    public static void clear(ServerPlayer player) {
        clearEffects(player);
        stripAll(player);
    }

    /** Contract items a player holds: the total count, and the contract if
     *  exactly one item is held. */
    public record Held(int count, Contract single) {}

    /** Count contract items in the inventory and Safe Pocket. Read-only. */
    public static Held scan(ServerPlayer player) {
        int count = 0;
        Contract last = null;
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            Contract c = forItem(s.getItem());
            // Counts by stack size, so single is set only when exactly one item exists in total.
            if (c != null) { count += s.getCount(); last = c; }
        }
        for (ItemStack s : com.renrito.exfilcraft.registry.ModAttachments.getPocket(player).items) {
            Contract c = forItem(s.getItem());
            if (c != null) { count += s.getCount(); last = c; }
        }
        return new Held(count, count == 1 ? last : null);
    }

    /** Stamp a contract stack with its owner's UUID and name. */
    public static ItemStack bind(ItemStack stack, Player owner) {
        // The UUID is stored as a string, and ownerOf parses it back.
        stack.set(com.renrito.exfilcraft.registry.ModDataComponents.CONTRACT_OWNER.get(),
                owner.getUUID().toString());
        stack.set(com.renrito.exfilcraft.registry.ModDataComponents.CONTRACT_OWNER_NAME.get(),
                owner.getGameProfile().name());
        return stack;
    }

    /** A bound stack's owner, or null if it has no owner or an unparsable one. */
    public static UUID ownerOf(ItemStack stack) {
        String raw = stack.get(com.renrito.exfilcraft.registry.ModDataComponents.CONTRACT_OWNER.get());
        if (raw == null || raw.isEmpty()) return null;
        // A malformed stored value is treated as unbound.
        try { return UUID.fromString(raw); } catch (IllegalArgumentException e) { return null; }
    }

    /** Recorded owner's name for the tooltip, or "" if unbound. */
    public static String ownerName(ItemStack stack) {
        String name = stack.get(com.renrito.exfilcraft.registry.ModDataComponents.CONTRACT_OWNER_NAME.get());
        return name == null ? "" : name;
    }

    /** A contract stack bound to someone other than {@code player}. */
    public static boolean isForeign(ItemStack stack, Player player) {
        // Non-contract stacks and unbound contracts are never foreign.
        if (stack.isEmpty() || forItem(stack.getItem()) == null) return false;
        UUID owner = ownerOf(stack);
        return owner != null && !owner.equals(player.getUUID());
    }

    /** Remove every contract item the player holds (inventory + Safe Pocket). */
    public static void stripAll(ServerPlayer player) {
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Whole stacks are removed, whatever their count or owner.
            if (forItem(inv.getItem(i).getItem()) != null) inv.setItem(i, ItemStack.EMPTY);
        }
        java.util.List<ItemStack> pocket = com.renrito.exfilcraft.registry.ModAttachments.getPocket(player).items;
        boolean pocketTouched = false;
        for (int i = 0; i < pocket.size(); i++) {
            if (forItem(pocket.get(i).getItem()) != null) {
                pocket.set(i, ItemStack.EMPTY);
                pocketTouched = true;
            }
        }
        // The pocket is written back only when something in it changed.
        if (pocketTouched) {
            player.setData(com.renrito.exfilcraft.registry.ModAttachments.SAFE_POCKET.get(),
                    com.renrito.exfilcraft.registry.ModAttachments.getPocket(player));
        }
    }

    /** The contract an item represents, or null if it is not a contract item. */
    public static Contract forItem(net.minecraft.world.item.Item item) {
        return ModItems.contractFor(item);
    }
}
