package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/**
 * Answers whether a holder's noise of a kind is silenced: on the client from
 * the local player's own copy, on the server from {@link TraitAttributeHandler}.
 */
public final class NoiseSilence {

    private NoiseSilence() {}

    /** The local player's silenced kinds (empty when none), THIS client's own copy. */
    private static volatile Set<NoiseKind> local = Set.of();

    /** Who the client's own kinds belong to, so a remote player never inherits ours. */
    private static volatile UUID localId;

    /** Replace the LOCAL player's silenced kinds. */
    public static void acceptLocal(UUID id, Set<NoiseKind> kinds) {
        localId = id;
        // Set.copyOf takes a snapshot, so later changes to the caller's set do not show up here.
        local = kinds.isEmpty() ? Set.of() : Set.copyOf(kinds);
    }

    /** Forget the local player's silenced kinds. */
    public static void clearLocal() {
        localId = null;
        local = Set.of();
    }

    /**
     * Whether {@code holder}'s noise of {@code kind} is silenced. On the client only
     * the local player can be silenced, read from this client's own copy; on the
     * server the holder's silenced kinds are looked up by UUID.
     */
    public static boolean silences(Entity holder, NoiseKind kind) {
        if (holder == null) return false;
        if (holder.level().isClientSide()) {
            // The local copy is only the local player's; never paint a remote holder
            // with it.
            Set<NoiseKind> mine = local;
            // A null localId makes equals false, so after clearLocal no holder is silenced on the
            // client.
            return !mine.isEmpty()
                    && holder.getUUID().equals(localId)
                    && mine.contains(kind);
        }
        // The server looks up any holder by UUID, not only players.
        return TraitAttributeHandler.silenced(holder.getUUID()).contains(kind);
    }
}
