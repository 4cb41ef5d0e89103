package com.renrito.exfilcraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** A plot resident's needs: she starves when empty, heals when fed, and tires night by night without sleep. */
class ResidentNeedsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static PlotVillagerEntity resident(TestInfo info, int dx) {
        ServerPlayer owner = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel home = owner.level();
        PlayerHomeData data = ModAttachments.get(owner);
        int ox = data.plotOriginX(0);
        int oz = data.plotOriginZ(0);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, ox, oz, data.plotSizeAt(0));
        pv.setPos(ox + dx + 0.5, 80, oz + 0.5);
        home.addFreshEntity(pv);
        pv.tick(); // her first tick rolls her base traits, which may change her health
        return pv;
    }

    @Test
    void anEmptyResidentStarvesEveryFourSecondsButNotBelowOneHeartOnNormal(TestInfo info) {
        PlotVillagerEntity pv = resident(info, 2);
        pv.setHunger(0);
        pv.setHealth(12f);
        for (int i = 0; i < 79; i++) pv.tick();
        assertEquals(12f, pv.getHealth(), 1e-4);
        pv.tick();
        assertEquals(11f, pv.getHealth(), 1e-4);

        pv.setHealth(1f);
        for (int i = 0; i < 160; i++) pv.tick();
        assertEquals(1f, pv.getHealth(), 1e-4, "Normal starvation stops at half a heart");
        assertEquals(3, PlotVillagerEntity.hungerStage(pv.getHunger()));
    }

    @Test
    void aFedResidentHealsOverTime(TestInfo info) {
        PlotVillagerEntity pv = resident(info, 4);
        pv.setHunger(pv.maxHunger());
        pv.setHealth(10f);
        for (int i = 0; i < 80; i++) pv.tick();
        assertTrue(pv.getHealth() > 10f, "health " + pv.getHealth());
        assertEquals(0, PlotVillagerEntity.hungerStage(pv.getHunger()));
    }

    @Test
    void nightsWithoutSleepSlowHerAndSevenStopHerWorking(TestInfo info) {
        PlotVillagerEntity pv = resident(info, 6);
        ServerLevel home = (ServerLevel) pv.level();
        double speed = pv.getAttributeValue(Attributes.MOVEMENT_SPEED);
        long clock = home.getDayTime(); // the overworld's, which the plot shares: handed back at the end
        home.setDayTime(23_990);
        pv.tick();
        home.setDayTime(24_001);
        pv.tick();
        assertEquals(1, pv.getNightsAwake(), "a dawn passed awake");
        home.setDayTime(60_000);
        pv.tick();
        assertEquals(1, pv.getNightsAwake(), "a clock jump never adds a night");

        pv.setNightsAwake(5);
        pv.tick();
        assertEquals(speed * 0.7, pv.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertFalse(pv.tooTiredToWork());
        pv.setNightsAwake(7);
        pv.tick();
        assertEquals(speed * 0.5, pv.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertTrue(pv.tooTiredToWork());
        assertTrue(pv.desperatelyNeedsSleep());
        home.setDayTime(clock);
    }
}
