// Stand-in for Minecraft's class DragonHoldingPatternPhase: the dragon circles the centre above the pillars.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

public class DragonHoldingPatternPhase extends AbstractDragonPhaseInstance {
    // Twelve waypoints on a ring of radius 40 around the centre, 45 to 55 blocks over its ground.
    private static final int WAYPOINTS = 12;
    private static final double RING = 40.0;
    private int waypoint;

    public DragonHoldingPatternPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        if (target != null && !reached(target, 2.0)) return;
        if (target != null) {
            // At each waypoint it now and then turns to land (the likelier the fewer crystals are left) or to strafe
            // a player in range.
            EnderDragonFight fight = dragon.getDragonFight();
            int crystals = fight == null ? 0 : fight.getCrystalsAlive();
            if (dragon.getRandom().nextInt(crystals + 3) == 0) {
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
                return;
            }
            Player player = nearestPlayer(level, 150.0);
            if (player != null && dragon.getRandom().nextInt(3) == 0) {
                dragon.getPhaseManager().setPhase(EnderDragonPhase.STRAFE_PLAYER);
                dragon.getPhaseManager().getPhase(EnderDragonPhase.STRAFE_PLAYER).setTarget(player);
                return;
            }
            waypoint = (waypoint + 1) % WAYPOINTS;
        } else {
            // Joining the ring: the waypoint after the dragon's bearing from the centre.
            double bearing = Math.atan2(dragon.getZ() - dragon.getFightOrigin().getZ(),
                    dragon.getX() - dragon.getFightOrigin().getX());
            waypoint = Math.floorMod((int) Math.floor(bearing / (2.0 * Math.PI) * WAYPOINTS) + 1, WAYPOINTS);
        }
        double angle = 2.0 * Math.PI * waypoint / WAYPOINTS;
        target = overCentre(level, 45.0 + dragon.getRandom().nextInt(11))
                .add(RING * Math.cos(angle), 0.0, RING * Math.sin(angle));
    }

    @Override
    public EnderDragonPhase<DragonHoldingPatternPhase> getPhase() {
        return EnderDragonPhase.HOLDING_PATTERN;
    }
}
