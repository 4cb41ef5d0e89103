// Stand-in for Minecraft's class TamableAnimal: an animal that can be tamed and owned.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private EntityReference<LivingEntity> owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    // A tame animal keeps its owner and whether it was told to sit.
    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (tame && owner != null) output.putString("Owner", owner.getUUID().toString());
        output.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getString("Owner").ifPresent(id -> {
            tame = true;
            owner = EntityReference.of(java.util.UUID.fromString(id));
        });
        orderedToSit = input.getBooleanOr("Sitting", false);
        inSittingPose = orderedToSit;
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return owner != null && owner.matches(entity);
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return true;
    }
}
