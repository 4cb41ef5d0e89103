// Stand-in for Minecraft's class SpellcasterIllager: an illager that casts spells.
package net.minecraft.world.entity.monster.illager;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

    // The cast under way counts down each server AI step.
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (spellCastingTickCount > 0) spellCastingTickCount--;
    }

    // While a cast is under way the caster stands still and looks at its target.
    public class SpellcasterCastingSpellGoal extends Goal {
        public SpellcasterCastingSpellGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getSpellCastingTime() > 0;
        }

        @Override
        public void start() {
            super.start();
            getNavigation().stop();
        }

        @Override
        public void stop() {
            super.stop();
            setIsCastingSpell(IllagerSpell.NONE);
        }

        @Override
        public void tick() {
            if (getTarget() != null) getLookControl().setLookAt(getTarget(), getMaxHeadYRot(), getMaxHeadXRot());
        }
    }

    // A spell: used when the caster has a living target, casts nothing else and its interval has passed; it warms
    // up, then casts (performSpellCasting).
    public abstract class SpellcasterUseSpellGoal extends Goal {
        protected int attackWarmupDelay;
        protected int nextAttackTickCount;

        protected SpellcasterUseSpellGoal() {
        }

        protected SpellcasterUseSpellGoal(SpellcasterIllager caster) {
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive() && !isCastingSpell() && tickCount >= nextAttackTickCount;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive() && attackWarmupDelay > 0;
        }

        @Override
        public void start() {
            attackWarmupDelay = adjustedTickDelay(getCastWarmupTime());
            spellCastingTickCount = getCastingTime();
            nextAttackTickCount = tickCount + getCastingInterval();
            SoundEvent prepare = getSpellPrepareSound();
            if (prepare != null) playSound(prepare, 1.0F, 1.0F);
            setIsCastingSpell(getSpell());
        }

        @Override
        public void tick() {
            attackWarmupDelay--;
            if (attackWarmupDelay == 0) {
                performSpellCasting();
                SoundEvent cast = getCastingSoundEvent();
                if (cast != null) playSound(cast, 1.0F, 1.0F);
            }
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
