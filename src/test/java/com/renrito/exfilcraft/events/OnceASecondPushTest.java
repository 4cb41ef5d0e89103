package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.network.BountyStatePayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.SquadResidentCountPayload;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.squad.ResidentSquad;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** ServerTickHandler's once-a-second pushes: each player's faction bounty state, and squad resident counts on change. */
class OnceASecondPushTest {
    private final Host host = Host.shared();

    private void second() {
        for (int i = 0; i < 20; i++) host.tick();
    }

    @Test
    void everyPlayerLearnsHisFactionsBountyAndTheResetCountdown() {
        ServerPlayer cow = host.login("bountyCow", false), none = host.login("bountyNone", false);
        ModAttachments.get(cow).faction = Faction.COW.id();
        FactionBountyData bounty = FactionBountyData.get(host.server());
        // Each faction posted one: an earlier window's end rerolls them, each only by chance.
        bounty.reroll(RandomSource.create(7), host.server().overworld().getGameTime(), f -> 1.0);
        second();
        FactionCollectible want = bounty.forFaction(Faction.COW);
        BountyStatePayload mine = Net.got(cow, BountyStatePayload.class).getLast();
        assertEquals(bounty.windowId(), mine.windowId());
        assertEquals(want.id(), mine.bountyItemId());
        assertFalse(mine.bountyDescription().isEmpty());
        assertTrue(mine.bountyDescription().indexOf('.') < 0
                || mine.bountyDescription().indexOf('.') == mine.bountyDescription().length() - 1, "one sentence");
        ServerLevel ow = host.server().getLevel(ModDimensions.raidLevelKey("overworld"));
        int remain = RaidMapRegistry.get("overworld").orElseThrow().durationTicks() - RaidData.get(ow).elapsedTicks();
        // pushed up to a second (and the tick's own step) ago: the clock may have run on since
        assertTrue(mine.secondsUntilReset() >= Math.max(0, remain / 20)
                && mine.secondsUntilReset() <= Math.max(0, (remain + 40) / 20), mine.secondsUntilReset() + " vs " + remain);
        BountyStatePayload theirs = Net.got(none, BountyStatePayload.class).getLast();
        assertEquals("", theirs.bountyItemId());
        assertEquals("", theirs.bountyDescription());
        ModAttachments.get(cow).faction = "";
    }

    @Test
    void residentCountsArePushedOnlyWhenTheyChange() {
        ServerPlayer p = host.login("resCountPush", false);
        second();
        assertEquals(new SquadResidentCountPayload(0, 0), Net.got(p, SquadResidentCountPayload.class).getLast());
        int sent = Net.got(p, SquadResidentCountPayload.class).size();
        second();
        assertEquals(sent, Net.got(p, SquadResidentCountPayload.class).size(), "unchanged: nothing sent");
        ServerLevel home = host.server().getLevel(ModDimensions.homeLevelKey(p.getUUID()));
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        assertTrue(ResidentSquad.enlist(p, pv));
        second();
        assertEquals(new SquadResidentCountPayload(1, 1), Net.got(p, SquadResidentCountPayload.class).getLast());
        assertEquals(sent + 1, Net.got(p, SquadResidentCountPayload.class).size());
    }
}
