// Stand-in for Minecraft's class Raider: a patrolling monster that takes part in raids.
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.level.Level;

/**
 * applyRaidBuffs does nothing and HoldGroundAttackGoal never starts here, unlike Minecraft, where
 * buffs hand out wave gear and the goal can run.
 */
public abstract class Raider extends PatrollingMonster {
    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    private Raid currentRaid;
    private int wave;
    private boolean canJoinRaid;
    private boolean celebrating;

    public void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain) {
    }

    public SoundEvent getCelebrateSound() {
        return null;
    }

    public boolean canJoinRaid() {
        return canJoinRaid;
    }

    public void setCanJoinRaid(boolean canJoinRaid) {
        this.canJoinRaid = canJoinRaid;
    }

    public Raid getCurrentRaid() {
        return currentRaid;
    }

    public void setCurrentRaid(Raid raid) {
        this.currentRaid = raid;
    }

    public boolean hasActiveRaid() {
        return currentRaid != null && currentRaid.isActive();
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    public boolean isCelebrating() {
        return celebrating;
    }

    public void setCelebrating(boolean celebrating) {
        this.celebrating = celebrating;
    }

    public class HoldGroundAttackGoal extends Goal {
        public HoldGroundAttackGoal(AbstractIllager mob, float hostileRadius) {
        }

        @Override
        public boolean canUse() {
            return false;
        }
    }
}
