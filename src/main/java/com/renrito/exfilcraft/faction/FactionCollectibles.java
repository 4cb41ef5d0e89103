package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Tuning and turn-in logic of the faction collectibles: the bounty grace window, the drop roll,
 * the "is it bountied" check and the rules of what a turn-in takes. Amounts are config-live.
 */
public final class FactionCollectibles {

    private FactionCollectibles() {
    }

    /** The bounty grace window (config seconds) in ticks. */
    public static long graceTicks() {
        // At 20 ticks per second, 30 seconds gives 600 ticks. The 20L keeps the product a long.
        return com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_GRACE_SECONDS.get() * 20L;
    }

    /** A fresh stack of the collectible item. */
    public static ItemStack mint(FactionCollectible c, int count) {
        return new ItemStack(c.item(), count);
    }

    /**
     * Roll the bounty drop chance over a number of items: each one has
     * {@code FACTION_BOUNTY_DROP_CHANCE} to convert. Returns {@code 0} when the bounty is disabled.
     * @param count how many items to roll for
     * @return how many of them converted
     */
    public static int blanketConverted(RandomSource rng, int count) {
        if (!com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return 0;
        double chance = com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_DROP_CHANCE.get();
        // A chance of 1.0 or more converts every item, since nextDouble() is always below 1.
        if (chance <= 0.0 || count <= 0) return 0;
        int converted = 0;
        // Each item is rolled on its own, so the result averages count * chance. For example, 10
        // items at 0.25 give about 2.5, anywhere from 0 to 10.
        for (int i = 0; i < count; i++) {
            if (rng.nextDouble() < chance) converted++;
        }
        return converted;
    }

    /** Is this stack a faction collectible (the item itself or a family substitute)? */
    public static boolean isCollectible(ItemStack s) {
        // Family tag members count here. The turn-in path (takeable, removeFromInventory) matches
        // only the exact collectible item.
        return !s.isEmpty() && FactionCollectible.byItem(s.getItem()) != null;
    }

    /**
     * Strips the bounty components from every stack the player carries: main inventory, ender chest
     * and safe pocket. The safe pocket attachment is written back only if something changed.
     */
    public static void healCarriedStacks(net.minecraft.server.level.ServerPlayer player) {
        // Container stacks are edited in place. Only the pocket attachment is written back
        // explicitly.
        healIn(player.getInventory());
        healIn(player.getEnderChestInventory());
        var pocket = ModAttachments.getPocket(player);
        boolean changed = false;
        for (ItemStack s : pocket.items) {
            if (heal(s)) changed = true;
        }
        // Written back only on change, so an unchanged pocket is not stored again.
        if (changed) player.setData(ModAttachments.SAFE_POCKET.get(), pocket);
    }

    private static void healIn(net.minecraft.world.Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) heal(c.getItem(i));
    }

    /** Strip the bounty components off one stack; true if anything was removed. */
    private static boolean heal(ItemStack s) {
        // Each of the three components is removed on its own. The result is true if any one was
        // present.
        if (s.isEmpty()) return false;
        boolean changed = false;
        if (s.has(ModDataComponents.BOUNTY_ELIGIBLE.get())) {
            s.remove(ModDataComponents.BOUNTY_ELIGIBLE.get());
            changed = true;
        }
        if (s.has(ModDataComponents.BOUNTY_WINDOW.get())) {
            s.remove(ModDataComponents.BOUNTY_WINDOW.get());
            changed = true;
        }
        if (s.has(ModDataComponents.BOUNTY_FACTION.get())) {
            s.remove(ModDataComponents.BOUNTY_FACTION.get());
            changed = true;
        }
        return changed;
    }

    /**
     * The result of a turn-in ({@link #turnIn}).
     *
     * @param items items taken ({@link #isEmpty} when nothing was taken)
     * @param points total points — bountied and plain items at their configured rates
     * @param bottles XP bottles produced from the bountied portion only
     * @param completed this turn-in completed the faction's collectibles objective
     */
    public record TurnIn(int items, long points, int bottles, boolean completed) {
        public boolean isEmpty() {
            return items <= 0;
        }
    }

    /** The season collectibles objective's target, also the per-item cap for non-bountied turn-ins. */
    public static int objectiveTarget() {
        return FactionSeasonObjective.COLLECTIBLES.target();
    }

    /** Is this collectible currently bountied for {@code holder}'s faction, including the grace window? */
    public static boolean bountied(FactionCollectible c, Faction holder, FactionBountyData bounty, long now) {
        return bounty.isBountiedFor(holder, c, now, graceTicks());
    }

