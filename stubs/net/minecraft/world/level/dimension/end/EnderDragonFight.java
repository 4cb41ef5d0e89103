// Stand-in for Minecraft's class EnderDragonFight: the state of an End dragon fight (nothing runs by itself).
package net.minecraft.world.level.dimension.end;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import org.jspecify.annotations.Nullable;

public class EnderDragonFight {
    private final boolean needsStateScanning;
    private boolean dragonKilled;
    private boolean previouslyKilled;
    private Optional<BlockPos> exitPortalLocation;
    private int respawnTime;
    private @Nullable UUID dragonUUID;
    private Optional<BlockPos> portalLocation;
    private final List<Integer> gateways;
    private final List<UUID> players;

    public EnderDragonFight(boolean needsStateScanning, boolean dragonKilled, boolean previouslyKilled,
            Optional<BlockPos> exitPortalLocation, int respawnTime, Optional<UUID> dragonUUID,
            Optional<BlockPos> portalLocation, List<Integer> gateways, List<UUID> players) {
        this.needsStateScanning = needsStateScanning;
        this.dragonKilled = dragonKilled;
        this.previouslyKilled = previouslyKilled;
        this.exitPortalLocation = exitPortalLocation;
        this.respawnTime = respawnTime;
        this.dragonUUID = dragonUUID.orElse(null);
        this.portalLocation = portalLocation;
        this.gateways = List.copyOf(gateways);
        this.players = List.copyOf(players);
    }

    public @Nullable UUID dragonUUID() {
        return dragonUUID;
    }

    public void updateDragon(EnderDragon dragon) {
        this.dragonUUID = dragon.getUUID();
    }

    /**
     * The dragon argument is ignored here; the game also checks the dragon's UUID, opens the exit
     * portal and adds a gateway.
     */
    public void setDragonKilled(EnderDragon dragon) {
        this.dragonKilled = true;
        this.previouslyKilled = true;
    }

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }

    public boolean isDragonKilled() {
        return dragonKilled;
    }

    /**
     * Empty here, whereas the game's tick advances the fight; the callbacks below are likewise
     * empty.
     */
    public void tick() {
    }

    public void onCrystalDestroyed(EndCrystal crystal, DamageSource source) {
    }

    public void tryRespawn() {
    }

    public void resetSpikeCrystals() {
    }

    public void removeAllGateways() {
    }

    public void addPlayer(ServerPlayer player) {
    }

    public void removePlayer(ServerPlayer player) {
    }

    /**
     * Fixed at 0 here; the game counts the End crystals still alive.
     */
    public int getCrystalsAlive() {
        return 0;
    }

    public @Nullable BlockPos getPortalLocation() {
        return portalLocation.orElse(null);
    }
}
