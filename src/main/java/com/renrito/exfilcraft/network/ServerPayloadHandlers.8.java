package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.events.TraderInteractionHandler;
import com.renrito.exfilcraft.quest.DialogText;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handlers for payloads sent by the client. Each one defers its work with enqueueWork and ignores
 * any sender that is not a ServerPlayer.
 */
public final class ServerPayloadHandlers {

    /** Counts the Ominous banners in the player's inventory. */
    private static int countOminousBanners(ServerPlayer player) {
        int n = 0;
        var ra = player.level().registryAccess();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            // Only banner items can carry the pattern layers checked below, so everything else is
            // skipped before the component is read.
            if (!(s.getItem() instanceof net.minecraft.world.item.BannerItem)) continue;
            var lay = s.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
            if (com.renrito.exfilcraft.events.PillagerBannerHandler.isOminousBanner(lay, ra)) {
                // Adds the whole stack size, so a slot holding 3 banners counts as 3.
                n += s.getCount();
            }
        }
        return n;
    }

    /** Consumes every Ominous banner in the player's inventory. Returns the
     *  total count removed. */
    private static int consumeOminousBanners(ServerPlayer player) {
        int n = 0;
        var ra = player.level().registryAccess();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            if (!(s.getItem() instanceof net.minecraft.world.item.BannerItem)) continue;
            var lay = s.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
            if (com.renrito.exfilcraft.events.PillagerBannerHandler.isOminousBanner(lay, ra)) {
                n += s.getCount();
                // Clears the whole slot after its count has been added. The total returned equals
                // what countOminousBanners would report just before.
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        return n;
    }

    /** Hands the player the faction's banner. Returns false if there is no
     *  room for it; true otherwise, also when the faction has no banner. */
    private static boolean tryGrantBanner(ServerPlayer player, com.renrito.exfilcraft.faction.Faction f) {
        var banner = com.renrito.exfilcraft.faction.FactionBanners.create(
                f, player.level().registryAccess());
        // A null or empty banner means the faction has none. This counts as success so the
        // caller's flow goes on.
        if (banner == null || banner.isEmpty()) return true;
        // Returns before anything is given, so a failure leaves the inventory unchanged.
        if (!ensureRoom(player, banner)) return false;
        net.neoforged.neoforge.items.ItemHandlerHelper.giveItemToPlayer(player, banner);
        return true;
    }

    /**
     * Only tiers 1 to 4 are read from config. Any other tier gives 0.
     */
    private static int tierSize(int t) { return switch (t) {
        case 1 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER1_SIZE.get();
        case 2 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER2_SIZE.get();
        case 3 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER3_SIZE.get();
        case 4 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER4_SIZE.get();
        default -> 0;
    }; }

    /**
     * Same tier rule as tierSize: unknown tiers cost 0.
     */
    private static int tierCost(int t) { return switch (t) {
        case 1 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER1_COST.get();
        case 2 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER2_COST.get();
        case 3 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER3_COST.get();
        case 4 -> com.renrito.exfilcraft.config.ExfilCraftConfig.EXPANSION_TIER4_COST.get();
        default -> 0;
    }; }

    /** Description for utility catalog items; other items get a generic purchase line. */
    private static String catalogDescription(Item item, int qty, String name) {
        if (item == ModItems.RAID_MAP.get()) {
            return "Reveals structures, tunnels, and points of interest on the in-raid map (press M to view).";
        }
        if (item == ModItems.RAID_COMPASS.get()) {
            return "Lets you place map markers and see your squadmates' positions on the in-raid map.";
        }
        if (item == ModItems.TREASURE_MAP.get()) {
            return "Use it in the Overworld raid to mark a random loot cache on a map you can follow.";
        }
        if (item == ModItems.CAMP_MAP.get()) {
            return "Use it in a raid to reveal every camp on your in-raid map.";
        }
        if (item == ModItems.RUINED_PORTAL_MAP.get()) {
            return "Use it in a raid to reveal every ruined portal on your in-raid map.";
        }
        if (item == ModItems.TOWER_MAP.get()) {
            return "Use it in a raid to reveal every pillager tower on your in-raid map.";
        }
        if (item == ModItems.STRONGHOLD_MAP.get()) {
            return "Use it in a raid to reveal the stronghold on your in-raid map.";
        }
        if (item == ModItems.CATACOMBS_MAP.get()) {
            return "Use it in a raid to reveal the Catacombs entrance on your in-raid map.";
        }
        if (item == ModItems.NETHER_KEY.get()) return "A key consumed to deploy into the Nether raid.";
        if (item == ModItems.END_KEY.get()) return "A key consumed to deploy into the End raid.";
        if (item == ModItems.TUNNEL_KEY.get()) {
            return "Consumed to activate an extraction tunnel in a raid. Anyone can drop through it while it stays open.";
        }
        return "Buy " + qty + "x " + name + ".";
    }

    public static void sendNpcDialog(ServerPlayer player, int entityId, String npcId, String overrideDialog) {
        // An empty auto-open id means no row is opened automatically.
        sendNpcDialog(player, entityId, npcId, overrideDialog, "");
    }

    /** Overload that also tells the client to auto-open one of this NPC's own business
     *  rows. Empty = nothing to open. */
    public static void sendNpcDialog(ServerPlayer player, int entityId, String npcId, String overrideDialog,
            String autoOpenQuestId) {
        MinecraftServer server = player.level().getServer();
        // With no server, no dialog is sent at all.
        if (server == null) return;
        com.renrito.exfilcraft.quest.QuestBusiness biz = QuestManager.businessAt(player, npcId);
        List<OpenNpcDialogPayload.Row> rows = new ArrayList<>();
        // Rows go out in a fixed order: offers (kind 0), then turn-ins (kind 1), then info rows
        // (kind 2).
        for (var r : biz.offers()) {
            rows.add(new OpenNpcDialogPayload.Row(0, r.label(), r.questId(), true,
                    QuestManager.offerLine(player, server, r.questId()),
                    QuestManager.offerObjectiveLines(r.questId()),
                    QuestManager.offerRewardLines(player, r.questId()), false, false));
        }
        for (var r : biz.turnins()) {
            // A ready turn-in has no objective lines, and both trailing flags are set.
            if (r.ready()) {
                rows.add(new OpenNpcDialogPayload.Row(1, r.label(), r.questId(), true,
                        QuestManager.turninLine(player, server, r.questId()),
                        List.of(), QuestManager.turnInRewardLines(player, r.questId()),
                        true, true));
            } else {
                // Accepted quest still being collected — show the remaining progress.
                rows.add(new OpenNpcDialogPayload.Row(1, r.label(), r.questId(), true,
                        QuestManager.incompleteLine(player, server, r.questId()),
                        QuestManager.remainingProgressLines(player, r.questId()),
                        QuestManager.turnInRewardLines(player, r.questId()),
                        false, r.canHandIn()));
            }
        }
        for (var r : biz.infos()) {
            if (QuestManager.hasActive(player, r.questId())) {
                rows.add(new OpenNpcDialogPayload.Row(2, r.label(), r.questId(), true,
                        QuestManager.inProgressLine(player, server, r.questId()),
                        QuestManager.activeProgressLines(player, r.questId()),
                        QuestManager.turnInRewardLines(player, r.questId()),
                        false, false));
            } else {
                // An info row whose quest is not active is a plain row with no lines.
                rows.add(OpenNpcDialogPayload.Row.simple(2, r.label(), r.questId(), false));
            }
        }
        // Only null falls back to the actor's greeting, so an empty override is still used. With
        // no greeting at all, the dialog text is empty.
        String greeting = overrideDialog != null ? overrideDialog : QuestActors.greetingFor(npcId);
        String dialog = greeting != null ? DialogText.resolve(greeting, player, server) : "";
        // The shop button depends on the actor id. The faction officer and the defector also need
        // their own per-player check to pass.
        boolean hasShop = npcId.equals("plot_trader")
                || (npcId.equals("faction_officer")
                    && com.renrito.exfilcraft.events.MerchantDoor.mayOpenFactionShop(player))
                || npcId.startsWith("market_merchant:")
                || (npcId.equals("npc:defector")
                    && com.renrito.exfilcraft.raid.DefectorMerchant.unlocked(player));
        String name = QuestActors.nameOf(npcId);
        // A null auto-open id is sent as "".
        PacketDistributor.sendToPlayer(player,
                new OpenNpcDialogPayload(npcId, name, dialog, entityId, hasShop, "", rows,
                        autoOpenQuestId == null ? "" : autoOpenQuestId));
    }

    /** Opens the NPC dialog for a manageable resident, auto-opening its first turn-in, else its
     *  first offer, else its first info row. Does nothing when the resident has no quest business. */
    public static void onOpenResidentQuest(OpenResidentQuestPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            var villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            String actorId = QuestActors.idOf(villager);
            if (actorId == null) return;
            var biz = QuestManager.businessAt(player, actorId);
            if (biz.isEmpty()) return;
            // Preference is first turn-in, then first offer, then first info row.
            // infos().getFirst() is reached only when turn-ins and offers are empty, so it relies
            // on the isEmpty check above leaving an info row. getFirst throws on an empty list.
            String auto = !biz.turnins().isEmpty() ? biz.turnins().getFirst().questId()
                        : !biz.offers().isEmpty() ? biz.offers().getFirst().questId()
                        : biz.infos().getFirst().questId();
            sendNpcDialog(player, payload.entityId(), actorId, null, auto);
        });
    }

    /** Opens a recruited villager's own menu directly, skipping the dialog. */
    public static void onOpenResidentMenu(OpenResidentMenuPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            var villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            TraderInteractionHandler.openResidentMenu(player, villager);
        });
    }

    /**
     * Kind 0 accepts, 1 turns in, 2 continues to the NPC's menu, and 4 retires a resident. Every
     * other kind is ignored.
     */
    public static void onNpcDialogAction(NpcDialogActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            String id = payload.npcId();
            switch (payload.kind()) {
                case 0 -> {
                    // Re-resolve the giver instead of trusting the packet.
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    // The quest must be one this actor is offering right now. Any other quest id
                    // in the packet is dropped.
                    boolean offered = QuestManager.businessAt(player, id).offers().stream()
                            .anyMatch(r -> r.questId().equals(payload.questId()));
                    if (!offered) return;
                    boolean ok = QuestManager.accept(player, payload.questId());
                    // Echo the quest's acceptance line when it was accepted.
                    MinecraftServer server = player.level().getServer();
                    // When acceptance fails, a null line makes the dialog reopen with the normal
                    // greeting.
                    String line = ok && server != null
                            ? QuestManager.acceptedLine(player, server, payload.questId()) : null;
                    sendNpcDialog(player, payload.entityId(), id, line);
                }
                case 1 -> {
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    MinecraftServer server = player.level().getServer();
                    // Capture the pre-turn-in step so the thank-you quotes the step just done.
                    // Only a real advance gets one.
                    String beforeStep = QuestManager.currentStepId(player, payload.questId());
                    // The result is not used. Whether the step advanced is worked out from the
                    // step ids before and after.
                    QuestManager.turnIn(player, id, payload.questId());
                    sendQuestLog(player); // refresh the tracker
                    // A partial turn-in reopens the dialog on this same quest, without a thank-you.
                    if (QuestManager.hasPartialTurnInHere(player, id, payload.questId())) {
                        sendNpcDialog(player, payload.entityId(), id, null, payload.questId());
                        return;
                    }
                    // Echo the quest's thank-you line if the step advanced.
                    String afterStep = QuestManager.currentStepId(player, payload.questId());
                    // A null step after the turn-in also counts as advanced, so it still gets a
                    // thank-you.
                    boolean advanced = afterStep == null || !afterStep.equals(beforeStep);
                    String line = advanced && server != null
                            ? QuestManager.thankyouLine(player, server, payload.questId(), beforeStep) : null;
                    sendNpcDialog(player, payload.entityId(), id, line);
                }
                case 2 -> {
                    if (resolveQuestGiver(player, payload.entityId(), id) == null) return;
                    continueToMenu(player, payload.entityId(), id);
                }
                case 4 -> {
                    // Retire the recruited villager this dialog belongs to, once the actor id
                    // and the manageable entity agree on the same resident.
                    if (!ResidentRequests.isActorId(id)) return;
                    var villager = resolveManageableResident(player, payload.entityId());
                    if (villager == null) return;
                    java.util.UUID resident = ResidentRequests.residentOfActor(id);
                    if (resident == null || !resident.equals(villager.getUUID())) return;
                    // The request is forgotten before the menu opens, so the menu is built without
                    // it.
                    ResidentRequests.forget(player.level().getServer(), resident);
                    TraderInteractionHandler.openResidentMenu(player, villager);
                }
                default -> {}
            }
        });
    }

    public static void onRequestQuestLog(RequestQuestLogPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) sendQuestLog(player);
        });
    }

    /** Sends the player's active-quest log (requirement lines + pinned flag) for the
     *  tracker HUD and the journal. */
    public static void sendQuestLog(ServerPlayer player) {
        com.renrito.exfilcraft.data.QuestJournal journal = ModAttachments.getQuestJournal(player);
        List<QuestLogPayload.Entry> entries = new ArrayList<>();
        for (QuestManager.LogEntry e : QuestManager.activeQuestLog(player)) {
            List<QuestLogPayload.Line> lines = new ArrayList<>();
            for (var b : e.bars()) lines.add(new QuestLogPayload.Line(b.label(), b.current(), b.target()));
            // Timed quest: its own remaining time (expiresIn >= 0). Untimed daily: seconds
            // until the next daily reset. Everything else: no timer (-1).
            int expiresIn = e.expiresInSeconds();
            // expiresIn 120 gives 120. expiresIn -1 on a daily id gives the seconds until the
            // daily reset. Anything else gives -1. The last field is true only for quests with
            // their own timer.
            int secondsRemaining = expiresIn >= 0 ? expiresIn
                    : (com.renrito.exfilcraft.shop.DailyQuests.isDailyId(e.questId())
                            ? com.renrito.exfilcraft.shop.DailyQuests.secondsUntilReset() : -1);
            entries.add(new QuestLogPayload.Entry(e.questId(), e.title(), lines, journal.isPinned(e.questId()),
                    e.description(), e.turnInName(), secondsRemaining, expiresIn >= 0));
        }
        PacketDistributor.sendToPlayer(player, new QuestLogPayload(entries));
    }

    public static void onToggleQuestPin(ToggleQuestPinPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Toggling an id that is not active is not rejected here. Only active quests are
            // listed in the refreshed log.
            ModAttachments.getQuestJournal(player).togglePinned(payload.questId());
            sendQuestLog(player);
        });
    }

    /** Abandons the quest and refreshes the quest log. */
    public static void onAbandonQuest(AbandonQuestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            QuestManager.abandon(player, payload.questId());
            sendQuestLog(player);
        });
    }

    /** Apply a creative player's edit of an extra inventory-menu slot. Guarded server-side: creative
     *  only, a menu slot index from 46 up, and an item that is enabled and within its max stack
     *  size — so a forged packet can't smuggle in junk. */
    public static void onCreativeExtraSlot(CreativeExtraSlotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Only players with infinite materials may write these slots.
            if (!player.hasInfiniteMaterials()) return; // creative players only
            int index = payload.slot();
            var menu = player.inventoryMenu;
            // Indexes below 46 and past the end of the menu are ignored.
            if (index < 46 || index >= menu.slots.size()) return; // extra slots only
            ItemStack stack = payload.stack();
            if (!stack.isItemEnabled(player.level().enabledFeatures())) return;
            // An oversized stack is rejected rather than clamped. An empty stack passes and clears
            // the slot.
            if (stack.getCount() > stack.getMaxStackSize()) return;
            var slot = menu.getSlot(index);
            // Honor the slot's own guard for any non-empty write so a forged packet can't
            // place items the slot rejects.
            if (!stack.isEmpty() && (!slot.isActive() || !slot.mayPlace(stack))) return;
            slot.setByPlayer(stack);
            // Record the client's copy right away, then sync the menu.
            menu.setRemoteSlot(index, stack);
            menu.broadcastChanges();
        });
    }

    /** Steps out of the dialog into the NPC's own screen: the merchant door if it handles
     *  this NPC, otherwise the villager's own interaction. */
    private static void continueToMenu(ServerPlayer player, int entityId, String id) {
        // The entity may be missing, in which case the door is given null and the villager branch
        // does not apply.
        var target = player.level().getEntity(entityId);
        // The merchant door takes priority. The villager's own interaction runs only when the door
        // did not handle this NPC.
        if (com.renrito.exfilcraft.events.MerchantDoor.open(player, target, id)) return;
        if (target instanceof net.minecraft.world.entity.npc.villager.Villager v) {
            // This acts as a right-click with the main hand.
            v.mobInteract(player, net.minecraft.world.InteractionHand.MAIN_HAND);
        }
    }
}
