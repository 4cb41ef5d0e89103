package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jspecify.annotations.Nullable;

/**
 * Deploy gate. Before a squad launches, every member must either Ready Up or
 * Skip. State: per squad-leader UUID, one check per destination being deployed
 * to, so different squad members can be deploying to different maps at once.
 *
 * <p>Lifecycle:
 * <ul>
 *   <li>{@code markReady}: the first Ready Up opens the check and sends the rest
 *       of the party a prompt with Ready Up / Skip buttons; {@code skip}: an
 *       opted-out player no longer blocks their squad but is not part of the
 *       deploy. Either resolves the check if every current member has now
 *       skipped or readied.</li>
 *   <li>A resolved check clears and returns the ready players' UUIDs so the
 *       caller can run the launch, with the escrow: the map key the player who
 *       opened the check paid, and the sigils each ready player paid on Ready Up.
 *       A check that ends without launching hands the escrow back; what an
 *       offline player is owed waits for {@link #deliverOwedKeys}.</li>
 *   <li>{@link #onSquadGone} drops everything for a leader.</li>
 *   <li>{@link #tick} cancels a check whose window ran out, and cancels every
 *       check of a leader whose squad is gone or whose notified members changed
 *       squad.</li>
 * </ul>
 */
public final class SquadReadyCheck {

    private SquadReadyCheck() {}

    /**
     * @param initiator   the player who opened the check and paid {@code escrow}, or null.
     * @param escrow      the map key held for the launch, or empty.
     * @param sigilEscrow sigils held per ready player.
     */
    public record Result(boolean launch, Set<UUID> readyUuids, @Nullable UUID initiator, ItemStack escrow,
                         Map<UUID, Integer> sigilEscrow) {
        /**
         * No launch, with immutable empty sets and no escrow.
         */
        static Result none() { return new Result(false, Set.of(), null, ItemStack.EMPTY, Map.of()); }
    }

    private static final class Check {
        final String mapId;
        final Set<UUID> ready = new HashSet<>();
        final Set<UUID> skipped = new HashSet<>();
        /**
         * Not final, because every Ready Up click pushes the deadline forward.
         */
        long deadlineTick;
        /** Who paid {@link #escrow}; null while nothing is held. */
        @Nullable UUID initiator;
        ItemStack escrow = ItemStack.EMPTY;
        /** Sigils each ready player paid on Ready Up. */
        final Map<UUID, Integer> sigils = new HashMap<>();
        Check(String mapId, long deadlineTick) { this.mapId = mapId; this.deadlineTick = deadlineTick; }
    }

    /** leader -> (mapId -> check). One check per deploy destination. */
    private static final Map<UUID, Map<String, Check>> CHECKS = new HashMap<>();
    /** leader -> players that were last sent a HUD snapshot for that leader's checks. */
    private static final Map<UUID, Set<UUID>> NOTIFIED = new HashMap<>();
    /** Escrowed keys owed to players who were offline when their check ended. */
    private static final Map<UUID, List<ItemStack>> OWED_KEYS = new HashMap<>();
    /** Escrowed sigils owed to players who were offline when they were handed back. */
    private static final Map<UUID, Integer> OWED_SIGILS = new HashMap<>();

    /** Whether a check for {@code mapId} is open under {@code leader}. */
    public static boolean isOpen(UUID leader, String mapId) {
        Map<String, Check> byMap = CHECKS.get(leader);
        return byMap != null && byMap.containsKey(mapId);
    }

