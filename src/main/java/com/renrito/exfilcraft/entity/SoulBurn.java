/*
 * Tracks entities burning with soul fire. A boolean data attachment flags each entity, and a
 * static list lets tick find them later. ignite and mark add an entity. tick clears the flag and
 * drops the entry once the entity is removed, is client-side, or has no fire left.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public final class SoulBurn {
    private SoulBurn() {
    }

    /**
     * Holds server-side entities only, compared by identity, so each entity appears at most once.
     */
    private static final List<Entity> MARKED = new ArrayList<>();

    public static void ignite(Entity victim, float seconds) {
        victim.igniteForSeconds(seconds);
        mark(victim);
    }

    public static void mark(Entity victim) {
        if (victim.level().isClientSide()) return;
        victim.setData(ModAttachments.SOUL_BURN.get(), true);
        if (!containsIdentity(victim)) MARKED.add(victim);
    }

    public static void clear(Entity victim) {
        if (victim.hasData(ModAttachments.SOUL_BURN.get())) {
            victim.removeData(ModAttachments.SOUL_BURN.get());
        }
    }

    public static boolean isSoulBurning(Entity entity) {
        // Soul blaze entities count as soul-burning even without the flag.
        if (entity instanceof SoulBlazeEntity) return true;
        return entity.hasData(ModAttachments.SOUL_BURN.get())
                && Boolean.TRUE.equals(entity.getData(ModAttachments.SOUL_BURN.get()));
    }

    public static void tick(MinecraftServer server) {
        if (MARKED.isEmpty()) return;
        // Walks backwards so that removing index i does not shift entries not yet visited.
        for (int i = MARKED.size() - 1; i >= 0; i--) {
            Entity marked = MARKED.get(i);
            if (marked.isRemoved()
                    || marked.level().isClientSide()
                    || marked.getRemainingFireTicks() <= 0) {
                clear(marked);
                MARKED.remove(i);
            }
        }
    }

    /**
     * Forgets every tracked entity without touching their attachments.
     */
    public static void reset() {
        MARKED.clear();
    }

    private static boolean containsIdentity(Entity entity) {
        for (Entity marked : MARKED) {
            if (marked == entity) return true;
        }
        return false;
    }
}
