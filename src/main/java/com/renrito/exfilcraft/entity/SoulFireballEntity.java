/*
 * Defines a soul-fire projectile that acts like a small fireball but leaves soul blaze fire on
 * blocks and a tracked soul burn on entities. The shooter constructor places it at the shooter's
 * position and launches it along the given direction. Both hit handlers act only on the server.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SoulFireballEntity extends SmallFireball {

    private static final float IMPACT_DAMAGE = 10.0F;
    private static final float BURN_SECONDS = 8.0F;

    private static final Identifier ICON =
            Identifier.fromNamespaceAndPath("exfilcraft", "soul_fireball");

    public SoulFireballEntity(EntityType<? extends SoulFireballEntity> type, Level level) {
        super(type, level);
        // Appears as a fire charge drawn with this mod's soul_fireball item model.
        this.setItem(icon());
    }

    public SoulFireballEntity(Level level, LivingEntity shooter, Vec3 direction) {
        this(ModEntities.SOUL_FIREBALL.get(), level);
        this.snapTo(shooter.getX(), shooter.getY(), shooter.getZ(), this.getYRot(), this.getXRot());
        this.reapplyPosition();
        // The direction is normalized, so only its heading counts; the speed comes from
        // accelerationPower.
        this.setDeltaMovement(direction.normalize().scale(this.accelerationPower));
        this.needsSync = true;
        this.setOwner(shooter);
        this.setRot(shooter.getYRot(), shooter.getXRot());
    }

    private static ItemStack icon() {
        ItemStack stack = new ItemStack(Items.FIRE_CHARGE);
        stack.set(DataComponents.ITEM_MODEL, ICON);
        return stack;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.SOUL_FIRE_FLAME;
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // The inherited handler may place ordinary fire on the face that was hit, and that block
        // is then swapped for soul blaze fire. If no fire block is there, nothing changes.
        super.onHitBlock(hitResult);
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        BlockPos pos = hitResult.getBlockPos().relative(hitResult.getDirection());
        BlockState lit = serverLevel.getBlockState(pos);
        if (!(lit.getBlock() instanceof BaseFireBlock)) return;
        serverLevel.setBlockAndUpdate(pos, ModBlocks.SOUL_BLAZE_FIRE.get().defaultBlockState());
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // The superclass entity handler is not called, so all ignition and damage come from the
        // lines below.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        Entity victim = hitResult.getEntity();
        Entity owner = this.getOwner();

        // The fire timer is saved so it can be restored if the hit fails. Example: a victim with
        // 40 fire ticks is lit for 8 seconds, the damage is refused, and its timer goes back to
        // 40.
        int fireTicksBefore = victim.getRemainingFireTicks();
        SoulBurn.ignite(victim, BURN_SECONDS);

        DamageSource source = this.damageSources().fireball(this, owner);
        boolean damaged = victim.hurtServer(serverLevel, source, IMPACT_DAMAGE);
        if (!damaged) {
            victim.setRemainingFireTicks(fireTicksBefore);
            // The soul flag is cleared right away. SoulBurn.tick drops the list entry once the
            // victim's fire is out.
            SoulBurn.clear(victim);
        } else {
            // Post-attack enchantment effects run only when damage was actually dealt.
            EnchantmentHelper.doPostAttackEffects(serverLevel, victim, source);
        }
    }
}