    /**
     * A player clicks Ready Up for {@code mapId}. Creates the check (prompting the
     * rest of the party) if it doesn't exist yet, toggles the player's ready state,
     * and resolves if everyone is settled.
     *
     * @param party ServerPlayers currently in the squad (recipients for the prompt + HUD).
     * @param escrow the map key the clicker paid to open the check, or empty.
     */
    public static Result markReady(MinecraftServer server, ServerPlayer clicker, UUID leader,
                                   String mapId, List<ServerPlayer> party, ItemStack escrow) {
        long deadline = deadline(server);
        Map<String, Check> byMap = CHECKS.computeIfAbsent(leader, k -> new HashMap<>());
        Check c = byMap.get(mapId);
        boolean fresh = (c == null);
        if (fresh) {
            c = new Check(mapId, deadline);
            byMap.put(mapId, c);
        }
        if (!escrow.isEmpty()) {
            // One key pays for the check; a second one is handed straight back.
            if (c.escrow.isEmpty()) {
                c.escrow = escrow.copy();
                c.initiator = clicker.getUUID();
            } else {
                returnEscrow(server, clicker.getUUID(), escrow);
            }
        }
        c.deadlineTick = deadline; // reset the window on each click
        // Toggle: clicking Ready Up again removes readiness.
        boolean nowReady = c.ready.add(clicker.getUUID());
        if (!nowReady) {
            c.ready.remove(clicker.getUUID());
            refundSigils(server, c, clicker.getUUID());
        } else if (!paySigils(clicker, c)) {
            // Could not pay the way in: stays unready, and a check nobody readied is dropped.
            c.ready.remove(clicker.getUUID());
            return resolve(server, leader, mapId, party);
        } else {
            // A ready player is no longer skipped.
            c.skipped.remove(clicker.getUUID());
        }
        clicker.sendSystemMessage(Component.literal(nowReady
                ? "Readied up to deploy at " + mapDisplayName(mapId) + "."
                : "You un-readied for " + mapDisplayName(mapId) + "."), false);

        // Only the click that creates the check sends the prompt; later clicks never re-send it.
        if (fresh && nowReady) {
            // First Ready Up opens the check: prompt the rest of the party.
            sendPrompt(clicker, mapId, party);
        }
        return resolve(server, leader, mapId, party);
    }

    /**
     * Takes the map's sigils from a player readying up into the check's escrow. False, with a
     * message, when the player may not enter (no rebirth, too few sigils). A player already
     * holding escrow pays nothing more.
     */
    private static boolean paySigils(ServerPlayer player, Check c) {
        RaidMap map = RaidMapRegistry.get(c.mapId).orElse(null);
        if (map == null || (map.sigilCost() <= 0 && !map.requiresRebirth())) return true;
        if (c.sigils.containsKey(player.getUUID())) return true;
        if (!ServerPayloadHandlers.mayEnter(player, map)) {
            player.sendSystemMessage(Component.literal("You cannot pay the way in to "
                    + mapDisplayName(c.mapId) + "."), false);
            return false;
        }
        if (map.sigilCost() > 0) {
            addSigils(player, -map.sigilCost());
            c.sigils.put(player.getUUID(), map.sigilCost());
        }
        return true;
    }

    /** Hands one player's escrowed sigils back, if any are held. */
    private static void refundSigils(MinecraftServer server, Check c, UUID player) {
        Integer held = c.sigils.remove(player);
        if (held != null) returnSigilEscrow(server, Map.of(player, held));
    }

    /** Hands a check's whole escrow back: the key to its payer, the sigils to theirs. */
    private static void returnAll(MinecraftServer server, Check c) {
        returnEscrow(server, c.initiator, c.escrow);
        c.escrow = ItemStack.EMPTY;
        returnSigilEscrow(server, Map.copyOf(c.sigils));
        c.sigils.clear();
    }

    /**
     * Gives an escrowed key back to {@code player}; an offline player is owed it until
     * {@link #deliverOwedKeys}. Nothing happens for an empty stack or no player.
     */
    public static void returnEscrow(MinecraftServer server, @Nullable UUID player, ItemStack escrow) {
        if (player == null || escrow.isEmpty()) return;
        ServerPlayer p = server.getPlayerList().getPlayer(player);
        if (p == null) {
            OWED_KEYS.computeIfAbsent(player, k -> new ArrayList<>()).add(escrow.copy());
            return;
        }
        p.getInventory().placeItemBackInInventory(escrow.copy());
        p.sendSystemMessage(Component.literal("Your "
                + escrow.getHoverName().getString() + " was returned."), false);
    }

