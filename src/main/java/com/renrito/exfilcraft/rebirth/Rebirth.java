package com.renrito.exfilcraft.rebirth;

import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.faction.FactionDonationData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Performs a rebirth: wipes the collecting progression (levels, inventories, quest progress,
 * faction standing, home), resets the per-cycle scoring metrics, and converts the score plus any
 * carried Rebirth Sigils into the player's permanent Sigil balance.
 */
public final class Rebirth {
    private Rebirth() {}

    /** Result of a rebirth attempt. */
    public record Outcome(boolean performed, RebirthScoring.Result result, int earned, int totalSigils) {}

    /** Live preview of what a rebirth would grant right now (does not change state). */
    public static RebirthScoring.Result preview(ServerPlayer player) {
        return RebirthScoring.evaluate(ModAttachments.getMetrics(player));
    }

    /** Attempt a rebirth. No-op (returns {@code performed=false}) if rebirth is enabled and the player is ineligible. */
    public static Outcome perform(ServerPlayer player) {
        RebirthScoring.Result result = RebirthScoring.evaluate(ModAttachments.getMetrics(player));
        // Only an enabled-but-ineligible rebirth is refused. With rebirth disabled, eligible is
        // false and sigils is 0, so the wipe still runs and only carried Sigils are credited.
        if (result.enabled() && !result.eligible()) {
            return new Outcome(false, result, 0, 0);
        }

        // Sigils the player is carrying (inventory / ender chest / safe pocket), counted before the wipe
        // so they can be credited to the balance.
        int heldSigils = countSigils(player);

        // 1) Wipe the progression that's meant to be cleared.
        player.experienceLevel = 0;
        player.experienceProgress = 0f;
        player.totalExperience = 0;

        // This also destroys carried Sigils, which is why they must be counted before this point.
        player.getInventory().clearContent();
        player.getEnderChestInventory().clearContent();

        SafePocketData pocket = ModAttachments.getPocket(player);
        pocket.slotABought = false;
        pocket.slotBBought = false;
        // Slots are emptied in place so the pocket keeps its slot count.
        for (int i = 0; i < pocket.items.size(); i++) pocket.items.set(i, ItemStack.EMPTY);
        // Each attachment is written back with setData after being mutated; the same applies to
        // the other setData calls below.
        player.setData(ModAttachments.SAFE_POCKET.get(), pocket);

        PlayerHomeData home = ModAttachments.get(player);
        // Allow the starter kit to be claimed again on the next cycle.
        home.claimedStarterItems.clear();
        // Reset the per-cycle scoring metrics.
        ModAttachments.getMetrics(player).resetPostReset();
        home.faction = "";
        home.factionSwitches = 0;
        player.setData(ModAttachments.HOME_DATA.get(), home);
        // Forget this player's faction donations.
        MinecraftServer server = player.level().getServer();
        // Donations are only forgotten when a server is reachable. The faction field above is
        // cleared either way.
        if (server != null) FactionDonationData.get(server).resetPlayer(player.getUUID());

        // Clear the faction cape.
        CapeSlotData cape = ModAttachments.getCape(player);
        cape.factionId = "";
        player.setData(ModAttachments.CAPE_SLOT.get(), cape);

        QuestJournal journal = ModAttachments.getQuestJournal(player);
        // The Cartographer's Atlas quest survives a rebirth: keep it active and/or completed as it was,
        // while everything else in the journal is cleared.
        QuestJournal.Active atlasQuest = journal.find("cartographers_atlas");
        // Both the active entry and the completed flag must be captured before the clears below,
        // or the atlas quest would be lost.
        boolean atlasCompleted = journal.completed.contains("cartographers_atlas");
        journal.active.clear();
        journal.completed.clear();
        journal.flags.clear();
        journal.pinned.clear();
        if (atlasQuest != null) journal.active.add(atlasQuest);
        if (atlasCompleted) journal.completed.add("cartographers_atlas");
        player.setData(ModAttachments.QUEST_JOURNAL.get(), journal);

        // Squad residents: the roster is cleared and the resident counts are pushed out.
        MinecraftServer rbServer = player.level().getServer();
        // Uses the same home instance mutated above, so the earlier faction and starter-kit resets
        // are saved again here. Resident counts are pushed only when the roster actually had
        // entries.
        if (rbServer != null && (!home.enlistedResidents.isEmpty() || !home.residentAway.isEmpty())) {
            home.enlistedResidents.clear();
            home.residentAway.clear();
            player.setData(ModAttachments.HOME_DATA.get(), home);
            SquadManager.pushResidentCounts(rbServer);
        }

        // Reset the player's home dimension.
        HomeDimensionManager.rebirthResetHome(player, home);

        // 2) Grant Rebirth Sigils: the balance is credited with every Sigil the player carried plus this
        // cycle's earned grant.
        int earned = result.sigils();
        // Example: 4 carried plus 7 earned credits 11. When both are 0 the balance is left
        // untouched.
        int credited = heldSigils + earned;
        if (credited > 0) {
            home.addSigils(credited);
            player.setData(ModAttachments.HOME_DATA.get(), home);
        }

        // Snapshot the Sigil balance (clamped to int) before the rebirth counter advances.
        int total = (int) Math.min(Integer.MAX_VALUE, home.getSigilBalance());
        // The rebirth counter advances only after the balance snapshot, and only on a performed
        // rebirth.
        home.rebirths++;
        // Marking the count as healed stops healLegacyRebirthCount from later overwriting a real
        // count.
        home.rebirthsHealed = true;
        player.setData(ModAttachments.HOME_DATA.get(), home);

        // Sync the now-empty inventory to the client.
        player.inventoryMenu.broadcastChanges();

        // total is the balance after this rebirth's credit, capped at Integer.MAX_VALUE.
        return new Outcome(true, result, earned, total);
    }