    /**
     * What a turn-in would take from the player's main inventory, per collectible. Bountied items and
     * all items while seasons are disabled are taken in full; otherwise the count is trimmed to the
     * remaining headroom up to the objective target for that item. Empty when there is no faction.
     */
    private static java.util.EnumMap<FactionCollectible, Integer> takeable(ServerPlayer player, Faction holder,
                                                                           FactionBountyData bounty,
                                                                           FactionSeasonData season, long now) {
        java.util.EnumMap<FactionCollectible, Integer> out = new java.util.EnumMap<>(FactionCollectible.class);
        // Without a faction, nothing is takeable: countAcceptable gives 0 and heldTurnIn gives
        // null.
        if (holder == null) return out;
        boolean seasons = com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_SEASON_ENABLED.get();
        int target = objectiveTarget();
        net.minecraft.world.Container inv = player.getInventory();
        for (FactionCollectible c : FactionCollectible.values()) {
            int held = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                // Exact item match only. Family substitutes are neither counted nor taken.
                if (!s.isEmpty() && s.getItem() == c.item()) held += s.getCount();
            }
            if (held <= 0) continue;
            int take;
            if (bountied(c, holder, bounty, now)) take = held;
            else if (!seasons) take = held;
            else take = Math.min(held, Math.max(0, target - season.count(holder, c)));
            // Only positive counts go in, so an empty map means nothing to take. turnIn's early
            // return relies on this.
            if (take > 0) out.put(c, take);
        }
        return out;
    }

    /** How many collectibles the player could turn in right now. */
    public static int countAcceptable(ServerPlayer player, FactionBountyData bounty, FactionSeasonData season, long now) {
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        int total = 0;
        for (int n : takeable(player, faction, bounty, season, now).values()) total += n;
        return total;
    }

    /** How many bountied collectibles the player carries in the main inventory; 0 without a faction. */
    public static int countBountied(ServerPlayer player, FactionBountyData bounty, long now) {
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        if (faction == null) return 0;
        int total = 0;
        net.minecraft.world.Container inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isCollectible(s)
                    && bountied(FactionCollectible.byItem(s.getItem()), faction, bounty, now)) {
                total += s.getCount();
            }
        }
        return total;
    }

    /**
     * The takeable collectible with the largest count (ties go to the earlier enum constant), or null
     * when nothing takeable is carried.
     */
    public static FactionCollectible heldTurnIn(ServerPlayer player, FactionBountyData bounty, FactionSeasonData season, long now) {
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        FactionCollectible best = null;
        int bestCount = 0;
        for (var e : takeable(player, faction, bounty, season, now).entrySet()) {
            // Strict > keeps the first of equal counts. EnumMap iterates in declaration order, so
            // ties go to the earlier constant.
            if (e.getValue() > bestCount) {
                bestCount = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * Turns in everything {@link #takeable} allows: removes the items, credits the season objective,
     * pays points (bountied items at the bounty rate, the rest at the plain rate) and gives one XP
     * bottle per whole {@code FACTION_BOUNTY_BOTTLE_PER_ITEMS} bountied items. Returns an empty result
     * without a faction, off the server or with nothing takeable.
     */
    public static TurnIn turnIn(ServerPlayer player, FactionBountyData bounty, FactionSeasonData season, long now) {
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        if (faction == null) return new TurnIn(0, 0, 0, false);
        MinecraftServer server = player.level().getServer();
        if (server == null) return new TurnIn(0, 0, 0, false);

        java.util.EnumMap<FactionCollectible, Integer> take = takeable(player, faction, bounty, season, now);
        if (take.isEmpty()) return new TurnIn(0, 0, 0, false);
        // Completion is reported only when this turn-in crosses the objective.
        boolean wasComplete = season.isObjectiveComplete(faction, FactionSeasonObjective.COLLECTIBLES);
        int perBottle = com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_BOTTLE_PER_ITEMS.get();
        int items = 0;     // everything removed
        int bottles = 0;   // from the bountied items only
        long points = 0;   // bountied items at the bounty rate, the rest at the plain rate
        for (var e : take.entrySet()) {
            // Points, bottles and season credit use the count actually removed, not the planned
            // one.
            int n = removeFromInventory(player, e.getKey(), e.getValue());
            if (n <= 0) continue;
            // Re-evaluated with the same now that takeable used, so the rate matches the rule that
            // sized the take.
            boolean live = bountied(e.getKey(), faction, bounty, now);
            items += n;
            points += (long) n * (live ? com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_POINTS.get()
                    : com.renrito.exfilcraft.config.ExfilCraftConfig.FACTION_BOUNTY_PLAIN_POINTS.get());
            // Bottles are counted per collectible and the remainder is dropped. With 4 items per
            // bottle, 6 of one and 6 of another give 1 + 1 = 2 bottles, not 3. A non-positive
            // setting gives no bottles and avoids dividing by zero.
            if (live && perBottle > 0) bottles += n / perBottle;
            // Bountied items are credited to the season too, so they can push the objective past
            // its target.
            season.add(faction, e.getKey(), n);
        }
        // Reached if every removal came back 0. Then no points, banners or bottles are handed out.
        if (items <= 0) return new TurnIn(0, 0, 0, false);
        boolean completed = !wasComplete && season.isObjectiveComplete(faction, FactionSeasonObjective.COLLECTIBLES);

        // Points are paid once, in total, after all removals. Banners update after that, so they
        // see the new score.
        FactionPoints.add(server, faction, points, player);
        FactionLeaderBanners.update(server);

        if (bottles > 0) ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Items.EXPERIENCE_BOTTLE, bottles));
        return new TurnIn(items, points, bottles, completed);
    }

    /** Remove up to {@code want} of {@code c} from the player's main inventory; returns how many were removed. */
    private static int removeFromInventory(ServerPlayer player, FactionCollectible c, int want) {
        net.minecraft.world.Container inv = player.getInventory();
        int left = want;
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || s.getItem() != c.item()) continue;
            int n = Math.min(left, s.getCount());
            // A fully used stack is replaced with EMPTY rather than shrunk to 0.
            if (n >= s.getCount()) inv.setItem(i, ItemStack.EMPTY);
            else {
                s.shrink(n);
                inv.setItem(i, s);
            }
            left -= n;
        }
        // This is less than want when the inventory held fewer of the item.
        return want - left;
    }

}
