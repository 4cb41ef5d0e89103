package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.LeaderZombie;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Upgrades a leader zombie's gear once {@link Zombie#finalizeSpawn} has
 * finished equipping it, so the upgrade is applied on top of vanilla's gear.
 * Zombies created by conversion are left alone.
 */
@Mixin(Zombie.class)
public abstract class ZombieLeaderGearMixin {

    /**
     * Injected at RETURN so vanilla's equipping has already run and the upgrade sees the gear
     * vanilla chose.
     */
    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void exfilcraft$upgradeLeaderGear(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnReason, @Nullable SpawnGroupData groupData, CallbackInfoReturnable<SpawnGroupData> cir) {
        // Conversion spawns keep the gear they had before converting.
        if (spawnReason == EntitySpawnReason.CONVERSION) return;
        // The double cast lets the mixin instance be treated as the Zombie it is merged into; a
        // direct cast would not compile.
        Zombie self = (Zombie) (Object) this;
        if (!LeaderZombie.is(self)) return;
        LeaderZombie.upgradeGear(self, level, difficulty);
    }
}
