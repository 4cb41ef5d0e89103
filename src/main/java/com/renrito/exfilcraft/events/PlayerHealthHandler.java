package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies a remembered health value to a player on their next server tick.
 *
 * <p>Saved and cloned readings are restored capped at the player's max
 * health; a respawn grants full max health. Health is only ever raised, never
 * lowered. Pending entries are dropped on logout.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlayerHealthHandler {

    private PlayerHealthHandler() {}

    /** Pending health to apply; {@code fullHeal} means "heal to max" and ignores {@code health}. */
    private record Owed(float health, boolean fullHeal) {}

    /**
     * Keyed by player UUID, one pending entry per player; the latest remember call overwrites any
     * earlier one.
     */
    private static final Map<UUID, Owed> OWED = new HashMap<>();

    /** Remembers a saved health reading to apply on the next tick; non-positive values are ignored. */
    public static void rememberSavedHealth(UUID player, float health) {
        if (health > 0f) OWED.put(player, new Owed(health, false));
    }

    /** Remembers that the player respawned and should be healed to max on the next tick. */
    public static void rememberRespawn(UUID player) {
        OWED.put(player, new Owed(0f, true));
    }

    /** Remembers the health of a cloned player to apply on the next tick; non-positive values are ignored. */
    public static void rememberClonedHealth(UUID player, float health) {
        if (health > 0f) OWED.put(player, new Owed(health, false));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This runs on every player's tick, and the map is usually empty.
        if (OWED.isEmpty()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removed before the alive check, so the entry is spent on the first server tick even if
        // the player is dead then.
        Owed owed = OWED.remove(player.getUUID());
        if (owed == null || !player.isAlive()) return;
        float max = player.getMaxHealth();
        // Cap at max: max health may now be lower than the remembered reading.
        float target = owed.fullHeal() ? max : Math.min(owed.health(), max);
        // Example: a remembered 18 with max now 14 gives 14. At current health 16 nothing changes,
        // because health is only raised.
        if (target > player.getHealth()) {
            player.setHealth(target);
            ExfilCraft.LOGGER.debug(
                    "health-restore: {} -> {}/{} for {}",
                    owed.fullHeal() ? "respawn" : "reload", target, max, player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keeps an entry from one session from applying on the next login.
        OWED.remove(event.getEntity().getUUID());
    }
}
