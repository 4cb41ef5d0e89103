package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A mini wither: a companion that walks at its owner's side.
 */
public class MiniWitherEntity extends AbstractMiniEntity {

    /** Follows at the owner's feet height: it walks. */
    private static final double HOVER = 0.0;

    public MiniWitherEntity(EntityType<? extends MiniWitherEntity> type, Level level) {
        super(type, level);
    }

    /** The same stats as the catalog minis. */
    public static AttributeSupplier.Builder createAttributes() {
        return MiniMobEntity.createAttributes();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so floating in water overrides following.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MiniFollowGoal(this, 1.3, 6.0f, 3.0f, 20.0f, HOVER));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected ItemStack toItemStack() {
        return new ItemStack(ModItems.MINI_WITHER.get());
    }

    @Override
    protected SoundEvent putAwaySound() {
        return SoundEvents.WITHER_AMBIENT;
    }

    @Override
    protected float putAwayPitch() {
        return 1.6F;
    }

    /** Spawns a deployed mini bound to {@code owner}; null when the type makes no entity. */
    public static @Nullable MiniWitherEntity spawn(ServerLevel level, double x, double y, double z,
            float yaw, @Nullable UUID owner) {
        return spawnAt(ModEntities.MINI_WITHER.get(), level, x, y, z, yaw, owner);
    }
}