    /**
     * Heal a missing rebirth count: a player with a non-zero Sigil balance or an unlocked armour skin
     * but a zero count is recorded as having one rebirth. Runs once per player (guarded by
     * {@link PlayerHomeData#rebirthsHealed}).
     */
    public static void healLegacyRebirthCount(ServerPlayer player) {
        PlayerHomeData home = ModAttachments.get(player);
        // The flag is set even when no change is made, so the check runs at most once per player.
        if (home.rebirthsHealed) return;
        home.rebirthsHealed = true;
        // Only a zero count is raised, and only to 1. Any existing count is kept.
        if (home.rebirths == 0 && (home.getSigilBalance() > 0 || !home.unlockedArmorSkins.isEmpty())) {
            home.rebirths = 1;
        }
        player.setData(ModAttachments.HOME_DATA.get(), home);
    }

    /**
     * Bank every Rebirth Sigil the player is carrying (inventory + ender chest + safe pocket) into the
     * Sigil balance and remove the items, without touching levels or progression.
     * Returns how many Sigils were banked.
     */
    public static int sweepToBalance(ServerPlayer player) {
        // Unlike countSigils, this removes each Sigil stack as it is counted.
        int swept = sweepContainer(player.getInventory()) + sweepContainer(player.getEnderChestInventory());

        SafePocketData pocket = ModAttachments.getPocket(player);
        boolean pocketChanged = false;
        for (int i = 0; i < pocket.items.size(); i++) {
            ItemStack s = pocket.items.get(i);
            if (isSigil(s)) { swept += s.getCount(); pocket.items.set(i, ItemStack.EMPTY); pocketChanged = true; }
        }
        // The pocket is written back only when a Sigil was taken from it.
        if (pocketChanged) player.setData(ModAttachments.SAFE_POCKET.get(), pocket);

        if (swept > 0) {
            PlayerHomeData home = ModAttachments.get(player);
            home.addSigils(swept);
            player.setData(ModAttachments.HOME_DATA.get(), home);
            // The balance and client inventory are touched only when something was swept. A call
            // with no Sigils changes nothing.
            player.inventoryMenu.broadcastChanges();
        }
        return swept;
    }

    private static int sweepContainer(Container c) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (isSigil(s)) { n += s.getCount(); c.setItem(i, ItemStack.EMPTY); }
        }
        return n;
    }

    /** Total Rebirth Sigils the player is currently carrying (inventory + ender chest + safe pocket). */
    public static int countSigils(ServerPlayer player) {
        int n = 0;
        n += countContainer(player.getInventory());
        n += countContainer(player.getEnderChestInventory());
        SafePocketData pocket = ModAttachments.getPocket(player);
        for (ItemStack s : pocket.items) if (isSigil(s)) n += s.getCount();
        return n;
    }

    private static int countContainer(Container c) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (isSigil(s)) n += s.getCount();
        }
        return n;
    }

    private static boolean isSigil(ItemStack s) {
        // Null and empty stacks are treated as "not a Sigil", so the loops need no extra guards.
        return s != null && !s.isEmpty() && s.is(ModItems.REBIRTH_SIGIL.get());
    }
}
