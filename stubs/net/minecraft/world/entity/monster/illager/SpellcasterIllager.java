// Stand-in for Minecraft's class SpellcasterIllager: an illager that casts spells.
package net.minecraft.world.entity.monster.illager;

import java.util.EnumSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends AbstractIllager {
    public SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    protected int spellCastingTickCount;
    private IllagerSpell currentSpell = IllagerSpell.NONE;

    public boolean isCastingSpell() {
        return spellCastingTickCount > 0;
    }

    public void setIsCastingSpell(IllagerSpell spell) {
        this.currentSpell = spell;
    }

    protected IllagerSpell getCurrentSpell() {
        return currentSpell;
    }

    protected int getSpellCastingTime() {
        return spellCastingTickCount;
    }

    protected SoundEvent getCastingSoundEvent() {
        return null;
    }

    public enum IllagerSpell {
        NONE(0, 0.0, 0.0, 0.0),
        SUMMON_VEX(1, 0.7, 0.7, 0.8),
        FANGS(2, 0.4, 0.3, 0.35),
        WOLOLO(3, 0.7, 0.5, 0.2),
        DISAPPEAR(4, 0.3, 0.3, 0.8),
        BLINDNESS(5, 0.1, 0.1, 0.2);

        final int id;
        final double[] spellColor;

        IllagerSpell(int id, double r, double g, double b) {
            this.id = id;
            this.spellColor = new double[] {r, g, b};
        }
    }

    public class SpellcasterCastingSpellGoal extends Goal {
        public SpellcasterCastingSpellGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getSpellCastingTime() > 0;
        }
    }

    public abstract class SpellcasterUseSpellGoal extends Goal {
        protected int attackWarmupDelay;
        protected int nextAttackTickCount;

        protected SpellcasterUseSpellGoal() {
        }

        protected SpellcasterUseSpellGoal(SpellcasterIllager caster) {
        }

        /**
         * Always false here, so the goal never starts; Minecraft checks for a live target, no
         * spell in progress and the attack interval.
         */
        @Override
        public boolean canUse() {
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return attackWarmupDelay > 0;
        }

        /**
         * Empty, like tick below; Minecraft sets the warmup and cast timers here, and tick casts
         * when warmup ends.
         */
        @Override
        public void start() {
        }

        @Override
        public void tick() {
        }

        protected abstract void performSpellCasting();

        protected int getCastWarmupTime() {
            return 20;
        }

        protected abstract int getCastingTime();

        protected abstract int getCastingInterval();

        protected abstract SoundEvent getSpellPrepareSound();

        protected abstract IllagerSpell getSpell();
    }
}
