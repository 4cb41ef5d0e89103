package com.renrito.exfilcraft.blocklist;

import com.renrito.exfilcraft.data.SquadSettingsData;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * A player's block list.
 *
 * <p>State lives on {@link SquadSettingsData#blocked} (UUID -> display name), stored per-player
 * in the {@code ModAttachments.SQUAD_SETTINGS} attachment.</p>
 */
public final class BlockedPlayers {

    private BlockedPlayers() {}

    /**
     * Returns the live map from the attachment. Callers that change it must call save afterwards.
     */
    private static Map<UUID, String> listOf(ServerPlayer owner) {
        return ModAttachments.getSquadSettings(owner).blocked;
    }

    private static void save(ServerPlayer owner, SquadSettingsData data) {
        // Writes the changed data back to the player's attachment after each change.
        owner.setData(ModAttachments.SQUAD_SETTINGS.get(), data);
    }

    // ── queries ─────────────────────────────────────────────────────────────────────

    /** {@code true} iff {@code owner} has blocked {@code otherId}. This is the one-directional question. */
    public static boolean blocks(ServerPlayer owner, UUID otherId) {
        // One direction only. If A blocks B, that says nothing about whether B blocks A; a mutual
        // check needs two calls.
        return listOf(owner).containsKey(otherId);
    }

    public static boolean blocks(ServerPlayer owner, ServerPlayer other) {
        return blocks(owner, other.getUUID());
    }

    // ── mutation (player list) ──────────────────────────────────────────────────────

    public static boolean add(ServerPlayer owner, UUID otherId, String displayName) {
        SquadSettingsData data = ModAttachments.getSquadSettings(owner);
        if (data.blocked.containsKey(otherId)) return false;
        // The display name is fixed at block time and never refreshed if the player renames.
        data.blocked.put(otherId, displayName);
        save(owner, data);
        return true;
    }

    public static boolean remove(ServerPlayer owner, UUID otherId) {
        SquadSettingsData data = ModAttachments.getSquadSettings(owner);
        // A null return means the UUID was not listed; then nothing is saved and the result is
        // false.
        if (data.blocked.remove(otherId) == null) return false;
        save(owner, data);
        return true;
    }

    /** Empties the list. Returns how many entries were dropped (0 means nothing happened). */
    public static int clear(ServerPlayer owner) {
        SquadSettingsData data = ModAttachments.getSquadSettings(owner);
        int count = data.blocked.size();
        // Skips the save when the list is already empty. The caller reads 0 as "nothing happened".
        if (count > 0) {
            data.blocked.clear();
            save(owner, data);
        }
        return count;
    }

    public static int size(ServerPlayer owner) {
        return listOf(owner).size();
    }

    // ── display helpers ─────────────────────────────────────────────────────────────

    /** Display name for a blocked UUID. Uses what was stored when the block was made, falling back
     *  to {@link FriendManager#nameOf} when nothing was stored. */
    public static String nameOf(ServerPlayer owner, UUID id) {
        String stored = listOf(owner).get(id);
        // An empty stored name counts as missing and falls back to FriendManager.
        if (stored != null && !stored.isEmpty()) return stored;
        return FriendManager.nameOf(id);
    }

    /** Every blocked player's display name, sorted case-insensitively, or an empty list. Never {@code null}. */
    public static List<String> names(ServerPlayer owner) {
        List<String> out = new ArrayList<>(listOf(owner).size());
        // Goes through nameOf so that entries without a stored name still show a name.
        for (UUID id : listOf(owner).keySet()) out.add(nameOf(owner, id));
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * Resolve a name the player *typed* to a blocked UUID, case-insensitively, or {@code null} if
     * they haven't blocked that name. Only the block list is searched, so offline players resolve too.
     */
    public static @Nullable UUID resolveOnList(ServerPlayer owner, String name) {
        for (UUID id : listOf(owner).keySet()) {
            // Linear scan. If two entries match ignoring case, whichever the map yields first
            // wins.
            if (nameOf(owner, id).equalsIgnoreCase(name)) return id;
        }
        return null;
    }
}
