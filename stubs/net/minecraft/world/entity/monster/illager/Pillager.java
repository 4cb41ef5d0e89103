// Stand-in for Minecraft's class Pillager: the vanilla pillager.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    private boolean chargingCrossbow;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.MAX_HEALTH, 24.0).add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.FOLLOW_RANGE, 32.0);
    }

    // As the game spawns it: armed with its default equipment.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        populateDefaultEquipmentSlots(getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
    }

    // A crossbow in the main hand.
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
    }

    public boolean isChargingCrossbow() {
        return chargingCrossbow;
    }

    @Override
    public void setChargingCrossbow(boolean charging) {
        this.chargingCrossbow = charging;
    }

    // One arrow of its crossbow's ammunition at the target, aimed a little high for the drop (no spread).
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        ItemStack crossbow = getItemInHand(ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof CrossbowItem));
        if (!(crossbow.getItem() instanceof CrossbowItem)) return;
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, getProjectile(crossbow), power, crossbow);
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        double dy = target.getY(1.0 / 3.0) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.2;
        arrow.shoot(dx, dy, dz, 1.6F, 0.0F);
        level().addFreshEntity(arrow);
        crossbow.remove(net.minecraft.core.component.DataComponents.CHARGED_PROJECTILES); // the shot spends the charge
        onCrossbowAttackPerformed();
    }
}
