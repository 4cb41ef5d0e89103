// Stand-in for Minecraft's class EnderDragon: the vanilla ender dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        setNoGravity(true); // a flyer holds itself up
    }

    public final EnderDragonPart head;
    private final EnderDragonPart[] subEntities;
    private final EnderDragonPhaseManager phaseManager;
    private EnderDragonFight dragonFight;
    private BlockPos fightOrigin = BlockPos.ZERO;
    // The tick the dragon last took its step, so it takes one a tick.
    private int steppedAt = -1;

    {
        head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        subEntities = new EnderDragonPart[] {head, new EnderDragonPart(this, "neck", 3.0F, 3.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F), new EnderDragonPart(this, "tail1", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail2", 2.0F, 2.0F), new EnderDragonPart(this, "tail3", 2.0F, 2.0F),
                new EnderDragonPart(this, "wing1", 4.0F, 2.0F), new EnderDragonPart(this, "wing2", 4.0F, 2.0F)};
        phaseManager = new EnderDragonPhaseManager(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    // The living tick moves the dragon by its motion; the step is taken here while that tick does not take it.
    @Override
    public void tick() {
        super.tick();
        if (steppedAt != tickCount) aiStep();
    }

    // The dragon flies by its phase, not by goals: the phase takes its step, then the dragon heads straight for the
    // phase's point at its speed, facing where it flies (its yaw points away from its head), and its parts are set
    // around its body.
    @Override
    public void aiStep() {
        steppedAt = tickCount;
        if (level() instanceof ServerLevel level && isAlive()) {
            phaseManager.getCurrentPhase().doServerTick(level);
            DragonPhaseInstance phase = phaseManager.getCurrentPhase();
            Vec3 target = phase.getFlyTargetLocation();
            Vec3 way = target == null ? Vec3.ZERO : target.subtract(position());
            double speed = phase.getFlySpeed();
            setDeltaMovement(way.length() <= speed ? way : way.normalize().scale(speed));
            if (way.horizontalDistanceSqr() > 1.0E-4) setYRot((float) (Mth.atan2(way.x, -way.z) * Mth.RAD_TO_DEG));
        }
        placeParts();
    }

    // The head and neck ahead of the body along its heading, the tail behind, a wing either side.
    private void placeParts() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double ax = Math.sin(yaw), az = -Math.cos(yaw);
        double[][] at = {{6.5, 0.0, 1.5}, {4.5, 0.0, 1.0}, {0.5, 0.0, 0.5}, {-3.5, 0.0, 1.0}, {-5.5, 0.0, 1.0},
                {-7.5, 0.0, 1.0}, {0.0, 4.5, 2.0}, {0.0, -4.5, 2.0}};
        for (int i = 0; i < subEntities.length; i++) {
            double ahead = at[i][0], side = at[i][1];
            subEntities[i].setPos(getX() + ax * ahead - az * side, getY() + at[i][2], getZ() + az * ahead + ax * side);
        }
    }

    // The game's dragon dies slowly: in its dying phase it rises for ten seconds before it is gone.
    @Override
    protected void tickDeath() {
        phaseManager.setPhase(EnderDragonPhase.DYING);
        setPos(getX(), getY() + 0.1, getZ());
        placeParts();
        if (++deathTime >= 200 && !isRemoved() && level() instanceof ServerLevel) remove(RemovalReason.KILLED);
    }

    // The phase it is in is saved with it, so a loaded dragon flies on as it was.
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("DragonPhase", phaseManager.getCurrentPhase().getPhase().getId());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        phaseManager.setPhase(EnderDragonPhase.getById(input.getIntOr("DragonPhase", 0)));
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(EnderDragonFight fight) {
        this.dragonFight = fight;
    }

    public BlockPos getFightOrigin() {
        return fightOrigin;
    }

    public void setFightOrigin(BlockPos origin) {
        this.fightOrigin = origin;
    }
}
