package com.renrito.exfilcraft.raid;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * An Ender Dragon fight with the vanilla lifecycle disabled: it only remembers its dragon's UUID and counts the
 * living end crystals on demand.
 */
public final class RaidDragonFight extends EnderDragonFight {
    /** Radius around the origin scanned for end crystals. */
    private static final double CRYSTAL_SCAN_RADIUS = 128.0;

    private final UUID dragonId;
    private int aliveCrystals; // count from the last refreshCrystals scan

    public RaidDragonFight(ServerLevel end, UUID dragonId) {
        super(
                false,
                false,
                true,
                Optional.empty(),
                0,
                Optional.of(dragonId),
                Optional.empty(),
                List.of(),
                List.of());
        this.dragonId = dragonId;
        // Counting here makes aliveCrystals valid before any outside refresh.
        refreshCrystals(end);
    }

    /** Recounts the living end crystals within CRYSTAL_SCAN_RADIUS of the origin. */
    public void refreshCrystals(ServerLevel end) {
        int alive = 0;
        // The box is block (0,0,0) grown by 128 on every axis, vertical included. The count only
        // changes when this method runs.
        for (EndCrystal c : end.getEntitiesOfClass(EndCrystal.class, new AABB(BlockPos.ZERO).inflate(CRYSTAL_SCAN_RADIUS))) {
            if (c.isAlive()) {
                alive++;
            }
        }
        aliveCrystals = alive;
    }

    public int aliveCrystals() {
        return aliveCrystals;
    }

    /** The UUID of this fight's dragon. */
    public @Nullable UUID dragonUUID() {
        return dragonId;
    }

    // --- vanilla fight lifecycle disabled ---

    @Override
    public void updateDragon(EnderDragon dragon) {}

    @Override
    public void setDragonKilled(EnderDragon dragon) {}

    @Override
    public boolean hasPreviouslyKilledDragon() {
        return true;
    }

    /**
     * A no-op tick means the fight never advances on its own. Only this class's own methods change
     * its state.
     */
    @Override
    public void tick() {}

    /**
     * Destroyed crystals leave aliveCrystals unchanged until the next refreshCrystals call.
     */
    @Override
    public void onCrystalDestroyed(EndCrystal crystal, DamageSource source) {}

    @Override
    public void tryRespawn() {}

    @Override
    public void resetSpikeCrystals() {}

    @Override
    public void removeAllGateways() {}

    @Override
    public void addPlayer(ServerPlayer player) {}

    @Override
    public void removePlayer(ServerPlayer player) {}
}
