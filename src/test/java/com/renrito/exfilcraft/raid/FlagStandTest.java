package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Flag stands: a raider planting his own faction's banner on the apex is recorded, and a banner still flying at the end pays him. */
class FlagStandTest {
    private final Host host = Host.shared();
    // The first free spot over the floor; the stand's top block (its apex support) is the grass under it.
    private static final BlockPos APEX = new BlockPos(3600, 64, 3600);

    @AfterEach
    void leaveRaids() {
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setFlagStands(List.of());
        data.clearFlagPlanters();
        data.setFlagRewardOwed(Map.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    // The raider sets the banner down on the apex (one flying there before is taken down first).
    private static void plant(ServerLevel raid, ServerPlayer by, ItemStack banner) {
        raid.removeBlock(APEX, false);
        assertTrue(Placing.place(by, APEX, banner.copy()));
    }

    @Test
    void onlyAnOwnFactionBannerOnTheApexRecordsItsPlanterWhoIsPaidByTierForHoldingIt() {
        ServerPlayer squid = host.login("flagSquid", false);
        ServerPlayer pig = host.login("flagPig", false);
        ModAttachments.get(squid).faction = "squid";
        ModAttachments.get(pig).faction = "pig";
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setFlagStands(List.of(new FlagStand(APEX.getX(), APEX.getY() - 3, APEX.getZ(), true)));
        squid.teleportTo(raid, 3602.5, 60, 3600.5, Set.of(), 0, 0, true);
        pig.teleportTo(raid, 3598.5, 60, 3600.5, Set.of(), 0, 0, true);
        ItemStack squidBanner = FactionBanners.create(Faction.SQUID, 2, raid.registryAccess());
        assertNotNull(squidBanner);

        plant(raid, pig, squidBanner);
        assertTrue(RaidLevels.said(pig, 0).contains("Only your OWN faction's banner counts here."));
        assertTrue(data.flagPlanters().isEmpty());
        plant(raid, squid, squidBanner);
        assertEquals(Map.of(Long.toString(RaidData.bunkerKey(APEX.getX(), APEX.getZ())), squid.getUUID().toString()),
                data.flagPlanters());

        FlagStands.tallyAndAward(raid, data);
        int shares = FlagStands.sharesFor(2);
        assertEquals(shares, data.flagRewardOwed(squid.getUUID().toString()));
        assertEquals(0, data.flagRewardOwed(pig.getUUID().toString()));
        assertTrue(RaidLevels.said(squid, 0).contains("You held 1 flag stand to the end of the raid! Visit the Faction Officer"
                + " at the Outpost to collect your " + shares * FlagStands.BOTTLES_PER_STAND + " Bottles o' Enchanting and "
                + shares * FlagStands.POINTS_PER_STAND + " faction points."), RaidLevels.said(squid, 0));

        raid.setBlock(APEX, Blocks.AIR.defaultBlockState(), 3);
        FlagStands.tallyAndAward(raid, data);
        assertEquals(shares, data.flagRewardOwed(squid.getUUID().toString()),
                "a banner torn down pays nothing more, and the balance from the raid before is still owed");
    }
}
