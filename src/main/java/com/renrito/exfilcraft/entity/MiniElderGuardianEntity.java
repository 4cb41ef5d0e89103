package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEntities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A mini elder guardian: the guardian mini with the elder's body and voice. Deployed by the
 * "mini_guardian" item.
 */
public class MiniElderGuardianEntity extends MiniGuardianEntity {

    public MiniElderGuardianEntity(EntityType<? extends MiniElderGuardianEntity> type, Level level) {
        super(type, level);
    }

    /** The same stats as the catalog minis. */
    public static AttributeSupplier.Builder createAttributes() {
        return MiniGuardianEntity.createAttributes();
    }

    @Override
    protected SoundEvent putAwaySound() {
        return SoundEvents.ELDER_GUARDIAN_AMBIENT;
    }

    /** Spawns a deployed mini bound to {@code owner}; null when the type makes no entity. */
    public static @Nullable MiniElderGuardianEntity spawn(ServerLevel level, double x, double y, double z,
            float yaw, @Nullable UUID owner) {
        return spawnAt(ModEntities.MINI_GUARDIAN.get(), level, x, y, z, yaw, owner);
    }
}
