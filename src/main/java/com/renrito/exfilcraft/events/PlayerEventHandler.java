package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.DatapackSeeder;
import com.renrito.exfilcraft.data.HeldDeathData;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.StructureSeeder;
import com.renrito.exfilcraft.dimension.DeepDarkStructures;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.HomeDimensionRegistry;
import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.entity.SoulBurn;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.faction.FactionSeason;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.item.BookIdentifier;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.pet.CompanionRecovery;
import com.renrito.exfilcraft.pet.MiniPairing;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.raid.AirDropManager;
import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLimbo;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.rebirth.Rebirth;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.squad.ResidentDeploy;
import com.renrito.exfilcraft.squad.SquadHome;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.villager.ResidentObituary;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player-lifecycle entry points (raid arrival/death/logout, home provisioning, lobby spawns)
 * forwarding to {@link RaidManager}, {@link HomeDimensionManager}, and {@link LobbyManager}. Most
 * of the actual game logic lives in those managers.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlayerEventHandler {

    /**
     * Players who died in the lobby. Added when the player is cloned and consumed by the
     * matching {@link PlayerEvent.PlayerRespawnEvent}, which sends them back into the lobby.
     */
    private static final java.util.Set<UUID> LOBBY_DEATHS = new java.util.HashSet<>();
    /** Where (and in which dimension) a home death happened, so respawn lands back in the RIGHT
     *  plot — the player's own home or a squadmate's. Recorded at clone time from the held
     *  death data and consumed on respawn. */
    private record DeathSpot(ResourceKey<Level> dim, BlockPos pos) {}
    private static final java.util.Map<UUID, DeathSpot> HOME_DEATH_SPOTS = new java.util.HashMap<>();

    /**
     * Snapshot inventory at death so the respawn clone can restore it:
     *
     * <ul>
     *   <li><b>Lobby / home</b>: always holds the kit and keeps XP.</li>
     *   <li><b>Raid</b>: the kit is lost, unless a <b>Totem of Retention</b> is in either hand —
     *       then one totem is consumed, the {@code exfiltration/insurance_claim} advancement is
     *       granted and the kit is held (XP is still lost).</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // --- Raid death: the kit is wiped — unless a Totem of Retention saves it. ---
        if (ModDimensions.isRaidLevel(player.level().dimension())) {
            // These run before the totem check, so they apply to every raid death, saved kit or
            // not.
            com.renrito.exfilcraft.item.Contract.clear(player);
            RaidManager.clearMarker(player.getUUID());
            // A raid death starts the re-entry cooldown for this map.
            RaidManager.startReentryCooldown(
                    player, RaidManager.raidMapIdOf(player.level().dimension()));
            // The main hand is checked first. With totems in both hands, only the main-hand stack
            // is shrunk.
            if (tryConsumeRetentionTotem(player)) {
                // Insurance claim: the kit is held like a lobby/home death below.
                Achievements.grant(player, "exfiltration/insurance_claim");
                // homeSpot is null and lobby is false, so onRespawn sends this player to the home
                // they deployed from.
                hold(player, false, false, null); // keepXp=false (raid death always costs XP), not lobby
                ExfilCraft.LOGGER.debug("retention-totem: protected the kit for {} on raid death (XP still lost)", player.getUUID());
                // Returning here keeps claimedStarterItems, because the kit that used those slots
                // is held.
                return;
            }
            // The kit is gone, so the starting-kit slots go with it.
            PlayerHomeData rd = ModAttachments.get(player);
            // The attachment is written back only when there was something to clear.
            if (!rd.claimedStarterItems.isEmpty()) { rd.claimedStarterItems.clear(); player.setData(ModAttachments.HOME_DATA.get(), rd); }
            return;
        }

        boolean inLobby = ModDimensions.isLobbyLevel(player.level().dimension());
        boolean inHome = ModDimensions.isHomeLevel(player.level().dimension());
        // Deaths in any other dimension hold nothing and follow vanilla drop rules.
        if (!inLobby && !inHome) return;

        // Dying on your own home island records the plot you died on as the last-visited one.
        if (inHome && player.level().dimension().equals(ModDimensions.homeLevelKey(player.getUUID()))) {
            PlayerHomeData data = ModAttachments.get(player);
            int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
            if (idx >= 0 && idx != data.lastVisitedPlot) {
                data.lastVisitedPlot = idx;
                player.setData(ModAttachments.HOME_DATA.get(), data);
            }
        }

        // Safe death: hold the kit on lobby/home death no matter what — no Totem of Retention
        // needed. keepXp for both (lobby + home never drop XP, see onXpDrop).
        int size = hold(player, /* keepXp */ true,
                /* lobby */ inLobby,
                /* homeSpot */ inHome
                        ? new DeathSpot(player.level().dimension(), player.blockPosition()) : null);
        ExfilCraft.LOGGER.debug("{}-safe-death: held {} slots for {} — inventory cleared before drop",
                inLobby ? "lobby" : "home", size, player.getUUID());
    }

    /**
     * Snapshot the dying player's inventory into {@link HeldDeathData} and clear it, so
     * {@link #onClone} can put the items back. Returns the number of slots held.
     */
    private static int hold(ServerPlayer player, boolean keepXp, boolean lobby, DeathSpot homeSpot) {
        Inventory inv = player.getInventory();
        int size = inv.getContainerSize();
        java.util.List<ItemStack> saved = new java.util.ArrayList<>(size);
        // Each stack is copied, so the held snapshot shares no stack objects with the live
        // inventory that is about to be cleared.
        for (int i = 0; i < size; i++) saved.add(inv.getItem(i).copy());
        // The data goes on the dying entity; onClone reads it from the original player. With no
        // homeSpot, both Optionals are empty.
        player.setData(ModAttachments.HELD_DEATH.get(), new HeldDeathData(
                saved, keepXp, lobby,
                java.util.Optional.ofNullable(homeSpot == null ? null : homeSpot.dim()),
                java.util.Optional.ofNullable(homeSpot == null ? null : homeSpot.pos())));
        // The inventory is emptied here, inside the death event and before the death drop, so the
        // drop finds nothing to scatter. Without this the kit would be held for the respawn and
        // dropped on the ground as well, so it would exist twice.
        inv.clearContent();
        return size;
    }

    /**
     * If the player holds a Totem of Retention in either hand, consume one (shrink the
     * stack by 1) and return true.
     */
    private static boolean tryConsumeRetentionTotem(ServerPlayer player) {
        net.minecraft.world.item.Item totem = ModItems.TOTEM_OF_RETENTION.get();
        ItemStack main = player.getMainHandItem();
        // Shrinking a one-item stack leaves it empty, which removes the totem from the hand.
        if (main.is(totem)) { main.shrink(1); return true; }
        ItemStack off = player.getOffhandItem();
        if (off.is(totem)) { off.shrink(1); return true; }
        return false;
    }

    /**
     * XP preservation: lobby + home deaths don't drop XP. Raid deaths still follow vanilla rules.
     */
    @SubscribeEvent
    public static void onXpDrop(net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean keepXp = ModDimensions.isLobbyLevel(player.level().dimension()) || ModDimensions.isHomeLevel(player.level().dimension());
        // Cancelling stops the XP orbs from dropping. onClone then copies the XP onto the new
        // entity. Raid deaths are never cancelled, even when a totem saves the kit.
        if (keepXp) event.setCanceled(true);
    }

    /**
     * Per-launch server init: resets session state, seeds world data, and boots the raid,
     * template and lobby dimensions.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        FactionSeason.init(event.getServer());
        net.minecraft.server.MinecraftServer server = event.getServer();

        // Boot reset of state kept in static maps for the lifetime of the process.
        ServerLifecycle.reset();
        SoulBurn.reset();
        RaidBorderRules.refreshServer();

        StructureSeeder.seed(server);
        DatapackSeeder.seed(server);
        TraitRolls.allStats();
        BookIdentifier.auditCoverage(server);
        // Squad registry loads before anything reads memberships.
        SquadManager.load(server);
        FriendManager.load(server);
        // Roll the daily faction bounty from the overworld's random and game time, weighted by
        // each faction's score.
        FactionScoreData bountyScores = FactionScoreData.get(server);
        FactionBountyData.get(server).ensureRolled(
                server.overworld().getRandom(), server.overworld().getGameTime(),
                f -> FactionBountyData.bountyChanceFor(f, bountyScores));

        // Always show the respawn screen, and always enable the locator bar.
        server.getGameRules().set(GameRules.IMMEDIATE_RESPAWN, false, server);
        server.getGameRules().set(net.minecraft.world.level.gamerules.GameRules.LOCATOR_BAR, true, server);
        // Clear per-session raid, trader and quest state.
        AirDropManager.clear();
        com.renrito.exfilcraft.raid.RaidTraderManager.clearAll();
        com.renrito.exfilcraft.raid.ChestCollectorManager.clearAll();
        com.renrito.exfilcraft.raid.ArcheologistManager.clearAll();
        com.renrito.exfilcraft.raid.DefectorManager.clearAll();
        com.renrito.exfilcraft.raid.DefectorTradeUses.clearAll();
        com.renrito.exfilcraft.raid.RaidManager.resetSessionState();
        com.renrito.exfilcraft.raid.RaidRoundManager.resetSessionState();
        com.renrito.exfilcraft.quest.QuestManager.resetSessionState();
        HomeDimensionManager.clearRerollCooldowns();
        com.renrito.exfilcraft.data.AtlasImprint.healColors(server);
        DeepDarkStructures.registerGiantCity(server);

        // Resume every raid dimension already on disk. Maps never built before are generated here
        // only when boot generation is enabled (and, if a boot list is set, only the listed ones);
        // the rest are created on their first deploy.
        boolean buildNew = ExfilCraftConfig.RAID_DIMS_AT_BOOT.get();
        java.util.List<? extends String> only = ExfilCraftConfig.RAID_BOOT_MAPS.get();
        int resumed = 0;
        int built = 0;
        for (RaidMap map : RaidMapRegistry.all()) {
            boolean onDisk = RaidDimensionManager.hasSavedRaidLevel(server, map.id());
            // A map is touched when it is already on disk, or when boot generation is on and the
            // boot list is empty or names it. Example: with buildNew true and only = ["a"], an
            // unbuilt "b" is skipped, but a "b" already on disk is still resumed.
            if (!onDisk && !(buildNew && (only.isEmpty() || only.contains(map.id())))) {
                continue; // unbuilt and not selected for boot — created on first deploy
            }
            // Each map has its own try, so one failing map does not stop the others. A failed map
            // is counted as neither resumed nor built.
            try {
                RaidDimensionManager.getOrCreateRaidLevel(server, map.id());
                if (onDisk) {
                    resumed++;
                } else {
                    built++;
                }
            } catch (Exception e) {
                ExfilCraft.LOGGER.error("Failed to {} raid dimension {} on boot",
                        onDisk ? "resume already-built" : "create", map.id(), e);
            }
        }
        ExfilCraft.LOGGER.info(
                "Raid dimensions at boot: resumed {} already-built map(s), generated {} new one(s); "
                        + "any map not listed is created on its first deploy",
                resumed, built);

        // Boot the Deep Dark copy-stamp template dimension.
        try {
            // Has its own try, so a template failure does not stop the lobby setup that follows.
            RaidDimensionManager.getOrCreateTemplateLevel(server, "deepdark");
        } catch (Exception e) {
            ExfilCraft.LOGGER.error("Failed to create Deep Dark copy-stamp template dimension on boot", e);
        }

        // Lobby setup is best-effort on boot; failures are logged.
        try {
            // If level creation throws, the entity reconcile and banner update are skipped for
            // this boot.
            LobbyManager.getOrCreateLevel(server);
            LobbyManager.reconcileLobbyEntities(server);
            FactionLeaderBanners.update(server);
        } catch (Exception e) {
            ExfilCraft.LOGGER.error("Failed to create lobby dimension on boot", e);
        }
        com.renrito.exfilcraft.raid.SchematicLibrary.rescan(server);
        com.renrito.exfilcraft.raid.BunkerRoomLibrary.rescan(server);
        com.renrito.exfilcraft.raid.WorldSchematics.rescan(server);
        MissingMerchant.reconcile(server);
        MissingMerchant.armBootRoll();

        // A pending raid-reset marker in the world folder rebuilds every raid dimension pristine,
        // then is deleted.
        try {
            Path marker = server.getWorldPath(LevelResource.ROOT).resolve("exfilcraft_pending_raid_reset");
            if (java.nio.file.Files.exists(marker)) {
                // The marker is deleted only after the reset returns. If the reset throws, the
                // marker stays on disk and the reset runs again on the next boot.
                RaidManager.forceResetAllRaids(server);
                java.nio.file.Files.deleteIfExists(marker);
                ExfilCraft.LOGGER.info("Config-reset marker consumed: all raid dimensions rebuilt pristine.");
            }
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("Boot: failed processing raid-reset marker: {}", ex.toString());
        }

        // Recover any reset that a crash left half-finished.
        RaidManager.recoverStuckResets(server);
        // Restore the saved raid runtime state.
        RaidManager.restoreRaidRuntimeState(server);
    }

    /**
     * Each player's home is provisioned lazily on first login (see
     * {@link HomeDimensionManager}). Subsequent logins just reuse the existing dimension.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        // Any disconnect cause left from the previous session is dropped, so a later raid logout
        // reads only a fresh one.
        DisconnectCause.clear(player.getUUID());
        PacketDistributor.sendToPlayer(player, RaidBorderRulesPayload.current(player));
        ServerRulesPayload.sendTo(player);
        // Catch the joining player up with a storm already blowing where they stand.
        com.renrito.exfilcraft.weather.SandstormManager.sendTo(player);
        FriendManager.recordName(player.getUUID(), player.getGameProfile().name());
        WantedManager.onLogin(player);
        PlayerHomeData data = ModAttachments.get(player);
        // Move any Rebirth Sigils from the inventory into the Plot Trader wallet.
        int sweptSigils = Rebirth.sweepToBalance(player);
        Rebirth.healLegacyRebirthCount(player);
        if (sweptSigils > 0) {
            player.sendSystemMessage(Component.literal("Moved " + sweptSigils + " Rebirth Sigil"
                    + (sweptSigils == 1 ? "" : "s") + " into your Plot Trader wallet."), false);
        }
        ServerPayloadHandlers.refreshCapeFaction(player);
        // Ensure home dimension exists for this player. First time: build island + mark created.
        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, player.getUUID());
        // homeCreated is set only after initializeIsland returns. If the build throws, it is
        // retried on the next login. The two guide books are given only in this branch, so once
        // per player.
        if (!data.homeCreated) {
            HomeDimensionManager.initializeIsland(home, data, player.getUUID());
            data.homeCreated = true;
            player.setData(ModAttachments.HOME_DATA.get(), data);
            HomeDimensionRegistry.get(server).add(player.getUUID());
            // Hand out the Guidebook and Residents' Guide on the very first login.
            ItemHandlerHelper.giveItemToPlayer(player, com.renrito.exfilcraft.item.Guidebook.create());
            ItemHandlerHelper.giveItemToPlayer(player, com.renrito.exfilcraft.item.ResidentsGuide.create());
        }
        // Make sure every plot has its full set of traders.
        HomeDimensionManager.ensureAllTraders(home, data, player.getUUID());
        com.renrito.exfilcraft.auction.AuctionManager.notifyPending(player);
        ResidentObituary.flush(player);
        // Every plot is restamped on every login, not only new ones.
        for (int i = 0; i < data.plotCount(); i++) {
            PlotResidents.restampPlot(home, data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i));
        }
        com.renrito.exfilcraft.quest.QuestTimeGate.sweep(player);
        com.renrito.exfilcraft.quest.QuestExpiry.sweep(player);
        MiniPairing.arm(player);

        // Raid limbo: a player who logged out mid-raid was suspended. If they are put back into
        // the raid, the home routing below is skipped.
        if (resumeOrForfeitRaid(server, player)) {
            suppressVanillaWaypoints(player);
            PetTravel.reuniteMini(player);
            settleOwedKeys(player);
            return;
        }

        // A living player who isn't already in a home dimension is sent to their own home.
        if (!player.isDeadOrDying()
                && !ModDimensions.isHomeLevel(player.level().dimension())) {
            // Re-anchor the saved respawn to the player's OWN home before sending them there.
            SquadHome.setRespawnTo(player, player.getUUID());
            SquadHome.teleportToHome(player, player.getUUID());
        }
        // Refresh the game mode for wherever the player ended up.
        SquadHome.refreshGameMode(player);
        suppressVanillaWaypoints(player);
        if (data.combatLogKitOwed) {
            data.combatLogKitOwed = false;
            player.setData(ModAttachments.HOME_DATA.get(), data);
        }
        com.renrito.exfilcraft.raid.RaidVillagerQuests.expireForCurrentWindow(player);
        PetTravel.reuniteMini(player); // bring owed minis home the moment their owner is back
        settleOwedKeys(player);
    }

    /** Deliver any keys the squad ready check owes this player. */
    private static void settleOwedKeys(ServerPlayer player) {
        com.renrito.exfilcraft.squad.SquadReadyCheck.deliverOwedKeys(player);
    }

    /**
     * If this player quit mid-raid and the server still holds their limbo entry, resume or forfeit it.
     * While the raid is OPEN the player is put back at their saved position. In SUFFOCATION, or
     * when the entry was already flagged forfeited, the inventory and XP are wiped and the
     * starting-kit slots are forgotten. Any other phase releases the player with the kit intact.
     * Returns true only when the player was put back into the raid.
     */
    private static boolean resumeOrForfeitRaid(MinecraftServer server, ServerPlayer player) {
        // take removes the entry, so a limbo entry is settled at most once, on the first login
        // that finds it.
        RaidLimbo.Entry entry = RaidLimbo.take(server, player.getUUID());
        if (entry == null) return false;

        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(entry.mapId()));
        // A missing raid level gives a null phase. That is neither OPEN nor SUFFOCATION, so an
        // unforfeited entry is released home with the kit intact.
        RaidPhase phase = raid == null ? null : RaidData.get(raid).phase();
        // An entry already flagged forfeited is settled regardless of what the phase reads now.
        boolean forfeit = entry.forfeited();
        if (!forfeit) {
            // Reaching OPEN means the level was found, so raid is non-null for the teleport.
            if (phase == RaidPhase.OPEN) {
                // Raid still open: put the player back where they left off.
                player.teleportTo(raid, entry.x(), entry.y(), entry.z(), java.util.Set.of(),
                        entry.yaw(), entry.pitch(), false);
                // The respawn is re-anchored to the player's own home, so a death after resuming
                // respawns there.
                SquadHome.setRespawnTo(player, player.getUUID());
                SquadHome.refreshGameMode(player);
                player.sendSystemMessage(
                        net.minecraft.network.chat.Component.literal(
                                "You are still in the raid. Get to an extraction portal before the window closes."));
                ExfilCraft.LOGGER.info(
                        "Raid limbo: {} returned to raid/{} with their kit",
                        player.getUUID(), entry.mapId());
                return true;
            }
            if (phase != RaidPhase.SUFFOCATION) {
                // Any other phase: release the player home with their kit intact and log it.
                ExfilCraft.LOGGER.warn(
                        "Raid limbo: {} was suspended in raid/{} but it is now {} — releasing "
                        + "home with kit intact rather than forfeiting",
                        player.getUUID(), entry.mapId(), phase);
                return false;
            }
            // SUFFOCATION: the kit is forfeited.
            forfeit = true;
        }

        player.getInventory().clearContent();
        com.renrito.exfilcraft.advancement.Achievements.grant(player, "exfiltration/left_out_there");
        player.experienceLevel = 0;
        player.experienceProgress = 0.0F;
        player.totalExperience = 0;
        // The kit is gone, so the starting-kit slots go with it.
        PlayerHomeData lost = ModAttachments.get(player);
        lost.claimedStarterItems.clear();
        player.setData(ModAttachments.HOME_DATA.get(), lost);
        // A forfeit counts against re-entry the same as dying inside.
        RaidManager.startReentryCooldown(player, entry.mapId());

        player.sendSystemMessage(
                net.minecraft.network.chat.Component.literal(
                        "The raid ended while you were disconnected. You did not make it to an extraction portal, so your kit is gone."));
        ExfilCraft.LOGGER.info(
                "Raid limbo: {} forfeited their kit — raid/{} ended before they returned",
                player.getUUID(), entry.mapId());
        // Returns false so onLogin still routes the player home, now with an empty inventory.
        return false;
    }

    /**
     * Forget per-player trackers, clear the raid marker, and settle a mid-raid logout: on shutdown
     * or with the combat-log penalty disabled the player's residents and pets go home; otherwise
     * the player is suspended in raid limbo.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            com.renrito.exfilcraft.afk.AfkAutoAway.forget(player.getUUID());
            com.renrito.exfilcraft.raid.UrnPursuit.forget(player.getUUID());
            com.renrito.exfilcraft.wanted.WantedManager.onLogout(player);
            com.renrito.exfilcraft.wanted.WantedTracking.forget(player.getUUID());
            com.renrito.exfilcraft.friend.FriendManager.dropRequestsInvolving(player.getUUID());
            com.renrito.exfilcraft.squad.SquadManager.dropRequestsInvolving(player.getUUID());
            LocationTitleHandler.forget(player.getUUID());
            // Sweep empty homes as a queued server task rather than inline in the logout.
            net.minecraft.server.MinecraftServer logoutServer = player.level().getServer();
            if (logoutServer != null) {
                // The sweep receives the server captured at logout rather than reading it from the
                // player later.
                logoutServer.execute(() -> HomeDimensionManager.sweepEmptyHomes(logoutServer));
            }
            // The marker is cleared before the shutdown branch, so it is cleared on every raid
            // logout.
            if (ModDimensions.isRaidLevel(player.level().dimension())) {
                RaidManager.clearMarker(player.getUUID());
            }
            // On shutdown no limbo entry is made. On the next login resumeOrForfeitRaid finds
            // nothing, and the player is routed home with whatever they carried.
            if (ServerLifecycle.isShuttingDown()) {
                // The server is stopping: mark the player's companions owed and send their
                // residents and pets home.
                if (logoutServer != null && player.level() instanceof ServerLevel shutdownRaid
                        && ModDimensions.isRaidLevel(shutdownRaid.dimension())) {
                    com.renrito.exfilcraft.pet.CompanionTracker.markOwed(shutdownRaid, player.getUUID());
                    int sent = ResidentDeploy.sendHome(logoutServer, player.getUUID(), shutdownRaid);
                    int pets = PetTravel.sendHomeFromRaid(logoutServer, player.getUUID(), shutdownRaid);
                    if (sent > 0 || pets > 0) {
                        ExfilCraft.LOGGER.info("Shutdown logout for {}: sent {} resident(s) and {} pet(s) home ahead of the stop",
                                player.getUUID(), sent, pets);
                    }
                }
                return;
            }
            if (logoutServer != null && ModDimensions.isRaidLevel(player.level().dimension())) {
                // The cause is consumed on both penalty paths, so it never carries over to a later
                // logout.
                DisconnectCause.Outcome cause =
                        DisconnectCause.consume(player.getUUID());
                // Combat-log penalty disabled: companions are sent home and the player keeps the kit.
                if (!com.renrito.exfilcraft.config.ExfilCraftConfig.RAID_COMBAT_LOG_PENALTY.get()) {
                    int sent = 0;
                    int pets = 0;
                    if (player.level() instanceof ServerLevel raidLevel) {
                        com.renrito.exfilcraft.pet.CompanionTracker.markOwed(
                                raidLevel, player.getUUID());
                        CompanionRecovery.queueStranded(
                                raidLevel, player.getUUID(),
                                CompanionRecovery.Reason.LOGGED_OUT);
                        sent = ResidentDeploy.sendHome(logoutServer, player.getUUID(), raidLevel);
                        pets = PetTravel.sendHomeFromRaid(logoutServer, player.getUUID(), raidLevel);
                    }
                    ExfilCraft.LOGGER.info("Raid logout for {}: reason={} — penalty disabled, "
                                    + "going home with kit ({} resident(s), {} pet(s) sent home)",
                            player.getUUID(), cause.reason(), sent, pets);
                    return;
                }
                String mapId = RaidManager.raidMapIdOf(player.level().dimension());
                // With no map id there is no limbo entry. On the next login the player is routed
                // home with the kit.
                if (mapId == null) return;
                ExfilCraft.LOGGER.info(
                        "Raid logout for {}: reason={} voluntary={} -> suspending in raid/{}",
                        player.getUUID(), cause.reason(), cause.voluntary(), mapId);
                // The entry made here is settled by resumeOrForfeitRaid on the next login.
                RaidLimbo.enter(logoutServer, player, mapId);
            }
        }
    }

    /**
     * Route a respawning player: lobby deaths back into the lobby, home deaths to the spawn of
     * the plot they died on, everyone else to the home they deployed from.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        suppressVanillaWaypoints(player);
        com.renrito.exfilcraft.weather.SandstormManager.sendTo(player);

        // Make sure the player's own home dimension is loaded.
        HomeDimensionManager.getOrCreateLevel(server, player.getUUID());

        // Lobby deaths respawn in the lobby.
        if (LOBBY_DEATHS.remove(player.getUUID())) {
            com.renrito.exfilcraft.squad.SquadHome.setRespawn(player);
            LobbyManager.enter(player);
            return;
        }

        // Home deaths respawn at the plot they died on — in the player's own home or the
        // squadmate's home they died in.
        DeathSpot spot = HOME_DEATH_SPOTS.remove(player.getUUID());
        if (spot != null) {
            // A dimension with no owner falls through to the deploy-from route.
            UUID owner = ModDimensions.homeOwner(spot.dim());
            if (owner != null) {
                ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, owner);
                // Use the owner's home data when the owner is online.
                PlayerHomeData ownerData = owner.equals(player.getUUID())
                        ? ModAttachments.get(player)
                        : server.getPlayerList().getPlayer(owner) != null
                        ? ModAttachments.get(server.getPlayerList().getPlayer(owner))
                        : null; // offline owner — no data
                HomeDimensionManager.HomeSpawnPoint sp =
                        HomeDimensionManager.plotSpawnContaining(home, owner, ownerData,
                                spot.pos().getX(), spot.pos().getZ());
                // With no plot spawn found, the player falls through to the deploy-from route.
                if (sp != null) {
                    player.setRespawnPosition(new net.minecraft.server.level.ServerPlayer.RespawnConfig(
                            net.minecraft.world.level.storage.LevelData.RespawnData.of(spot.dim(), sp.pos(), sp.yaw(), 0.0F), true), false);
                    // The + 0.5 centres the player on the block.
                    player.teleportTo(home,
                            sp.pos().getX() + 0.5, sp.pos().getY(), sp.pos().getZ() + 0.5,
                            java.util.Set.of(), sp.yaw(), 0.0F, false);
                    SquadHome.refreshGameMode(player);
                    com.renrito.exfilcraft.pet.PetTravel.reuniteMini(player);
                    return;
                }
            }
        }

        // Everyone else respawns at the home they deployed from.
        UUID home = RaidManager.consumeDeployFrom(player);
        SquadHome.setRespawnTo(player, home);
        SquadHome.teleportToHome(player, home);
        SquadHome.refreshGameMode(player);
        PetTravel.reuniteMini(player);
    }

    /**
     * Hand the player's health over to {@link PlayerHealthHandler}, and on a death with a held
     * kit restore it onto the new entity (with XP when it was kept) and record the lobby/home
     * respawn target.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;

        // Deaths get PlayerHealthHandler's respawn handling; any other clone carries the player's
        // real health across the entity swap.
        if (event.isWasDeath()) {
            // A non-death clone, such as returning through the End portal, carries the current
            // health across. Deaths use the respawn handling instead.
            PlayerHealthHandler.rememberRespawn(newPlayer.getUUID());
        } else {
            PlayerHealthHandler.rememberClonedHealth(newPlayer.getUUID(), oldPlayer.getHealth());
        }

        // Restore a held kit (lobby/home death, or a raid death saved by a Totem of Retention),
        // plus XP when it was kept.
        if (event.isWasDeath() && oldPlayer.hasData(ModAttachments.HELD_DEATH.get())) {
            HeldDeathData held = oldPlayer.getData(ModAttachments.HELD_DEATH.get());
            // These are recorded here and consumed in onRespawn, which fires after the clone.
            if (held.lobby()) LOBBY_DEATHS.add(newPlayer.getUUID());
            if (held.homeDim().isPresent() && held.homePos().isPresent()) {
                HOME_DEATH_SPOTS.put(newPlayer.getUUID(), new DeathSpot(held.homeDim().get(), held.homePos().get()));
            }
            java.util.List<ItemStack> saved = held.items();
            // XP is copied only inside this branch, so an empty held list restores no XP either.
            if (!saved.isEmpty()) {
                Inventory inv = newPlayer.getInventory();
                // min guards against a held list that is longer than the new inventory.
                int size = Math.min(saved.size(), inv.getContainerSize());
                // Each stack is copied again, so the held data shares no stacks with the new
                // inventory.
                for (int i = 0; i < size; i++) inv.setItem(i, saved.get(i).copy());
                if (!held.keepXp()) {
                    ExfilCraft.LOGGER.debug("retention-totem: restored {} slots (XP lost) to {} on respawn",
                            size, newPlayer.getUUID());
                } else {
                    newPlayer.experienceLevel = oldPlayer.experienceLevel;
                    newPlayer.experienceProgress = oldPlayer.experienceProgress;
                    newPlayer.totalExperience = oldPlayer.totalExperience;
                    ExfilCraft.LOGGER.debug("safe-death: restored {} slots + XP (lvl {}) to {} on respawn",
                            size, newPlayer.experienceLevel, newPlayer.getUUID());
                }
            }
        }
    }

    /**
     * Leaving a raid clears the player's raid marker and suffocation state and starts the
     * re-entry cooldown; arriving in a raid runs the deploy handling and syncs the border rules.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The new level's storm state replaces the one the client still shows.
        com.renrito.exfilcraft.weather.SandstormManager.sendTo(player);
        if (ModDimensions.isRaidLevel(event.getFrom())) {
            RaidManager.clearMarker(player.getUUID());
            // Leaving a raid by any path starts the re-entry cooldown for the map they left.
            RaidManager.startReentryCooldown(player, RaidManager.raidMapIdOf(event.getFrom()));
            // Suffocation state is cleared on every exit from a raid, including death and
            // extraction.
            RaidManager.clearSuffocating(player);
        }
        // Both the event target and the player's actual level must be raid levels before deploy
        // handling runs.
        if (ModDimensions.isRaidLevel(event.getTo())
                && player.level() instanceof net.minecraft.server.level.ServerLevel raid
                && ModDimensions.isRaidLevel(raid.dimension())) {
            suppressVanillaWaypoints(player);
            RaidManager.onPlayerDeployed(raid, player);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    com.renrito.exfilcraft.network.RaidBorderRulesPayload
                            .current(player));
        }
    }

    /**
     * Hide the player from the vanilla locator bar by adding the hide modifier to their waypoint
     * transmit range, once.
     */
    private static void suppressVanillaWaypoints(ServerPlayer player) {
        var attr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.WAYPOINT_TRANSMIT_RANGE);
        if (attr != null && attr.getModifier(net.minecraft.world.waypoints.Waypoint.WAYPOINT_TRANSMIT_RANGE_HIDE_MODIFIER.id()) == null) {
            // Only add the modifier when it is absent: adding a modifier whose id is already on
            // the attribute throws in vanilla. That check lets this run on every login, respawn
            // and raid arrival.
            attr.addPermanentModifier(net.minecraft.world.waypoints.Waypoint.WAYPOINT_TRANSMIT_RANGE_HIDE_MODIFIER);
        }
    }
}
