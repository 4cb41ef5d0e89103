package com.renrito.exfilcraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.Level;

/**
 * The Shade — a Nether spirit built on the vex: it drifts through walls, charges its target with
 * both arms reaching out, and answers to no summoner, so it lives until killed. Sturdier and
 * harder-hitting than a vex.
 */
public class ShadeEntity extends Vex {

    private static final double HEALTH = 20.0;
    private static final double ATTACK_DAMAGE = 5.0;

    public ShadeEntity(EntityType<? extends ShadeEntity> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE);
    }
}
