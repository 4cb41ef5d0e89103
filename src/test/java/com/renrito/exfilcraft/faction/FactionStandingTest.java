/*
 * Tests raid contribution and the lobby banners that follow the leading faction. award(p, minutes)
 * adds that many points to the player's faction, credits the player as donor and sends a message;
 * a player with no faction gets none of this. The banner test places a white banner on the lobby
 * site and calls onLobbyBuilt. It then pushes TURTLE into a clear lead and ties WOLF with it,
 * calling update after each step so the banner follows FactionLeader.current.
 */
package com.renrito.exfilcraft.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import org.junit.jupiter.api.Test;

/** Raid-time contribution and the Outpost banners that wear the leading faction's colours. */
class FactionStandingTest {
    private static final MinecraftServer SERVER = Net.host().server();

    @Test
    void raidMinutesScoreAPointEachForTheRaidersFactionOnly() {
        ServerPlayer p = Net.player("factionRaidTime");
        ModAttachments.get(p).faction = "sheep";
        long score = FactionScoreData.get(SERVER).scoreOf(Faction.SHEEP);
        // Zero minutes add no points.
        FactionRaidContribution.award(p, 0);
        assertEquals(score, FactionScoreData.get(SERVER).scoreOf(Faction.SHEEP));
        FactionRaidContribution.award(p, 7);
        assertEquals(score + 7, FactionScoreData.get(SERVER).scoreOf(Faction.SHEEP));
        assertEquals(7, FactionDonationData.get(SERVER).totalFor(p.getUUID()));
        // Only the most recent message the player received is compared.
        assertEquals("Contributed 7 points to " + Faction.SHEEP.displayName() + " for your raid.",
                p.getReceivedMessages().getLast().getString());

        ServerPlayer loner = Net.player("factionRaidLoner");
        FactionRaidContribution.award(loner, 5);
        // No faction is set on loner, so neither the score nor a donor record changes and no
        // message is sent.
        assertEquals(0, FactionDonationData.get(SERVER).totalFor(loner.getUUID()));
        assertFalse(Net.said(loner).contains("Contributed"));
    }

    @Test
    void outpostBannersTakeTheLeadersColourAndTurnWhiteOnATie() {
        ServerLevel lobby = Net.lobby();
        BlockPos pos = new BlockPos(LobbyManager.siteX() + 3, LobbyManager.platformY() + 2, LobbyManager.siteZ() + 3);
        // Flag 2 on setBlock sends the change to clients without neighbour updates.
        lobby.setBlock(pos, Blocks.BANNER.pick(net.minecraft.world.item.DyeColor.WHITE).defaultBlockState(), 2);
        // onLobbyBuilt runs after the banner is placed, as it would for a freshly built lobby.
        FactionLeaderBanners.onLobbyBuilt(lobby);

        FactionScoreData scores = FactionScoreData.get(SERVER);
        long top = 0;
        for (Faction f : Faction.values()) top = Math.max(top, scores.scoreOf(f));
        // Adds the gap to the current top score plus 1000, so TURTLE leads by at least 1000
        // whatever earlier tests scored. With a top of 300 and TURTLE at 100, it adds 1200 and
        // reaches 1300.
        FactionPoints.add(SERVER, Faction.TURTLE, top - scores.scoreOf(Faction.TURTLE) + 1000, null);
        assertEquals(Faction.TURTLE, FactionLeader.current(SERVER));
        FactionLeaderBanners.update(SERVER);
        // The banner block takes the leader's base colour: a lime base colour would give
        // minecraft:lime_banner.
        assertEquals("minecraft:" + Faction.TURTLE.baseColor().getName() + "_banner",
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(lobby.getBlockState(pos).getBlock()).toString());
        BannerBlockEntity be = (BannerBlockEntity) lobby.getBlockEntity(pos);
        // The placed banner's layers must equal those on TURTLE's faction banner item.
        assertEquals(FactionBanners.create(Faction.TURTLE, SERVER.registryAccess()).get(DataComponents.BANNER_PATTERNS),
                be.getPatterns());

        // WOLF gets exactly the difference, so it shares the top score with TURTLE.
        FactionPoints.add(SERVER, Faction.WOLF, scores.scoreOf(Faction.TURTLE) - scores.scoreOf(Faction.WOLF), null);
        assertEquals(null, FactionLeader.current(SERVER), "a tie at the top has no leader");
        FactionLeaderBanners.update(SERVER);
        // With no leader, the banner returns to plain white with no pattern layers.
        assertTrue(lobby.getBlockState(pos).is(Blocks.BANNER.pick(net.minecraft.world.item.DyeColor.WHITE)));
        assertTrue(((BannerBlockEntity) lobby.getBlockEntity(pos)).getPatterns().layers().isEmpty());
    }
}
