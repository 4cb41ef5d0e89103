package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A shadow villager: a villager of the End villages, drawn in its own dark skin. It works and
 * trades as a villager does; its children are shadow villagers too.
 */
public class ShadowVillagerEntity extends Villager {

    public ShadowVillagerEntity(EntityType<? extends ShadowVillagerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes();
    }

    /** A plain villager would be born otherwise; the child takes this parent's villager type. */
    @Override
    public @Nullable ShadowVillagerEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        ShadowVillagerEntity child = ModEntities.SHADOW_VILLAGER.get().create(level, EntitySpawnReason.BREEDING);
        if (child == null) return null;
        child.setVillagerData(child.getVillagerData().withType(this.getVillagerData().type()));
        child.finalizeSpawn(level, level.getCurrentDifficultyAt(this.blockPosition()), EntitySpawnReason.BREEDING, null);
        return child;
    }
}