    /** Gives escrowed sigils back to each payer; offline payers are owed them. */
    public static void returnSigilEscrow(MinecraftServer server, Map<UUID, Integer> sigilEscrow) {
        for (Map.Entry<UUID, Integer> e : sigilEscrow.entrySet()) {
            if (e.getValue() <= 0) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p == null) {
                OWED_SIGILS.merge(e.getKey(), e.getValue(), Integer::sum);
                continue;
            }
            addSigils(p, e.getValue());
            p.sendSystemMessage(Component.literal(e.getValue() + " Rebirth Sigils were returned."), false);
        }
    }

    /** On login: hands over the keys and sigils escrow owed this player while they were away. */
    public static void deliverOwedKeys(ServerPlayer player) {
        List<ItemStack> keys = OWED_KEYS.remove(player.getUUID());
        if (keys != null) {
            for (ItemStack k : keys) {
                player.getInventory().placeItemBackInInventory(k);
                player.sendSystemMessage(Component.literal("Your "
                        + k.getHoverName().getString() + " from a cancelled squad deploy was returned."), false);
            }
        }
        Integer sigils = OWED_SIGILS.remove(player.getUUID());
        if (sigils != null && sigils > 0) {
            addSigils(player, sigils);
            player.sendSystemMessage(Component.literal(sigils
                    + " Rebirth Sigils from a cancelled squad deploy were returned."), false);
        }
    }

    private static void addSigils(ServerPlayer player, int n) {
        PlayerHomeData home = ModAttachments.get(player);
        home.addSigils(n);
        // Stores the changed home data back on the player's attachment.
        player.setData(ModAttachments.HOME_DATA.get(), home);
    }

    /** A player clicks Skip for {@code mapId}. */
    public static Result skip(MinecraftServer server, ServerPlayer clicker, UUID leader,
                              String mapId, List<ServerPlayer> party) {
        Map<String, Check> byMap = CHECKS.get(leader);
        Check c = byMap == null ? null : byMap.get(mapId);
        // Skip never opens a check. With no check for this map it returns without a message or a
        // HUD push.
        if (c == null) return Result.none();
        c.skipped.add(clicker.getUUID());
        c.ready.remove(clicker.getUUID());
        refundSigils(server, c, clicker.getUUID());
        clicker.sendSystemMessage(Component.literal("You skipped the deploy at "
                + mapDisplayName(mapId) + " — click Ready Up to rejoin."), false);
        return resolve(server, leader, mapId, party);
    }

    /** After any action, resolve this map's check if settled, else just push a
     *  fresh HUD snapshot. */
    private static Result resolve(MinecraftServer server, UUID leader, String mapId,
                                  List<ServerPlayer> party) {
        Map<String, Check> byMap = CHECKS.get(leader);
        Check c = byMap == null ? null : byMap.get(mapId);
        if (c == null) {
            pushHud(server, leader, party);
            return Result.none();
        }
        // Drop ready/skipped entries for anyone no longer in the party.
        Set<UUID> partyIds = new HashSet<>();
        for (ServerPlayer p : party) partyIds.add(p.getUUID());
        // Pruning has to happen before the settled test, so a departed member's ready or skip
        // entry can't count towards it.
        c.ready.retainAll(partyIds);
        c.skipped.retainAll(partyIds);
        for (UUID u : new ArrayList<>(c.sigils.keySet())) {
            if (!partyIds.contains(u)) refundSigils(server, c, u);
        }

        // This also covers the last ready player skipping or un-readying, so a check where
        // everyone skipped never launches.
        if (c.ready.isEmpty()) {
            // No one is ready any more: drop the check for this map and hand back its escrow.
            byMap.remove(mapId);
            returnAll(server, c);
            if (byMap.isEmpty()) CHECKS.remove(leader);
            pushHud(server, leader, party);
            return Result.none();
        }

        boolean all = true;
        // This loops over the party rather than the ready set, so any member who has neither
        // readied nor skipped blocks the launch.
        for (UUID u : partyIds) {
            if (!c.ready.contains(u) && !c.skipped.contains(u)) { all = false; break; }
        }
        if (all) {
            // The ready set is copied before the check is removed, so the result can outlive the
            // check.
            Set<UUID> readySnapshot = new HashSet<>(c.ready);
            byMap.remove(mapId);
            if (byMap.isEmpty()) CHECKS.remove(leader);
            // The HUD is pushed after the check is removed, so recipients get their bar cleared
            // for this map.
            pushHud(server, leader, party);
            // The escrow travels with the launch; the caller spends it or hands it back.
            return new Result(true, readySnapshot, c.initiator, c.escrow, Map.copyOf(c.sigils));
        }
        pushHud(server, leader, party);
        return Result.none();
    }

    /**
     * Send the full set of live checks for the squad to every relevant player —
     * current party members and any previous HUD recipients (so players who just
     * left get their bar cleared). Each receiver gets the entries with their own
     * ready flag filled in.
     */
    private static void pushHud(MinecraftServer server, UUID leader, List<ServerPlayer> party) {
        long now = server.overworld().getGameTime();
        Map<String, Check> byMap = CHECKS.get(leader);
        // The total counts every party member, skipped ones included. For example, 2 ready in a
        // party of 4 with 1 skipped shows 2/4.
        int total = party.size();
        Set<UUID> recipients = new HashSet<>();
        for (ServerPlayer p : party) recipients.add(p.getUUID());
        Set<UUID> prev = NOTIFIED.get(leader);
        // Earlier recipients are included so players who left the party receive an empty payload
        // that clears their bar.
        if (prev != null) recipients.addAll(prev);

        for (UUID u : recipients) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p == null) continue;
            List<SquadReadyHudPayload.Entry> entries = new ArrayList<>();
            if (byMap != null) {
                for (Check c : byMap.values()) {
                    // There are 20 ticks per second and the result is truncated. For example, 250
                    // ticks left shows 12 s, and a passed deadline shows 0.
                    int secs = (int) Math.max(0, (c.deadlineTick - now) / 20L);
                    entries.add(new SquadReadyHudPayload.Entry(
                            c.mapId, c.ready.size(), total, colorFor(c.mapId), secs, c.ready.contains(u)));
                }
            }
            PacketDistributor.sendToPlayer(p, entries.isEmpty()
                    ? SquadReadyHudPayload.empty() : new SquadReadyHudPayload(entries));
        }

        // NOTIFIED only holds recipients while checks exist, and it is replaced by the current
        // party on every push.
        if (byMap == null || byMap.isEmpty()) {
            NOTIFIED.remove(leader);
        } else {
            Set<UUID> nowSet = new HashSet<>();
            for (ServerPlayer p : party) nowSet.add(p.getUUID());
            NOTIFIED.put(leader, nowSet);
        }
    }

    /** Send the Ready Up / Skip prompt to everyone except the person who hit the button. */
    private static void sendPrompt(ServerPlayer clicker, String mapId, List<ServerPlayer> party) {
        String mapName = mapDisplayName(mapId);
        MutableComponent msg = Component.literal(clicker.getGameProfile().name()
                        + " wants to deploy to " + mapName + ": ")
                .append(button("[✓ Ready Up]", ChatFormatting.GREEN,
                        "/exfilcraft squad ready " + mapId, "Ready up to deploy with your squad"))
                .append(Component.literal("  "))
                .append(button("[✗ Skip]", ChatFormatting.RED,
                        "/exfilcraft squad skip " + mapId, "Let the squad deploy without you"));
        for (ServerPlayer p : party) {
            if (p.getUUID().equals(clicker.getUUID())) continue; // asker doesn't prompt themselves
            p.sendSystemMessage(msg, false);
        }
    }

    private static MutableComponent button(String label, ChatFormatting color, String command, String hover) {
        return Component.literal(label).withStyle((UnaryOperator<Style>) s -> s.withColor(color)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
    }

    /** Drop the check for one destination. */
    public static void clear(UUID leader, String mapId) {
        Map<String, Check> byMap = CHECKS.get(leader);
        if (byMap == null) return;
        byMap.remove(mapId);
        if (byMap.isEmpty()) CHECKS.remove(leader);
    }

    /** Drop every check and the HUD recipient list for the leader. */
    public static void onSquadGone(UUID leader) {
        Map<String, Check> dropped = CHECKS.remove(leader);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (dropped != null && server != null) {
            for (Check c : dropped.values()) returnAll(server, c);
        }
        NOTIFIED.remove(leader);
    }

    /**
     * Housekeeping. Cancels all checks of a leader whose squad is gone or whose
     * notified members are no longer in that squad, then cancels every check
     * whose window expired and refreshes the HUD for the affected squad.
     */
    public static void tick(MinecraftServer server) {
        if (CHECKS.isEmpty()) return;
        long now = server.overworld().getGameTime();
        // Snapshot copy so we can mutate while iterating.
        for (UUID leader : new ArrayList<>(CHECKS.keySet())) {
            // Only players that were already notified are checked, so someone who joined since the
            // last HUD push does not cancel anything.
            boolean changed = SquadManager.squadOf(leader) == null;
            if (!changed) {
                Set<UUID> notified = NOTIFIED.get(leader);
                if (notified != null) {
                    for (UUID u : notified) {
                        if (!leader.equals(SquadManager.leaderOf(u))) { changed = true; break; }
                    }
                }
            }
            if (changed) {
                cancelLeader(server, leader, "Squad deploy cancelled — your squad changed.");
            }
        }

        // This second pass runs after cancellations, so it only sees leaders that survived the
        // squad-change pass.
        for (UUID leader : new ArrayList<>(CHECKS.keySet())) {
            Map<String, Check> byMap = CHECKS.get(leader);
            if (byMap == null) continue;
            boolean any = false;
            for (String mapId : new ArrayList<>(byMap.keySet())) {
                Check c = byMap.get(mapId);
                // Reaching the deadline tick exactly counts as expired.
                if (now < c.deadlineTick) continue;
                byMap.remove(mapId);
                returnAll(server, c);
                any = true;
                // This must run before pushHud below, because pushHud drops NOTIFIED once no
                // checks remain and these messages would then reach no one.
                notify(server, leader, Component.literal("Squad deploy at "
                        + mapDisplayName(mapId) + " cancelled — not everyone readied in time."));
            }
            if (any) {
                // The leader entry is removed before pushHud so that pushHud sees no checks, sends
                // empty payloads and drops NOTIFIED.
                if (byMap.isEmpty()) CHECKS.remove(leader);
                // tick has no caller-supplied party, so the party is rebuilt from the squad, and
                // offline members are left out.
                pushHud(server, leader, currentParty(server, leader));
            }
        }
    }

    private static void cancelLeader(MinecraftServer server, UUID leader, String message) {
        // The recipients are read before anything is cleared, because they are the only record of
        // who holds a HUD bar.
        Set<UUID> notified = NOTIFIED.get(leader);
        // This drops every destination's check for the leader at once, not only one map.
        Map<String, Check> dropped = CHECKS.remove(leader);
        if (dropped != null) {
            for (Check c : dropped.values()) returnAll(server, c);
        }
        SquadReadyHudPayload empty = SquadReadyHudPayload.empty();
        if (notified != null) {
            for (UUID u : notified) {
                ServerPlayer p = server.getPlayerList().getPlayer(u);
                if (p != null) {
                    PacketDistributor.sendToPlayer(p, empty);
                    p.sendSystemMessage(Component.literal(message), false);
                }
            }
        }
        NOTIFIED.remove(leader);
    }

    private static void notify(MinecraftServer server, UUID leader, Component message) {
        Set<UUID> notified = NOTIFIED.get(leader);
        if (notified == null) return;
        for (UUID u : notified) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) p.sendSystemMessage(message, false);
        }
    }

    private static List<ServerPlayer> currentParty(MinecraftServer server, UUID leader) {
        List<ServerPlayer> out = new ArrayList<>();
        Squad squad = SquadManager.squadOf(leader);
        if (squad == null) return out;
        for (UUID u : squad.members()) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null) out.add(p);
        }
        return out;
    }

    private static long deadline(MinecraftServer server) {
        // Converts seconds to ticks. For example, 30 s gives now + 600.
        return server.overworld().getGameTime()
                + ExfilCraftConfig.SQUAD_READY_TIMEOUT_SECONDS.get() * 20L;
    }

    private static String mapDisplayName(String mapId) {
        // "lobby" gets a fixed name before the registry lookup, and unknown ids fall back to the
        // raw id.
        if (mapId.equals("lobby")) {
            return "The Market";
        }
        return RaidMapRegistry.get(mapId).map(m -> m.displayName()).orElse(mapId);
    }

    private static int colorFor(String mapId) {
        return switch (mapId) {
            case "overworld" -> 0x55FF55;
            case "nether" -> 0xFF5540;
            case "end" -> 0xC080FF;
            case "lobby" -> 0x40D0FF;
            // Any id not listed above gets this shared colour.
            default -> 0xFFD040;
        };
    }
}
