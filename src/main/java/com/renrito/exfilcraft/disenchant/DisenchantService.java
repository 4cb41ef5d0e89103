package com.renrito.exfilcraft.disenchant;

import com.renrito.exfilcraft.lobby.LobbyTradeSession;
import com.renrito.exfilcraft.quest.QuestUnlocks;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Opens the disenchant menu at a gated lobby trader once the matching
 * questline flag is set. Server-side.
 */
public final class DisenchantService {

    /**
     * Flag set once the weaponsmith questline completes.
     */
    public static final String UNLOCK_FLAG = "weaponsmith_questline_complete";

    /**
     * Flag set once the armorer questline completes.
     */
    public static final String ARMORER_UNLOCK_FLAG = "armorer_questline_complete";

    /**
     * Quest flag gating the fisherman disenchant.
     */
    public static final String FISHERMAN_UNLOCK_FLAG = "fisherman_questline_complete";

    /**
     * Quest flag gating the fletcher disenchant.
     */
    public static final String FLETCHER_UNLOCK_FLAG = "fletcher_questline_complete";

    private DisenchantService() {
    }

    /**
     * Opens the disenchant menu for {@code target} iff its actor id is one of
     * the gated disenchant crafters, it is a villager, and {@code player}
     * holds that crafter's questline flag.
     *
     * @return {@code true} if the menu was opened,
     *         {@code false} if the normal trade flow should proceed.
     */
    public static boolean tryOpenIfUnlocked(ServerPlayer player, Entity target, String actorId) {
        // The weaponsmith and armorer keep ANY, so they accept any enchanted non-book item.
        DisenchantScope scope = DisenchantScope.ANY;
        String flag;
        if ("market_merchant:weaponsmith".equals(actorId)) {
            flag = UNLOCK_FLAG;
        } else if ("market_merchant:armorer".equals(actorId)) {
            flag = ARMORER_UNLOCK_FLAG;
        } else if ("market_merchant:fisherman".equals(actorId)) {
            flag = FISHERMAN_UNLOCK_FLAG;
            scope = DisenchantScope.ROD;
        } else if ("market_merchant:fletcher".equals(actorId)) {
            flag = FLETCHER_UNLOCK_FLAG;
            scope = DisenchantScope.BOW;
        } else {
            // An unknown actor returns false before any entity or quest check, so normal trading
            // proceeds.
            return false;
        }
        // Even a matching actor id opens nothing unless the target is a villager, since the
        // session needs one.
        if (!(target instanceof Villager v)) {
            return false;
        }

        // Without the questline flag the trader behaves normally and the disenchant menu stays
        // hidden.
        if (!QuestUnlocks.has(player, flag)) {
            return false;
        }

        open(player, v, scope);
        return true;
    }

    /**
     * Opens the menu backed by a trade session for the villager and, if the
     * session has offers, sends them to the client.
     */
    private static void open(ServerPlayer player, Villager v, DisenchantScope scope) {
        // The session is opened before the menu and becomes its merchant, so offers and villager
        // state come from it.
        LobbyTradeSession session = LobbyTradeSession.open(player, v);

        OptionalInt id = player.openMenu(new SimpleMenuProvider(
                (containerId, inv, p) -> new DisenchantMenu(containerId, inv, session, scope),
                v.getDisplayName()
        ));

        // An empty id means the menu did not open, so no offers are sent.
        if (id.isPresent()) {
            MerchantOffers offers = session.getOffers();
            // An empty offer list is never sent; the menu opens without merchant offers.
            if (!offers.isEmpty()) {
                player.sendMerchantOffers(
                        id.getAsInt(),
                        offers,
                        v.getVillagerData().level(),
                        session.getVillagerXp(),
                        session.showProgressBar(),
                        session.canRestock()
                );
            }
        }
    }

}
