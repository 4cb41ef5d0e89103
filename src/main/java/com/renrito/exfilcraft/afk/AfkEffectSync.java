package com.renrito.exfilcraft.afk;

import com.renrito.exfilcraft.events.AfkEffectHandler;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Keeps the {@link ModEffects#AFK} effect in step with the AFK flag.
 */
public final class AfkEffectSync {

    private AfkEffectSync() { }

    /**
     * The AFK flag is the source of truth. The effect follows it, never the other way.
     */
    public static void sync(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean afk = ModAttachments.getAfkSettings(p).enabled;
            boolean worn = p.hasEffect(ModEffects.AFK);
            // Acts only when flag and effect disagree, so the effect isn't re-added every tick.
            if (afk == worn) continue;
            if (afk) {
                // Infinite duration, no particles, icon shown.
                p.addEffect(new MobEffectInstance(ModEffects.AFK, -1, 0, false, false, true));
            } else {
                // Removal goes through AfkEffectHandler's allowance.
                AfkEffectHandler
                        .allowRemoval(() -> p.removeEffect(ModEffects.AFK));
            }
        }
    }
}
