package com.renrito.exfilcraft.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The fisherman's cast line: a prop that cannot be hurt, is never saved and goes away once its time is up. */
class CastBobberTest {
    @Test
    void aCastLineStaysUntilItsTimeAndCannotBeHurt() {
        ServerLevel level = Host.shared().server().overworld();
        CastBobberEntity bobber = new CastBobberEntity(ModEntities.CAST_BOBBER.get(), level);
        bobber.snapTo(10900.5, 63, 10900.5, 0, 0);
        level.addFreshEntity(bobber);
        bobber.keep(level.getGameTime() + 40);
        bobber.tick();
        assertFalse(bobber.isRemoved());
        assertFalse(bobber.hurtServer(level, level.damageSources().generic(), 5f));
        assertFalse(bobber.shouldBeSaved());
        bobber.keep(level.getGameTime() - 1);
        bobber.tick();
        assertTrue(bobber.isRemoved());
    }
}
