package com.renrito.exfilcraft.lobby;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.json.LobbyTradeSet;
import com.renrito.exfilcraft.events.FactionDiscountHandler;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/**
 * Adapts a {@link Villager} to our {@link PrivateTradeSession} so a player can only
 * see/use trades they've personally unlocked. The offer list is rebuilt from the source
 * villager on every {@link #open} call.
 */
public final class LobbyTradeSession implements PrivateTradeSession {
    private final Villager villager;
    private final ServerPlayer viewer;
    private final MerchantOffers offers;
    /** sourceIndex[i] = original offer index of displayed offer at position i. */
    private final int[] sourceIndex;
    /**
     * Starts from the villager's XP. overrideXp changes only this copy.
     */
    private int xp;

    private LobbyTradeSession(Villager villager, ServerPlayer viewer, MerchantOffers offers, int[] sourceIndex) {
        this.villager = villager;
        this.viewer = viewer;
        this.offers = offers;
        this.sourceIndex = sourceIndex;
        this.xp = villager.getVillagerXp();
    }

    /**
     * Build a per-player view of a villager's offers. Copies the source offers, then strips
     * any whose lobby trade set entry carries a required quest that this viewer hasn't
     * completed — so an unmet trade isn't offered at all.
     */
    public static LobbyTradeSession open(ServerPlayer viewer, Villager villager) {
        MerchantOffers all = villager.getOffers().copy();
        Set<String> locked = lockedTrades(viewer, villager);
        MerchantOffers copy = new MerchantOffers();
        // Sized for every offer, then trimmed to the kept count when the session is built.
        int[] source = new int[all.size()];
        int kept = 0;
        for (int i = 0; i < all.size(); i++) {
            MerchantOffer offer = all.get(i);
            // An empty locked set skips building signatures.
            if (locked.isEmpty() || !locked.contains(signature(offer))) {
                copy.add(offer);
                source[kept++] = i;
            }
        }
        // sourceIndex must be set before applySellCaps uses it.
        LobbyTradeSession session = new LobbyTradeSession(villager, viewer, copy, Arrays.copyOf(source, kept));
        // Apply the viewer's faction discount to the copied offers.
        FactionDiscountHandler.applyDiscount(viewer, villager, copy);
        // Per-player daily caps on sell trades: rebase uses off the player's own used count
        // so the GUI shows each player only their own remainder.
        session.applySellCaps();
        return session;
    }

    /**
     * The trades this viewer hasn't earned yet, keyed by signature. Returns the empty set
     * when the viewer satisfies every quest-gated trade.
     */
    private static Set<String> lockedTrades(ServerPlayer viewer, Villager villager) {
        String job = LobbyVillagers.jobOf(villager);
        LobbyTradeSet set = job.isEmpty() ? null : LobbyTradeSet.get(job);
        if (set == null) return Set.of();
        Set<String> out = null;
        for (LobbyTradeSet.Trade trade : set.trades()) {
            // Trades with no quest or no sell item are never locked. The null check also keeps
            // signature(trade) from failing.
            if (trade.requiresQuest().isEmpty() || trade.sell() == null) continue;
            if (QuestManager.hasCompleted(viewer, trade.requiresQuest())) continue;
            if (out == null) out = new HashSet<>();
            out.add(signature(trade));
        }
        // The set is only allocated once the first locked trade is found.
        return out == null ? Set.of() : out;
    }

    /**
     * Trade signature: the priced item ids and the result, counts excluded. This lets the
     * offer list be matched to the trade set by content. Mirrors {@code signature(MerchantOffer)}.
     */
    private static String signature(LobbyTradeSet.Trade trade) {
        List<LobbyTradeSet.Stack> buy = trade.buy();
        // Example: buying emerald and book for enchanted_book gives
        // "minecraft:emerald+minecraft:book>minecraft:enchanted_book". A missing second cost gives
        // an empty part, "...+>...".
        return itemId(buy.isEmpty() ? null : buy.get(0).item())
                + "+" + itemId(buy.size() > 1 ? buy.get(1).item() : null)
                + ">" + itemId(trade.sell().item());
    }

    private static String signature(MerchantOffer offer) {
        // Uses the base cost so a discount does not change the signature.
        return itemId(offer.getBaseCostA()) + "+" + itemId(offer.getCostB())
                + ">" + itemId(offer.getResult());
    }

    private static String itemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static String itemId(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        // Bare ids get the minecraft namespace, so "stick" matches "minecraft:stick".
        return raw.indexOf(':') >= 0 ? raw : "minecraft:" + raw;
    }

    /**
     * Enforce daily caps on the player's lobby sell trades. For sell-for-emerald offers,
     * set uses to the player's used count for today (at most the offer's max uses), keyed
     * by villager job and original offer index, so the GUI shows the remaining sells.
     */
    private void applySellCaps() {
        String job = LobbyVillagers.jobOf(villager);
        // Villagers with no job, or a level that is not a server level, get no caps.
        if (job.isEmpty()) return;
        if (!(villager.level() instanceof ServerLevel level)) return;
        PlayerHomeData data = ModAttachments.get(viewer);
        long day = LobbySellLimits.day(level);
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            if (!LobbySellLimits.isSellOffer(offer)) continue;
            // The key uses the original offer index, so hiding locked trades never shifts counts
            // between rows. Uses are clamped to the maximum: 12 used with a maximum of 8 shows 8,
            // which means sold out.
            int used = data.lobbySellUsed(day, LobbySellLimits.key(job, sourceIndex[i]));
            ((MerchantOfferAccessor) offer).exfilcraft$setUses(Math.min(used, offer.getMaxUses()));
        }
    }

    @Override
    public @Nullable Player getTradingPlayer() {
        return viewer;
    }

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        // No-op. The viewer is fixed in the constructor and never rebound.
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers newOffers) {
        // No-op. Offers are built per-open, never overridden mid-session.
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Uses always go up, even when the sell count below is skipped.
        offer.increaseUses();
        // A capped lobby sell → count it against the trading player's own daily sell count.
        if (!LobbySellLimits.isSellOffer(offer)) return;
        if (!(villager.level() instanceof ServerLevel level)) return;
        String job = LobbyVillagers.jobOf(villager);
        int idx = offers.indexOf(offer);
        // An offer not found in this session's list is not counted against the daily cap.
        if (job.isEmpty() || idx < 0 || idx >= sourceIndex.length) return;
        ModAttachments.get(viewer).addLobbySellUse(LobbySellLimits.day(level), LobbySellLimits.key(job, sourceIndex[idx]));
    }

    @Override
    public void notifyTradeUpdated(ItemStack itemStack) {
        // No-op.
    }

    @Override
    public int getVillagerXp() {
        return xp;
    }

    @Override
    public void overrideXp(int value) {
        xp = value;
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public boolean canRestock() {
        // Offers are rebuilt on each open, so this session never restocks.
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public void playNotifyTradeSound() {
        if (villager.level() instanceof ServerLevel level) {
            // A null player means the sound is sent to everyone nearby, the trader included.
            level.playSound(null, villager.getX(), villager.getY(), villager.getZ(), getNotifyTradeSound(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The session only stays open for its own viewer, while the villager lives and within 4
        // blocks beyond normal interaction reach.
        return viewer == player && villager.isAlive() && player.isWithinEntityInteractionRange(villager, 4.0);
    }

    @Override
    public boolean isClientSide() {
        return villager.level().isClientSide();
    }

    public Villager villager() {
        return villager;
    }
}
