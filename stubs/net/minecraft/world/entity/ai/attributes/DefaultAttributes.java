// Stand-in for Minecraft's class DefaultAttributes: the attribute suppliers of entity types, by type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaLoaded;

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        loadVanilla();
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        loadVanilla();
        return SUPPLIERS.containsKey(type);
    }

    // Filled by the host's EntityAttributeCreationEvent (event.put(type, supplier)); a later put wins.
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        loadVanilla();
        SUPPLIERS.put(type, supplier);
    }

    // The vanilla types whose defaults the stand-ins know; loaded on first use to keep class init simple.
    private static synchronized void loadVanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        vanilla(EntityTypes.PLAYER, net.minecraft.world.entity.player.Player.createAttributes());
        vanilla(EntityTypes.ZOMBIE, Zombie.createAttributes());
        vanilla(EntityTypes.HUSK, Zombie.createAttributes());
        vanilla(EntityTypes.DROWNED, Zombie.createAttributes());
        vanilla(EntityTypes.ZOMBIE_VILLAGER, Zombie.createAttributes());
        vanilla(EntityTypes.ZOMBIFIED_PIGLIN, Zombie.createAttributes());
        vanilla(EntityTypes.SKELETON, AbstractSkeleton.createAttributes());
        vanilla(EntityTypes.STRAY, AbstractSkeleton.createAttributes());
        vanilla(EntityTypes.BOGGED, AbstractSkeleton.createAttributes());
        vanilla(EntityTypes.WITHER_SKELETON, AbstractSkeleton.createAttributes());
        vanilla(EntityTypes.CREEPER, Creeper.createAttributes());
        vanilla(EntityTypes.SPIDER, Spider.createAttributes());
        vanilla(EntityTypes.CAVE_SPIDER, CaveSpider.createCaveSpider());
        vanilla(EntityTypes.EVOKER, Evoker.createAttributes());
        vanilla(EntityTypes.PILLAGER, Pillager.createAttributes());
        vanilla(EntityTypes.VINDICATOR, Vindicator.createAttributes());
        vanilla(EntityTypes.BLAZE, Blaze.createAttributes());
        vanilla(EntityTypes.SLIME, Monster.createMonsterAttributes());
        vanilla(EntityTypes.IRON_GOLEM, IronGolem.createAttributes());
        vanilla(EntityTypes.WITHER, WitherBoss.createAttributes());
        vanilla(EntityTypes.ENDER_DRAGON, EnderDragon.createAttributes());
        vanilla(EntityTypes.VILLAGER, Villager.createAttributes());
        vanilla(EntityTypes.WANDERING_TRADER, Mob.createMobAttributes());
    }

    private static void vanilla(EntityType<?> type, AttributeSupplier.Builder builder) {
        SUPPLIERS.putIfAbsent(type, builder.build());
    }
}
