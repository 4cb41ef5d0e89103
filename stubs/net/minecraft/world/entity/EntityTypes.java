// Stand-in for Minecraft's class EntityTypes: the vanilla entity types the mod names, registered as minecraft:<id>.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class EntityTypes {
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.<net.minecraft.world.entity.decoration.ArmorStand>of(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<net.minecraft.world.entity.monster.Blaze> BLAZE = register("blaze",
            EntityType.Builder.<net.minecraft.world.entity.monster.Blaze>of(net.minecraft.world.entity.monster.Blaze::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> BOGGED = register("bogged",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.Skeleton>of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> BREEZE = register("breeze",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(0.6F, 1.77F));
    public static final EntityType<net.minecraft.world.entity.monster.spider.CaveSpider> CAVE_SPIDER = register("cave_spider",
            EntityType.Builder.<net.minecraft.world.entity.monster.spider.CaveSpider>of(net.minecraft.world.entity.monster.spider.CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.animal.chicken.Chicken> CHICKEN = register("chicken",
            EntityType.Builder.<net.minecraft.world.entity.animal.chicken.Chicken>of(net.minecraft.world.entity.animal.chicken.Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.cow.Cow> COW = register("cow",
            EntityType.Builder.<net.minecraft.world.entity.animal.cow.Cow>of(net.minecraft.world.entity.animal.cow.Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.monster.creaking.Creaking> CREAKING = register("creaking",
            EntityType.Builder.<net.minecraft.world.entity.monster.creaking.Creaking>of(net.minecraft.world.entity.monster.creaking.Creaking::new, MobCategory.MONSTER).sized(0.9F, 2.7F));
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper",
            EntityType.Builder.<net.minecraft.world.entity.monster.Creeper>of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> DONKEY = register("donkey",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(1.3964844F, 1.5F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> DROWNED = register("drowned",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.Zombie>of(net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = register("enderman",
            EntityType.Builder.<net.minecraft.world.entity.monster.EnderMan>of(net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F));
    public static final EntityType<net.minecraft.world.entity.monster.Endermite> ENDERMITE = register("endermite",
            EntityType.Builder.<net.minecraft.world.entity.monster.Endermite>of(net.minecraft.world.entity.monster.Endermite::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = register("ender_dragon",
            EntityType.Builder.<net.minecraft.world.entity.boss.enderdragon.EnderDragon>of(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F));
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EndCrystal> END_CRYSTAL = register("end_crystal",
            EntityType.Builder.<net.minecraft.world.entity.boss.enderdragon.EndCrystal>of(net.minecraft.world.entity.boss.enderdragon.EndCrystal::new, MobCategory.MISC).sized(2.0F, 2.0F));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Evoker> EVOKER = register("evoker",
            EntityType.Builder.<net.minecraft.world.entity.monster.illager.Evoker>of(net.minecraft.world.entity.monster.illager.Evoker::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> FROG = register("frog",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = register("ghast",
            EntityType.Builder.<net.minecraft.world.entity.monster.Ghast>of(net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER).sized(4.0F, 4.0F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> GOAT = register("goat",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<net.minecraft.world.entity.monster.Guardian> GUARDIAN = register("guardian",
            EntityType.Builder.<net.minecraft.world.entity.monster.Guardian>of(net.minecraft.world.entity.monster.Guardian::new, MobCategory.MONSTER).sized(0.85F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.monster.hoglin.Hoglin> HOGLIN = register("hoglin",
            EntityType.Builder.<net.minecraft.world.entity.monster.hoglin.Hoglin>of(net.minecraft.world.entity.monster.hoglin.Hoglin::new, MobCategory.MONSTER).sized(1.3964844F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> HORSE = register("horse",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> HUSK = register("husk",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.Zombie>of(net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Illusioner> ILLUSIONER = register("illusioner",
            EntityType.Builder.<net.minecraft.world.entity.monster.illager.Illusioner>of(net.minecraft.world.entity.monster.illager.Illusioner::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.animal.golem.IronGolem> IRON_GOLEM = register("iron_golem",
            EntityType.Builder.<net.minecraft.world.entity.animal.golem.IronGolem>of(net.minecraft.world.entity.animal.golem.IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> MAGMA_CUBE = register("magma_cube",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<net.minecraft.world.entity.vehicle.boat.Boat> OAK_BOAT = register("oak_boat",
            EntityType.Builder.<net.minecraft.world.entity.vehicle.boat.Boat>of((t, l) -> new net.minecraft.world.entity.vehicle.boat.Boat(t, l, () -> net.minecraft.world.item.Items.OAK_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> OCELOT = register("ocelot",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> PARROT = register("parrot",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.5F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> PARCHED = register("parched",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.Skeleton>of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.Phantom> PHANTOM = register("phantom",
            EntityType.Builder.<net.minecraft.world.entity.monster.Phantom>of(net.minecraft.world.entity.monster.Phantom::new, MobCategory.MONSTER).sized(0.9F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> PIG = register("pig",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.monster.piglin.AbstractPiglin> PIGLIN = register("piglin",
            EntityType.Builder.<net.minecraft.world.entity.monster.piglin.AbstractPiglin>of(net.minecraft.world.entity.monster.piglin.AbstractPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.piglin.AbstractPiglin> PIGLIN_BRUTE = register("piglin_brute",
            EntityType.Builder.<net.minecraft.world.entity.monster.piglin.AbstractPiglin>of(net.minecraft.world.entity.monster.piglin.AbstractPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Pillager> PILLAGER = register("pillager",
            EntityType.Builder.<net.minecraft.world.entity.monster.illager.Pillager>of(net.minecraft.world.entity.monster.illager.Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            EntityType.Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> RABBIT = register("rabbit",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.49F, 0.6F));
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> RAVAGER = register("ravager",
            EntityType.Builder.<net.minecraft.world.entity.monster.Ravager>of(net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));
    public static final EntityType<net.minecraft.world.entity.animal.sheep.Sheep> SHEEP = register("sheep",
            EntityType.Builder.<net.minecraft.world.entity.animal.sheep.Sheep>of(net.minecraft.world.entity.animal.sheep.Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> SHULKER = register("shulker",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(1.0F, 1.0F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> SILVERFISH = register("silverfish",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = register("skeleton",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.Skeleton>of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.animal.equine.SkeletonHorse> SKELETON_HORSE = register("skeleton_horse",
            EntityType.Builder.<net.minecraft.world.entity.animal.equine.SkeletonHorse>of(net.minecraft.world.entity.animal.equine.SkeletonHorse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.monster.Slime> SLIME = register("slime",
            EntityType.Builder.<net.minecraft.world.entity.monster.Slime>of(net.minecraft.world.entity.monster.Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> SPIDER = register("spider",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> STRAY = register("stray",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.Skeleton>of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> SULFUR_CUBE = register("sulfur_cube",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<net.minecraft.world.entity.animal.equine.TraderLlama> TRADER_LLAMA = register("trader_llama",
            EntityType.Builder.<net.minecraft.world.entity.animal.equine.TraderLlama>of(net.minecraft.world.entity.animal.equine.TraderLlama::new, MobCategory.CREATURE).sized(0.9F, 1.87F));
    public static final EntityType<net.minecraft.world.entity.monster.Vex> VEX = register("vex",
            EntityType.Builder.<net.minecraft.world.entity.monster.Vex>of(net.minecraft.world.entity.monster.Vex::new, MobCategory.MONSTER).sized(0.4F, 0.8F));
    public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = register("villager",
            EntityType.Builder.<net.minecraft.world.entity.npc.villager.Villager>of(net.minecraft.world.entity.npc.villager.Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Vindicator> VINDICATOR = register("vindicator",
            EntityType.Builder.<net.minecraft.world.entity.monster.illager.Vindicator>of(net.minecraft.world.entity.monster.illager.Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader> WANDERING_TRADER = register("wandering_trader",
            EntityType.Builder.<net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader>of(net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader::new, MobCategory.CREATURE).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = register("witch",
            EntityType.Builder.<net.minecraft.world.entity.monster.Witch>of(net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.animal.wolf.Wolf> WOLF = register("wolf",
            EntityType.Builder.<net.minecraft.world.entity.animal.wolf.Wolf>of(net.minecraft.world.entity.animal.wolf.Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither",
            EntityType.Builder.<net.minecraft.world.entity.boss.wither.WitherBoss>of(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.WitherSkeleton>of(net.minecraft.world.entity.monster.skeleton.WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> ZOGLIN = register("zoglin",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER).sized(1.3964844F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> ZOMBIE = register("zombie",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.Zombie>of(net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.animal.Animal> ZOMBIE_HORSE = register("zombie_horse",
            EntityType.Builder.<net.minecraft.world.entity.animal.Animal>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.ZombieVillager>of(net.minecraft.world.entity.monster.zombie.ZombieVillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.ZombifiedPiglin>of(net.minecraft.world.entity.monster.zombie.ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F).fireImmune());
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = register("arrow",
            EntityType.Builder.<net.minecraft.world.entity.projectile.arrow.Arrow>of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.ThrownTrident> TRIDENT = register("trident",
            EntityType.Builder.<net.minecraft.world.entity.projectile.arrow.ThrownTrident>of(net.minecraft.world.entity.projectile.arrow.ThrownTrident::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion> SPLASH_POTION = register("splash_potion",
            EntityType.Builder.<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion>of(net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball> SMALL_FIREBALL = register("small_fireball",
            EntityType.Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball>of(net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball> DRAGON_FIREBALL = register("dragon_fireball",
            EntityType.Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball>of(net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull> WITHER_SKULL = register("wither_skull",
            EntityType.Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull>of(net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> EVOKER_FANGS = register("evoker_fangs",
            EntityType.Builder.<net.minecraft.world.entity.projectile.EvokerFangs>of(net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC).sized(0.5F, 0.8F));
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket",
            EntityType.Builder.<net.minecraft.world.entity.projectile.FireworkRocketEntity>of(net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item",
            EntityType.Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            EntityType.Builder.<net.minecraft.world.entity.item.FallingBlockEntity>of(net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = register("tnt",
            EntityType.Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            EntityType.Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).sized(6.0F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.decoration.ItemFrame> ITEM_FRAME = register("item_frame",
            EntityType.Builder.<net.minecraft.world.entity.decoration.ItemFrame>of(net.minecraft.world.entity.decoration.ItemFrame::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.vehicle.boat.ChestBoat> OAK_CHEST_BOAT = register("oak_chest_boat",
            EntityType.Builder.<net.minecraft.world.entity.vehicle.boat.ChestBoat>of((t, l) -> new net.minecraft.world.entity.vehicle.boat.ChestBoat(t, l, () -> net.minecraft.world.item.Items.OAK_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
