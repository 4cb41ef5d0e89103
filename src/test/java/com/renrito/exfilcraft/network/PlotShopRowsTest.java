/*
 * Checks the plot rows in the shop data the server sends back for RequestPlotShopDataPayload. Rows
 * are found by action number and argument, then their cost, enabled, disabled, affordable, reason
 * and description fields are checked. One test compares the same player at home and in the lobby.
 * The other spawns a resident to open the residents folder and produce one action-64 row.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.villager.ResidentRow;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** SPH.sendShopData's plot rows: expansion tiers, plot travel, and the residents folder with one row each. */
class PlotShopRowsTest {

    /**
     * Sends the request and reads the offers from the newest PlotShopDataPayload received.
     */
    private static List<PlotShopDataPayload.Offer> rows(ServerPlayer p) {
        Net.send(p, new RequestPlotShopDataPayload());
        return Net.got(p, PlotShopDataPayload.class).getLast().offers();
    }

    /**
     * Returns the first offer with this action and argument. orElseThrow fails the test when no
     * such row is sent.
     */
    private static PlotShopDataPayload.Offer row(List<PlotShopDataPayload.Offer> rows, int action, String arg) {
        return rows.stream().filter(o -> o.action() == action && o.arg().equals(arg)).findFirst().orElseThrow();
    }

    @Test
    void atHomeTheOwnerMayExpandAndTheCurrentPlotIsMarkedAndFromTheOutpostItIsTheWayBack() {
        ServerPlayer p = Net.player("shopRowsHome");
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        int cost = ExfilCraftConfig.EXPANSION_TIER1_COST.get();
        // Exactly the tier 1 price, so tier 1 is affordable and enabled while tier 4 is not
        // affordable.
        p.giveExperienceLevels(cost);
        List<PlotShopDataPayload.Offer> rows = rows(p);
        PlotShopDataPayload.Offer tier1 = row(rows, 1, "");
        assertEquals(cost, tier1.costLevels());
        assertTrue(tier1.enabled() && !tier1.disabled());
        assertFalse(row(rows, 4, "").affordable(), "tier 4 costs more");
        // Row 19 with argument 0 travels to plot 0. The player is already standing there, so the
        // row is disabled with the "You're here" reason.
        PlotShopDataPayload.Offer here = row(rows, 19, "0");
        assertTrue(here.disabled());
        assertEquals("You're here", here.reason());

        // From the lobby, the same travel row becomes the way back and is enabled, while expansion
        // is refused with the squad-leader reason.
        p.teleportTo(Net.lobby(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        rows = rows(p);
        assertEquals("Return to the plot you left.", row(rows, 19, "0").description());
        assertFalse(row(rows, 19, "0").disabled());
        assertEquals("Squad leader only", row(rows, 1, "").reason(), "no plot to expand from the Outpost");
    }

    @Test
    void theResidentsFolderOpensOnlyWhenSomeoneLivesHereWithOneRowEach() {
        ServerPlayer p = Net.player("shopRowsResidents");
        // Action 63 with plot/residents is the folder row. With no resident on the plot it is
        // disabled.
        assertTrue(row(rows(p), 63, "plot/residents").disabled(), "nobody lives here yet");
        ServerLevel home = (ServerLevel) p.level();
        PlayerHomeData data = ModAttachments.get(p);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        // Configures the villager for plot 0 and spawns it 2 blocks from the player, so the next
        // rows call finds it.
        PlotResidents.configureResident(pv, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        pv.setPos(p.getX() + 2, p.getY(), p.getZ());
        home.addFreshEntity(pv);
        List<PlotShopDataPayload.Offer> rows = rows(p);
        assertFalse(row(rows, 63, "plot/residents").disabled());
        // Action 64 rows are the per-resident rows. The single one's argument parses back through
        // ResidentRow to the villager's UUID.
        List<PlotShopDataPayload.Offer> residents = rows.stream().filter(o -> o.action() == 64).toList();
        assertEquals(1, residents.size());
        assertEquals(pv.getStringUUID(), ResidentRow.parse(residents.get(0).arg()).uuid());
    }
}
