package com.renrito.exfilcraft;

import com.renrito.exfilcraft.example.Host;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Whether a player has earned one of the mod's advancements. */
public final class Earned {
    private Earned() {
    }

    /** {@code path} is the advancement's path in the exfilcraft namespace, e.g. Achievements.SQUAD_UP. */
    public static boolean has(ServerPlayer player, String path) {
        AdvancementHolder h = Host.shared().server().getAdvancements().get(Identifier.fromNamespaceAndPath("exfilcraft", path));
        return player.getAdvancements().getOrStartProgress(h).isDone();
    }
}
