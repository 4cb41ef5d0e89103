package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.lobby.LobbyTradeSession;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.trading.MerchantOffers;

/** Opens the enchantment bench for lobby trade actors. */
public final class EnchantBenchService {

    private EnchantBenchService() {
    }

    public static boolean isBench(String actorId) {
        return BenchScope.forActor(actorId) != null;
    }

    /**
     * Opens this actor's bench to the player; false when the actor has no bench scope. The
     * session's offers are sent right after the menu opens.
     */
    public static boolean open(ServerPlayer player, LobbyTradeSession session, String actorId) {
        BenchScope scope = BenchScope.forActor(actorId);
        if (scope == null) return false;
        // The scope is written to the open buffer so the client can build its menu with the same
        // scope.
        OptionalInt id = player.openMenu(
                new SimpleMenuProvider(
                        (containerId, inv, p) -> new EnchantBenchMenu(containerId, inv, session,
                                scope),
                        session.villager().getDisplayName()),
                buf -> buf.writeEnum(scope));
        // Offers are sent only when the menu actually opened, and only when there are any.
        if (id.isPresent()) {
            MerchantOffers offers = session.getOffers();
            if (!offers.isEmpty()) {
                player.sendMerchantOffers(id.getAsInt(), offers,
                        session.villager().getVillagerData().level(), session.getVillagerXp(),
                        session.showProgressBar(), session.canRestock());
            }
        }
        return true;
    }
}
