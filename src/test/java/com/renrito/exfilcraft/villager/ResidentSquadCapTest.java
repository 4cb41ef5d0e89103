/*
 * Checks the refusal text when a player tries to enlist more residents than RESIDENTS_PER_PLAYER
 * allows. Enlisting is toggled by sending ToggleResidentSquadPayload as the owner, and the reply
 * is read from the latest ResidentNoticePayload. The cap is changed between toggles and restored
 * in a finally block.
 */
package com.renrito.exfilcraft.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.ResidentNoticePayload;
import com.renrito.exfilcraft.network.ToggleResidentSquadPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** ToggleResidentSquadPayload past the per-player resident cap: the refusal names the cap. */
class ResidentSquadCapTest {

    /**
     * Spawns an unemployed resident on the owner's first plot, dx blocks east of its origin at y
     * 80, with the owner standing at the origin.
     */
    private static PlotVillagerEntity resident(ServerPlayer owner, int dx) {
        ServerLevel home = Net.host().server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
        PlayerHomeData data = ModAttachments.get(owner);
        owner.teleportTo(home, data.plotOriginX(0) + 0.5, 80, data.plotOriginZ(0) + 0.5, Set.of(), 0, 0, true);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        pv.setPos(data.plotOriginX(0) + dx + 0.5, 80, data.plotOriginZ(0) + 0.5);
        home.addFreshEntity(pv);
        return pv;
    }

    /**
     * Sends the toggle as if it came from the player's client and returns the newest notice
     * message.
     */
    private static String toggle(ServerPlayer p, PlotVillagerEntity pv) {
        Net.send(p, new ToggleResidentSquadPayload(pv.getId()));
        return Net.got(p, ResidentNoticePayload.class).getLast().message();
    }

    @Test
    void theRefusalNamesTheCapOrSaysItIsSwitchedOff() {
        ServerPlayer p = Net.player("residentCap");
        PlotVillagerEntity a = resident(p, 2), b = resident(p, 3), c = resident(p, 4);
        int cap = ExfilCraftConfig.RESIDENTS_PER_PLAYER.get();
        try {
            ExfilCraftConfig.RESIDENTS_PER_PLAYER.set(1);
            toggle(p, a);
            // A cap of 1 spells the number as "one"; B is refused because A already holds the only
            // place.
            assertEquals("You can only take one resident at a time.", toggle(p, b));
            assertFalse(b.isEnlisted());
            ExfilCraftConfig.RESIDENTS_PER_PLAYER.set(2);
            toggle(p, b);
            // A cap of 2 uses the digit and the plural "residents".
            assertEquals("You can only take 2 residents at a time.", toggle(p, c));
            ExfilCraftConfig.RESIDENTS_PER_PLAYER.set(0);
            // With the cap at 0 this toggle takes A out; leaving is not blocked by the cap.
            toggle(p, a);
            assertFalse(a.isEnlisted(), "leaving always works");
            assertEquals("Taking residents into raids is switched off on this server.", toggle(p, a));
            // Lowering the cap does not remove a resident who is already enlisted.
            assertTrue(b.isEnlisted());
        } finally {
            // Restored so later tests see the configured cap.
            ExfilCraftConfig.RESIDENTS_PER_PLAYER.set(cap);
        }
    }
}
