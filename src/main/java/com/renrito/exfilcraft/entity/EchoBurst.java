package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.item.EchoArrowItem;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The landing burst shared by echo projectiles: fires once, server-side, and makes non-player living entities
 * around the struck point glow. The radius comes from the weapon that fired the projectile.
 */
public final class EchoBurst {

    /** Save keys, shared by the read and write sites. */
    private static final String KEY_RADIUS = "exfilcraft:echo_radius";
    /**
     * Namespaced keys keep these entries from clashing with the projectile's own save data.
     */
    private static final String KEY_SPENT = "exfilcraft:echo_burst";

    /** How long a revealed target keeps glowing. */
    private static final int GLOW_TICKS = 20 * 15;

    /**
     * Holds the plain radius until a firing weapon sets it.
     */
    private int radius = EchoArrowEntity.RADIUS_PLAIN;
    private boolean spent;

    /** Takes the burst radius from the firing weapon, if there is one. */
    public void rememberWeapon(@Nullable ItemStack weapon) {
        if (weapon != null) this.radius = EchoArrowItem.radiusFor(weapon);
    }

    /** Marks the burst as fired and makes every non-player living entity within the radius glow. */
    public void go(Level level, Vec3 at) {
        // spent is only set on the server; a client-side call returns without marking it.
        if (this.spent || !(level instanceof ServerLevel serverLevel)) return;
        this.spent = true;
        // The area is a cube, not a sphere: radius 4 covers 9×9×9 blocks around the hit point.
        // Glow lasts 300 ticks, 15 seconds.
        AABB box = new AABB(at, at).inflate(this.radius);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
            // Players are never revealed.
            if (target instanceof Player) continue;
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_TICKS, 0));
        }
    }

    public void save(ValueOutput output) {
        output.putInt(KEY_RADIUS, this.radius);
        output.putBoolean(KEY_SPENT, this.spent);
    }

    public void load(ValueInput input) {
        // Missing keys give radius 1 and a burst that has not fired yet.
        this.radius = input.getIntOr(KEY_RADIUS, EchoArrowEntity.RADIUS_PLAIN);
        this.spent = input.getBooleanOr(KEY_SPENT, false);
    }
}
