/*
 * Accessor that gives other code the wither's private ServerBossEvent, which drives its boss bar.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the wither's boss-bar event. */
@Mixin(WitherBoss.class)
public interface WitherBossAccessor {
    /**
     * Generated getter for the bossEvent field.
     */
    @Accessor("bossEvent")
    ServerBossEvent getBossEvent();
}
