// Stand-in for Minecraft's class PatrollingMonster: a monster that can lead or join a patrol.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PatrollingMonster extends Monster {
    public PatrollingMonster(EntityType<? extends PatrollingMonster> type, Level level) {
        super(type, level);
    }

    private boolean patrolLeader;
    private boolean patrolling;
    private BlockPos patrolTarget;

    public boolean isPatrolLeader() {
        return patrolLeader;
    }

    public void setPatrolLeader(boolean patrolLeader) {
        this.patrolLeader = patrolLeader;
    }

    public boolean canBeLeader() {
        return true;
    }

    public boolean isPatrolling() {
        return patrolling;
    }

    public void setPatrolling(boolean patrolling) {
        this.patrolling = patrolling;
    }

    public BlockPos getPatrolTarget() {
        return patrolTarget;
    }

    public boolean hasPatrolTarget() {
        return patrolTarget != null;
    }

    public void setPatrolTarget(BlockPos target) {
        this.patrolTarget = target;
        this.patrolling = true;
    }

    /**
     * Does nothing here; Minecraft picks a random nearby target and starts patrolling.
     */
    public void findPatrolTarget() {
    }
}
