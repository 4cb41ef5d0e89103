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
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A mini baby dragon: a hovering companion, deployed from its item or hatched from a dragon egg
 * on a lit soul campfire.
 */
public class MiniBabyDragonEntity extends AbstractMiniEntity {

    /** Height above the owner's feet it follows at. */
    private static final double HOVER = 1.2;

    public MiniBabyDragonEntity(EntityType<? extends MiniBabyDragonEntity> type, Level level) {
        super(type, level);
        // Set here, as the move control only exists once the super constructor has run.
        becomeFlyer();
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
    protected PathNavigation createNavigation(Level level) {
        return flyingNavigation(this, level);
    }

    @Override
    protected ItemStack toItemStack() {
        return new ItemStack(ModItems.MINI_BABY_DRAGON.get());
    }

    @Override
    protected SoundEvent putAwaySound() {
        return SoundEvents.ENDER_DRAGON_FLAP;
    }

    @Override
    protected float putAwayPitch() {
        return 1.9F;
    }

    /** Spawns a deployed mini bound to {@code owner}; null when the type makes no entity. */
    public static @Nullable MiniBabyDragonEntity spawn(ServerLevel level, double x, double y, double z,
            float yaw, @Nullable UUID owner) {
        return spawnAt(ModEntities.MINI_BABY_DRAGON.get(), level, x, y, z, yaw, owner);
    }
}
