/*
 * Checks that the AFK and Wanted effects can only be removed inside the
 * AfkEffectHandler.allowRemoval and WantedEffectHandler.allowRemoval windows, while ordinary
 * effects such as Speed come off as usual.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEffects;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** The AFK and Wanted effects follow their flags and cannot be milked or cleared off by other means. */
class EffectLockTest {
    private final Host host = Host.shared();

    /**
     * Adds a 100-tick instance, then reports true only when removeEffect returns false and the
     * effect is still present.
     */
    private boolean removalRefused(ServerPlayer p, Holder<MobEffect> effect) {
        p.addEffect(new MobEffectInstance(effect, 100));
        return !p.removeEffect(effect) && p.hasEffect(effect);
    }

    @Test
    void afkAndWantedEffectsCannotBeRemovedFromOutside() {
        ServerPlayer p = host.login("effectLocked", false);
        assertTrue(removalRefused(p, ModEffects.AFK));
        assertTrue(removalRefused(p, ModEffects.WANTED));
        assertFalse(removalRefused(p, MobEffects.SPEED));
        boolean[] inside = new boolean[1];
        // A one-element array lets the lambda pass its result out. Inside the window removal
        // succeeds, and after it returns the lock applies again.
        AfkEffectHandler.allowRemoval(() -> inside[0] = removalRefused(p, ModEffects.AFK));
        assertFalse(inside[0], "the sync itself may take it off");
        WantedEffectHandler.allowRemoval(() -> inside[0] = removalRefused(p, ModEffects.WANTED));
        assertFalse(inside[0]);
        assertTrue(removalRefused(p, ModEffects.AFK), "the exemption ends with the removal");
    }
}
