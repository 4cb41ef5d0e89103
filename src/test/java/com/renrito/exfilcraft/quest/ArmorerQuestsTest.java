package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.raid.PrisonerRescue;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.RescuePrisoner;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The armorer's quest on a raid event: a freed captive escorted out. */
class ArmorerQuestsTest {
    private static final String ARMORER = "market_merchant:armorer";
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setVillageSites(List.of());
        data.setVillageRaidFired(false);
        data.setRescuePrisoners(List.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void aCaptiveFreedAndBroughtOutAtExtractionDoesTheEscortQuest() {
        ServerPlayer p = host.login("captiveEscort", false);
        Givers.take(p, ARMORER, "armorer_escort_villager");
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setRescuePrisoners(List.of(new RescuePrisoner(1600, 70, 1600, PrisonerRescue.TYPE_ESCORT, false)));
        PrisonerRescue.rebuild(raid, data);
        // This captive, not a merchant another warmup's missing-merchant roll caged elsewhere in the map.
        Villager scout = raid.getEntities(EntityTypeTest.forClass(Villager.class),
                v -> PrisonerRescue.isPrisoner(v) && v.distanceToSqr(1600, 70, 1600) < 64).getFirst();
        p.teleportTo(raid, 1602.5, 70, 1600.5, Set.of(), 0, 0, true);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, scout));
        ExtractionManager.extractNow(p);
        assertTrue(done(p, "armorer_escort_villager"));
    }
}
