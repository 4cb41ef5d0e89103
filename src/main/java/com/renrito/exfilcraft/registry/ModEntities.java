/*
 * Creates every entity type of the mod through one NeoForge deferred register and hands the living
 * types their attribute sets. Hand-written static holders cover the named mobs, villagers,
 * projectiles, minis and boats. Two loops run during class initialisation and add one type per row
 * of MiniCatalog.ALL and FishCatalog.ALL, keeping them in id-keyed maps that miniType and fishType
 * read. The register must be attached to the mod bus through register before the registry event
 * fires, and only after that do the holders resolve. onAttributes then runs on the same bus, turns
 * each holder into its type and pairs the mobs, villagers, minis and catalog fish with attributes.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.entity.ApothecaryEntity;
import com.renrito.exfilcraft.entity.ArbiterEntity;
import com.renrito.exfilcraft.entity.ArchevokerEntity;
import com.renrito.exfilcraft.entity.AshenEntity;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.BoltEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.BoomerangEntity;
import com.renrito.exfilcraft.entity.CastBobberEntity;
import com.renrito.exfilcraft.entity.CataphractEntity;
import com.renrito.exfilcraft.entity.ChargedPrimedTnt;
import com.renrito.exfilcraft.entity.CreenderEntity;
import com.renrito.exfilcraft.entity.CubozoaEntity;
import com.renrito.exfilcraft.entity.EchoArrowEntity;
import com.renrito.exfilcraft.entity.EchoBoltEntity;
import com.renrito.exfilcraft.entity.EchosEntity;
import com.renrito.exfilcraft.entity.EndFishEntity;
import com.renrito.exfilcraft.entity.EndSlimeEntity;
import com.renrito.exfilcraft.entity.EnforcerEntity;
import com.renrito.exfilcraft.entity.FirecallerEntity;
import com.renrito.exfilcraft.entity.MimicEntity;
import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.renrito.exfilcraft.entity.MiniElderGuardianEntity;
import com.renrito.exfilcraft.entity.MiniEnderDragonEntity;
import com.renrito.exfilcraft.entity.MiniMimicEntity;
import com.renrito.exfilcraft.entity.MiniMobEntity;
import com.renrito.exfilcraft.entity.MiniWardenEntity;
import com.renrito.exfilcraft.entity.MiniWitherEntity;
import com.renrito.exfilcraft.entity.MotherEntity;
import com.renrito.exfilcraft.entity.OrblingEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ShadeEntity;
import com.renrito.exfilcraft.entity.ShadowVillagerEntity;
import com.renrito.exfilcraft.entity.SnowCreeperEntity;
import com.renrito.exfilcraft.entity.SorcererEntity;
import com.renrito.exfilcraft.entity.SoulBlazeEntity;
import com.renrito.exfilcraft.entity.SoulFireballEntity;
import com.renrito.exfilcraft.entity.SpectralBoltEntity;
import com.renrito.exfilcraft.entity.ThrownDaggerEntity;
import com.renrito.exfilcraft.entity.ThrownHatchetEntity;
import com.renrito.exfilcraft.entity.TrophyhunterEntity;
import com.renrito.exfilcraft.entity.VenomGlobEntity;
import com.renrito.exfilcraft.entity.VesselEntity;
import com.renrito.exfilcraft.entity.boat.LavaBoat;
import com.renrito.exfilcraft.entity.boat.LavaChestBoat;
import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.renrito.exfilcraft.entity.fish.FloorFishEntity;
import com.renrito.exfilcraft.entity.fish.PiranhaEntity;
import com.renrito.exfilcraft.entity.fish.RayFishEntity;
import com.renrito.exfilcraft.entity.fish.ShoalingFishEntity;
import com.renrito.exfilcraft.entity.fish.SolitaryFishEntity;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * Entity types: the mod's mobs, projectiles, minis, catalog fish and boats, plus the attribute
 * sets of its living entities.
 */
public final class ModEntities {
    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModEntities() {}

    /**
     * The one register behind every type in this class, under the "exfilcraft" namespace. Static
     * fields initialise in the order they are written, so this must stay above every holder and
     * above MINI_TYPES and FISH_TYPES; a registering field moved above it would call
     * registerEntityType on a null field while the class loads. Hand-written and catalog names all
     * share this one namespace, so no two may be equal.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("exfilcraft");

    /**
     * Attaches the register to the mod bus and hands the living types their attributes, without
     * which they could not be created.
     */
    public static void register(IEventBus modBus) {
        // Attaching the register lets the registry event create the queued types; until then the
        // holders are unbound and get() on them fails, which is why nothing in this class resolves
        // a holder while the class loads.
        ENTITIES.register(modBus);
        // onAttributes resolves holders with get(), which works only because the attribute
        // creation event is posted after registration has bound them.
        modBus.addListener(ModEntities::onAttributes);
    }

    // ---- Hostile mobs. Sizes follow the body each one is drawn with ----
    public static final DeferredHolder<EntityType<?>, EntityType<OrblingEntity>> ORBLING =
            ENTITIES.registerEntityType("orbling", OrblingEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.35F, 0.35F).clientTrackingRange(8));
    /**
     * sized takes width then height in blocks, and clientTrackingRange counts chunks; 0.6 by 1.95
     * is the vanilla zombie box that most humanoid types here reuse, seen by clients within 8
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EchosEntity>> ECHOS =
            ENTITIES.registerEntityType("echos", EchosEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * A wide, low box, 0.7 blocks across but only 0.5 high, and tracked from 10 chunks rather than
     * the 8 most monsters here use.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MotherEntity>> MOTHER =
            ENTITIES.registerEntityType("mother", MotherEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.7F, 0.5F).clientTrackingRange(10));
    /**
     * 0.875 on each side is 14 sixteenths of a block, so the box is a cube slightly smaller than a
     * full block.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MimicEntity>> MIMIC =
            ENTITIES.registerEntityType("mimic", MimicEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.875F, 0.875F).clientTrackingRange(8));

    // Illagers.
    public static final DeferredHolder<EntityType<?>, EntityType<ArbiterEntity>> ARBITER =
            ENTITIES.registerEntityType("arbiter", ArbiterEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.5F, 2.48F).clientTrackingRange(8));
    /**
     * Narrower than the 0.6-wide humanoids: 0.5 by 1.92 blocks, a size shared with APOTHECARY
     * below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnforcerEntity>> ENFORCER =
            ENTITIES.registerEntityType("enforcer", EnforcerEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.5F, 1.92F).clientTrackingRange(8));
    /**
     * Same 0.5 by 1.92 box and 8-chunk range as ENFORCER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ApothecaryEntity>> APOTHECARY =
            ENTITIES.registerEntityType("apothecary", ApothecaryEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.5F, 1.92F).clientTrackingRange(8));
    /**
     * The sorcerer, firecaller, bonecaller and archevoker types each repeat the 0.6 by 1.95 box
     * and 8-chunk range in their own builder, so a change to one does not carry to the others.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SorcererEntity>> SORCERER =
            ENTITIES.registerEntityType("sorcerer", SorcererEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final DeferredHolder<EntityType<?>, EntityType<FirecallerEntity>> FIRECALLER =
            ENTITIES.registerEntityType("firecaller", FirecallerEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final DeferredHolder<EntityType<?>, EntityType<BonecallerEntity>> BONECALLER =
            ENTITIES.registerEntityType("bonecaller", BonecallerEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final DeferredHolder<EntityType<?>, EntityType<ArchevokerEntity>> ARCHEVOKER =
            ENTITIES.registerEntityType("archevoker", ArchevokerEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /** The garrison illagers are vanilla pillagers and vindicators under their own ids and skins. */
    public static final DeferredHolder<EntityType<?>, EntityType<Pillager>> MARKSMAN =
            ENTITIES.registerEntityType("marksman", Pillager::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * Same class as GUARDSMAN below: both build a plain Vindicator, so code that must tell the two
     * apart has to compare the EntityType rather than the Java class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Vindicator>> PROWLER =
            ENTITIES.registerEntityType("prowler", Vindicator::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * In onAttributes this type gets Vindicator.createAttributes, the same set PROWLER gets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Vindicator>> GUARDSMAN =
            ENTITIES.registerEntityType("guardsman", Vindicator::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));

    // Overworld and Nether mobs.
    public static final DeferredHolder<EntityType<?>, EntityType<AshenEntity>> ASHEN =
            ENTITIES.registerEntityType("ashen", AshenEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * 0.6 by 1.7 is the vanilla creeper box, which CREENDER uses as well.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SnowCreeperEntity>> SNOW_CREEPER =
            ENTITIES.registerEntityType("snow_creeper", SnowCreeperEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.7F).clientTrackingRange(8));
    /** A vanilla wither skeleton body under its own id and skin. */
    public static final DeferredHolder<EntityType<?>, EntityType<WitherSkeleton>> BULWARK =
            ENTITIES.registerEntityType("bulwark", WitherSkeleton::new, MobCategory.MONSTER,
                    b -> b.sized(0.7F, 2.4F).fireImmune().clientTrackingRange(8));
    /**
     * 0.7 by 2.4 is the box BULWARK takes for its wither skeleton body; fireImmune keeps fire and
     * lava damage from harming the entity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VesselEntity>> VESSEL =
            ENTITIES.registerEntityType("vessel", VesselEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.7F, 2.4F).fireImmune().clientTrackingRange(8));
    /**
     * The third type with the tall 0.7 by 2.4 fire-immune box; the builder is written out again
     * rather than shared, so each copy is edited separately.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CataphractEntity>> CATAPHRACT =
            ENTITIES.registerEntityType("cataphract", CataphractEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.7F, 2.4F).fireImmune().clientTrackingRange(8));
    /**
     * A small 0.4 by 0.8 box, also fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadeEntity>> SHADE =
            ENTITIES.registerEntityType("shade", ShadeEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.4F, 0.8F).fireImmune().clientTrackingRange(8));
    /**
     * Unlike its neighbours in this group, this type is not fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrophyhunterEntity>> TROPHYHUNTER =
            ENTITIES.registerEntityType("trophyhunter", TrophyhunterEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * 0.6 by 1.8 is the vanilla blaze box; fireImmune as for the other fire-immune mobs above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulBlazeEntity>> SOUL_BLAZE =
            ENTITIES.registerEntityType("soul_blaze", SoulBlazeEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.8F).fireImmune().clientTrackingRange(8));

    // End mobs.
    public static final DeferredHolder<EntityType<?>, EntityType<CreenderEntity>> CREENDER =
            ENTITIES.registerEntityType("creender", CreenderEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.7F).clientTrackingRange(8));
    /** A vanilla zombie body under its own id and skin. */
    public static final DeferredHolder<EntityType<?>, EntityType<Zombie>> SHADOW_WALKER =
            ENTITIES.registerEntityType("shadow_walker", Zombie::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * A 0.52 cube tracked from 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EndSlimeEntity>> END_SLIME =
            ENTITIES.registerEntityType("end_slime", EndSlimeEntity::new, MobCategory.MONSTER,
                    b -> b.sized(0.52F, 0.52F).clientTrackingRange(10));
    /**
     * WATER_AMBIENT puts this type under the water-ambient spawn category and its mob cap rather
     * than the monster one; the 4-chunk range matches the catalog fish.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EndFishEntity>> END_FISH =
            ENTITIES.registerEntityType("end_fish", EndFishEntity::new, MobCategory.WATER_AMBIENT,
                    b -> b.sized(0.5F, 0.5F).clientTrackingRange(4));
    /**
     * Also WATER_AMBIENT, with a 0.7 by 0.8 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CubozoaEntity>> CUBOZOA =
            ENTITIES.registerEntityType("cubozoa", CubozoaEntity::new, MobCategory.WATER_AMBIENT,
                    b -> b.sized(0.7F, 0.8F).clientTrackingRange(4));

    // ---- Villagers ----
    public static final DeferredHolder<EntityType<?>, EntityType<PlotVillagerEntity>> PLOT_VILLAGER =
            ENTITIES.registerEntityType("plot_villager", PlotVillagerEntity::new, MobCategory.MISC,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(10));
    /**
     * MISC keeps both villager types out of the monster and creature spawn categories; they share
     * the 0.6 by 1.95 box and a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowVillagerEntity>> SHADOW_VILLAGER =
            ENTITIES.registerEntityType("shadow_villager", ShadowVillagerEntity::new, MobCategory.MISC,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(10));

    // ---- Projectiles and other non-living entities ----
    public static final DeferredHolder<EntityType<?>, EntityType<BoltEntity>> BOLT =
            ENTITIES.registerEntityType("bolt", BoltEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    /**
     * Each projectile from here on uses noLootTable, so the type has no loot table id, and
     * updateInterval sets how many ticks pass between the server's position updates to clients: 20
     * for the half-block bolts and thrown weapons, 10 for the smaller glob, fireball and pearl.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpectralBoltEntity>> SPECTRAL_BOLT =
            ENTITIES.registerEntityType("spectral_bolt", SpectralBoltEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final DeferredHolder<EntityType<?>, EntityType<EchoBoltEntity>> ECHO_BOLT =
            ENTITIES.registerEntityType("echo_bolt", EchoBoltEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final DeferredHolder<EntityType<?>, EntityType<EchoArrowEntity>> ECHO_ARROW =
            ENTITIES.registerEntityType("echo_arrow", EchoArrowEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownDaggerEntity>> THROWN_DAGGER =
            ENTITIES.registerEntityType("thrown_dagger", ThrownDaggerEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownHatchetEntity>> THROWN_HATCHET =
            ENTITIES.registerEntityType("thrown_hatchet", ThrownHatchetEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final DeferredHolder<EntityType<?>, EntityType<BoomerangEntity>> BOOMERANG =
            ENTITIES.registerEntityType("boomerang", BoomerangEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    /**
     * Half the bolts' size and updated twice as often: a 0.25 cube resent every 10 ticks, so two
     * updates a second instead of one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VenomGlobEntity>> VENOM_GLOB =
            ENTITIES.registerEntityType("venom_glob", VenomGlobEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
    /**
     * 0.3125 is 5/16 of a block, the vanilla small fireball size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulFireballEntity>> SOUL_FIREBALL =
            ENTITIES.registerEntityType("soul_fireball", SoulFireballEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(10));
    /** The glowing pearl flies as an ender pearl under its own id. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownEnderpearl>> GLOWING_PEARL =
            ENTITIES.registerEntityType("glowing_pearl", ThrownEnderpearl::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
    /**
     * 0.98 on each side is the vanilla primed TNT box; fireImmune keeps fire from harming it, and
     * the 10-chunk range lets clients see it from farther than the 4 chunks of the projectiles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChargedPrimedTnt>> CHARGED_TNT =
            ENTITIES.registerEntityType("charged_tnt", ChargedPrimedTnt::new, MobCategory.MISC,
                    b -> b.noLootTable().fireImmune().sized(0.98F, 0.98F).clientTrackingRange(10)
                            .updateInterval(10));
    /**
     * An update interval of Integer.MAX_VALUE ticks is about 107 million seconds, over three years
     * at 20 ticks a second, so the periodic position resend practically never recurs after
     * spawning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AtlasDisplayEntity>> ATLAS_DISPLAY =
            ENTITIES.registerEntityType("atlas_display", AtlasDisplayEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.5F, 0.5F).clientTrackingRange(10)
                            .updateInterval(Integer.MAX_VALUE));
    /**
     * noSave keeps the bobber out of saved chunk data, so one left in the world does not come back
     * after its chunk reloads; it is resent every 5 ticks, more often than the other projectiles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CastBobberEntity>> CAST_BOBBER =
            ENTITIES.registerEntityType("cast_bobber", CastBobberEntity::new, MobCategory.MISC,
                    b -> b.noLootTable().noSave().sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(5));

    // ---- Named minis: small, invulnerable companions ----
    public static final DeferredHolder<EntityType<?>, EntityType<MiniEnderDragonEntity>> MINI_ENDER_DRAGON =
            ENTITIES.registerEntityType("mini_ender_dragon", MiniEnderDragonEntity::new, MobCategory.MISC,
                    b -> b.sized(1.0F, 0.6F).clientTrackingRange(10));
    /**
     * 0.8 by 0.6: along with MINI_ENDER_DRAGON, one of only two named minis wider than tall; all
     * of them use MISC and a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniBabyDragonEntity>> MINI_BABY_DRAGON =
            ENTITIES.registerEntityType("mini_baby_dragon", MiniBabyDragonEntity::new, MobCategory.MISC,
                    b -> b.sized(0.8F, 0.6F).clientTrackingRange(10));
    /**
     * The only named mini built fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniWitherEntity>> MINI_WITHER =
            ENTITIES.registerEntityType("mini_wither", MiniWitherEntity::new, MobCategory.MISC,
                    b -> b.sized(0.5F, 0.9F).fireImmune().clientTrackingRange(10));
    public static final DeferredHolder<EntityType<?>, EntityType<MiniWardenEntity>> MINI_WARDEN =
            ENTITIES.registerEntityType("mini_warden", MiniWardenEntity::new, MobCategory.MISC,
                    b -> b.sized(0.45F, 0.75F).clientTrackingRange(10));
    /** The "mini_guardian" item deploys the elder guardian mini, so the type builds that class. */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniElderGuardianEntity>> MINI_GUARDIAN =
            ENTITIES.registerEntityType("mini_guardian", MiniElderGuardianEntity::new, MobCategory.MISC,
                    b -> b.sized(0.5F, 0.5F).clientTrackingRange(10));
    /**
     * A 0.45 cube, the smallest of the named minis.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniMimicEntity>> MINI_MIMIC =
            ENTITIES.registerEntityType("mini_mimic", MiniMimicEntity::new, MobCategory.MISC,
                    b -> b.sized(0.45F, 0.45F).clientTrackingRange(10));

    // ---- Boats: one plain and one chest boat per wood family, each dropping its own item ----
    // The Nether families' boats also float on lava.
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> DRAGON_TREE_BOAT =
            boat("dragon_tree_boat", () -> ModItems.DRAGON_TREE_BOAT.get());
    /**
     * Each chest boat is registered right after the plain boat of the same wood, and each supplier
     * names the item of exactly that variant; swapping two suppliers would make a broken boat drop
     * the other item.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> DRAGON_TREE_CHEST_BOAT =
            chestBoat("dragon_tree_chest_boat", () -> ModItems.DRAGON_TREE_CHEST_BOAT.get());
    /**
     * The lambda reads ModItems only when the supplier is called, not while this field
     * initialises, so the item holder does not have to be bound when the boat type is registered.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> HELIX_TREE_BOAT =
            boat("helix_tree_boat", () -> ModItems.HELIX_TREE_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> HELIX_TREE_CHEST_BOAT =
            chestBoat("helix_tree_chest_boat", () -> ModItems.HELIX_TREE_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> LACUGROVE_BOAT =
            boat("lacugrove_boat", () -> ModItems.LACUGROVE_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> LACUGROVE_CHEST_BOAT =
            chestBoat("lacugrove_chest_boat", () -> ModItems.LACUGROVE_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> PYTHADENDRON_BOAT =
            boat("pythadendron_boat", () -> ModItems.PYTHADENDRON_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> PYTHADENDRON_CHEST_BOAT =
            chestBoat("pythadendron_chest_boat", () -> ModItems.PYTHADENDRON_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> LUCERNIA_BOAT =
            boat("lucernia_boat", () -> ModItems.LUCERNIA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> LUCERNIA_CHEST_BOAT =
            chestBoat("lucernia_chest_boat", () -> ModItems.LUCERNIA_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> TENANEA_BOAT =
            boat("tenanea_boat", () -> ModItems.TENANEA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> TENANEA_CHEST_BOAT =
            chestBoat("tenanea_chest_boat", () -> ModItems.TENANEA_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> UMBRELLA_TREE_BOAT =
            boat("umbrella_tree_boat", () -> ModItems.UMBRELLA_TREE_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> UMBRELLA_TREE_CHEST_BOAT =
            chestBoat("umbrella_tree_chest_boat", () -> ModItems.UMBRELLA_TREE_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> MOSSY_GLOWSHROOM_BOAT =
            boat("mossy_glowshroom_boat", () -> ModItems.MOSSY_GLOWSHROOM_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> MOSSY_GLOWSHROOM_CHEST_BOAT =
            chestBoat("mossy_glowshroom_chest_boat", () -> ModItems.MOSSY_GLOWSHROOM_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> JELLYSHROOM_BOAT =
            boat("jellyshroom_boat", () -> ModItems.JELLYSHROOM_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> JELLYSHROOM_CHEST_BOAT =
            chestBoat("jellyshroom_chest_boat", () -> ModItems.JELLYSHROOM_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> END_LOTUS_BOAT =
            boat("end_lotus_boat", () -> ModItems.END_LOTUS_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> END_LOTUS_CHEST_BOAT =
            chestBoat("end_lotus_chest_boat", () -> ModItems.END_LOTUS_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> BLACKWOOD_BOAT =
            boat("blackwood_boat", () -> ModItems.BLACKWOOD_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> BLACKWOOD_CHEST_BOAT =
            chestBoat("blackwood_chest_boat", () -> ModItems.BLACKWOOD_CHEST_BOAT.get());
    /**
     * Brimwood uses lavaBoat and lavaChestBoat instead of the plain helpers, adding fire immunity
     * on top of the shared boat size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LavaBoat>> BRIMWOOD_BOAT =
            lavaBoat("brimwood_boat", () -> ModItems.BRIMWOOD_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<LavaChestBoat>> BRIMWOOD_CHEST_BOAT =
            lavaChestBoat("brimwood_chest_boat", () -> ModItems.BRIMWOOD_CHEST_BOAT.get());
    /**
     * Cobalt is the second lava pair.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LavaBoat>> COBALT_BOAT =
            lavaBoat("cobalt_boat", () -> ModItems.COBALT_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<LavaChestBoat>> COBALT_CHEST_BOAT =
            lavaChestBoat("cobalt_chest_boat", () -> ModItems.COBALT_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> JOSHUA_BOAT =
            boat("joshua_boat", () -> ModItems.JOSHUA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> JOSHUA_CHEST_BOAT =
            chestBoat("joshua_chest_boat", () -> ModItems.JOSHUA_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> MAGNOLIA_BOAT =
            boat("magnolia_boat", () -> ModItems.MAGNOLIA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> MAGNOLIA_CHEST_BOAT =
            chestBoat("magnolia_chest_boat", () -> ModItems.MAGNOLIA_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> MAPLE_BOAT =
            boat("maple_boat", () -> ModItems.MAPLE_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> MAPLE_CHEST_BOAT =
            chestBoat("maple_chest_boat", () -> ModItems.MAPLE_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> PALM_BOAT =
            boat("palm_boat", () -> ModItems.PALM_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> PALM_CHEST_BOAT =
            chestBoat("palm_chest_boat", () -> ModItems.PALM_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> PINE_BOAT =
            boat("pine_boat", () -> ModItems.PINE_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> PINE_CHEST_BOAT =
            chestBoat("pine_chest_boat", () -> ModItems.PINE_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> REDWOOD_BOAT =
            boat("redwood_boat", () -> ModItems.REDWOOD_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> REDWOOD_CHEST_BOAT =
            chestBoat("redwood_chest_boat", () -> ModItems.REDWOOD_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> WILLOW_BOAT =
            boat("willow_boat", () -> ModItems.WILLOW_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> WILLOW_CHEST_BOAT =
            chestBoat("willow_chest_boat", () -> ModItems.WILLOW_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> WISTERIA_BOAT =
            boat("wisteria_boat", () -> ModItems.WISTERIA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> WISTERIA_CHEST_BOAT =
            chestBoat("wisteria_chest_boat", () -> ModItems.WISTERIA_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> LARCH_BOAT =
            boat("larch_boat", () -> ModItems.LARCH_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> LARCH_CHEST_BOAT =
            chestBoat("larch_chest_boat", () -> ModItems.LARCH_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> DEAD_BOAT =
            boat("dead_boat", () -> ModItems.DEAD_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> DEAD_CHEST_BOAT =
            chestBoat("dead_chest_boat", () -> ModItems.DEAD_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> EUCALYPTUS_BOAT =
            boat("eucalyptus_boat", () -> ModItems.EUCALYPTUS_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> EUCALYPTUS_CHEST_BOAT =
            chestBoat("eucalyptus_chest_boat", () -> ModItems.EUCALYPTUS_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> ASHEN_BOAT =
            boat("ashen_boat", () -> ModItems.ASHEN_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> ASHEN_CHEST_BOAT =
            chestBoat("ashen_chest_boat", () -> ModItems.ASHEN_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> SILVER_BIRCH_BOAT =
            boat("silver_birch_boat", () -> ModItems.SILVER_BIRCH_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> SILVER_BIRCH_CHEST_BOAT =
            chestBoat("silver_birch_chest_boat", () -> ModItems.SILVER_BIRCH_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> SMALL_OAK_BOAT =
            boat("small_oak_boat", () -> ModItems.SMALL_OAK_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> SMALL_OAK_CHEST_BOAT =
            chestBoat("small_oak_chest_boat", () -> ModItems.SMALL_OAK_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> BAOBAB_BOAT =
            boat("baobab_boat", () -> ModItems.BAOBAB_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> BAOBAB_CHEST_BOAT =
            chestBoat("baobab_chest_boat", () -> ModItems.BAOBAB_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> CYPRESS_BOAT =
            boat("cypress_boat", () -> ModItems.CYPRESS_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> CYPRESS_CHEST_BOAT =
            chestBoat("cypress_chest_boat", () -> ModItems.CYPRESS_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> KAPOK_BOAT =
            boat("kapok_boat", () -> ModItems.KAPOK_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> KAPOK_CHEST_BOAT =
            chestBoat("kapok_chest_boat", () -> ModItems.KAPOK_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> SOCOTRA_BOAT =
            boat("socotra_boat", () -> ModItems.SOCOTRA_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> SOCOTRA_CHEST_BOAT =
            chestBoat("socotra_chest_boat", () -> ModItems.SOCOTRA_CHEST_BOAT.get());
    /**
     * Crimson and warped are the remaining lava pairs; every other wood here uses the plain boat
     * and chestBoat helpers.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LavaBoat>> CRIMSON_BOAT =
            lavaBoat("crimson_boat", () -> ModItems.CRIMSON_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<LavaChestBoat>> CRIMSON_CHEST_BOAT =
            lavaChestBoat("crimson_chest_boat", () -> ModItems.CRIMSON_CHEST_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<LavaBoat>> WARPED_BOAT =
            lavaBoat("warped_boat", () -> ModItems.WARPED_BOAT.get());
    public static final DeferredHolder<EntityType<?>, EntityType<LavaChestBoat>> WARPED_CHEST_BOAT =
            lavaChestBoat("warped_chest_boat", () -> ModItems.WARPED_CHEST_BOAT.get());

    // ---- Catalog minis and fish: one type per catalog row, registered under the row's id ----
    private static final Map<String, DeferredHolder<EntityType<?>, EntityType<MiniMobEntity>>> MINI_TYPES =
            registerMinis();
    /**
     * The value type is a wildcard because each behaviour builds a different fish class, so the
     * map holds ShoalingFishEntity, RayFishEntity and the rest side by side; like MINI_TYPES it is
     * keyed by row id in catalog order.
     */
    private static final Map<String, DeferredHolder<EntityType<?>, ? extends EntityType<? extends AbstractFish>>>
            FISH_TYPES = registerFish();

    /** The entity type of a catalog mini, or null for an id that is not in MiniCatalog.ALL. */
    public static @Nullable EntityType<MiniMobEntity> miniType(String id) {
        // The map is filled while the class loads, so this lookup works at any time, but get() on
        // the holder below only succeeds once registration has bound it.
        DeferredHolder<EntityType<?>, EntityType<MiniMobEntity>> holder = MINI_TYPES.get(id);
        // An unknown id yields null without touching any holder.
        return holder == null ? null : holder.get();
    }

    /** The entity type of a catalog fish, or null for an id that is not in FishCatalog.ALL. */
    public static @Nullable EntityType<? extends AbstractFish> fishType(String id) {
        // Same two steps as miniType: look the id up, then resolve the holder.
        DeferredHolder<EntityType<?>, ? extends EntityType<? extends AbstractFish>> holder = FISH_TYPES.get(id);
        // The result is typed only as some AbstractFish subclass; casting it to one class holds
        // only for rows whose behaviour maps to that class in registerFish.
        return holder == null ? null : holder.get();
    }

    /**
     * Runs from the MINI_TYPES initialiser, so its registrations are queued after every
     * hand-written holder above and before the fish.
     */
    private static Map<String, DeferredHolder<EntityType<?>, EntityType<MiniMobEntity>>> registerMinis() {
        // LinkedHashMap keeps catalog order, so the loop over MINI_TYPES in onAttributes follows
        // MiniCatalog.ALL.
        Map<String, DeferredHolder<EntityType<?>, EntityType<MiniMobEntity>>> map = new LinkedHashMap<>();
        // Each lambda captures its own row, so every catalog type constructs MiniMobEntity with
        // the row it was registered for; a repeated id would reach registerEntityType a second
        // time before map.put could overwrite anything.
        for (MiniCatalog.Entry row : MiniCatalog.ALL) {
            // Each type carries its row, so the mini knows its body, movement and item.
            map.put(row.id(), ENTITIES.registerEntityType(row.id(),
                    (type, level) -> new MiniMobEntity(type, level, row), MobCategory.MISC,
                    b -> b.sized(row.width(), row.height()).clientTrackingRange(10)));
        }
        // Wrapped read-only; the underlying LinkedHashMap is referenced nowhere else, so the set
        // of catalog mini types is fixed once the class has loaded.
        return Collections.unmodifiableMap(map);
    }

    private static Map<String, DeferredHolder<EntityType<?>, ? extends EntityType<? extends AbstractFish>>>
            registerFish() {
        // The same ordered map as for the minis.
        Map<String, DeferredHolder<EntityType<?>, ? extends EntityType<? extends AbstractFish>>> map =
                new LinkedHashMap<>();
        // One registration per row, in FishCatalog.ALL order, after all the minis.
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // The behaviour picks the entity class; every ray kind is a RayFishEntity.
            map.put(row.id(), switch (row.behavior()) {
                // The explicit type argument fixes E for fish, so each arm yields a holder of its
                // own class. A switch expression over an enum must cover every constant, so a
                // behaviour added without an arm here stops the build.
                case SHOALING -> ModEntities.<ShoalingFishEntity>fish(row,
                        (type, level) -> new ShoalingFishEntity(type, level, row));
                case SOLITARY -> ModEntities.<SolitaryFishEntity>fish(row,
                        (type, level) -> new SolitaryFishEntity(type, level, row));
                case FLOOR -> ModEntities.<FloorFishEntity>fish(row,
                        (type, level) -> new FloorFishEntity(type, level, row));
                // Three constants share one class, so whatever sets an electric ray, sting ray and
                // manta apart has to come from the row passed to the constructor.
                case ELECTRIC_RAY, STING_RAY, MANTA -> ModEntities.<RayFishEntity>fish(row,
                        (type, level) -> new RayFishEntity(type, level, row));
                case PIRANHA -> ModEntities.<PiranhaEntity>fish(row,
                        (type, level) -> new PiranhaEntity(type, level, row));
            });
        }
        // Read-only, as for the minis.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Unlike the minis, which are always MISC, the spawn category comes from the row, and fish are
     * tracked within 4 chunks rather than 10.
     */
    private static <E extends AbstractFish> DeferredHolder<EntityType<?>, EntityType<E>> fish(
            FishCatalog.Entry row, EntityType.EntityFactory<E> factory) {
        return ENTITIES.registerEntityType(row.id(), factory, row.category(),
                b -> b.sized(row.width(), row.height()).clientTrackingRange(4));
    }

    /** Health of each fish preset; the piranha also bites. */
    private static AttributeSupplier fishAttributes(FishCatalog.Attrs attrs) {
        // AbstractFish.createAttributes gives the vanilla fish base set; each builder.add below
        // writes max health into that builder, replacing the base value for that attribute.
        AttributeSupplier.Builder builder = AbstractFish.createAttributes();
        // A switch statement, not an expression, so the compiler does not demand every constant;
        // an Attrs value without a case would keep the base set unchanged.
        switch (attrs) {
            case SMALL -> builder.add(Attributes.MAX_HEALTH, 3.0);
            case MEDIUM -> builder.add(Attributes.MAX_HEALTH, 6.0);
            case LARGE -> builder.add(Attributes.MAX_HEALTH, 10.0);
            case RAY -> builder.add(Attributes.MAX_HEALTH, 12.0);
            // The presets run from 3.0 health for SMALL up to 20.0 for MANTA; a MEDIUM row, for
            // example, ends with 6.0.
            case MANTA -> builder.add(Attributes.MAX_HEALTH, 20.0);
            // Only the piranha preset adds ATTACK_DAMAGE, so it is the only one with an attack
            // value to bite with.
            case PIRANHA -> builder.add(Attributes.MAX_HEALTH, 8.0).add(Attributes.ATTACK_DAMAGE, 3.0);
        }
        // Built fresh on each call, so every fish row gets its own supplier instance.
        return builder.build();
    }

    // ---- Boat helpers: vanilla boat size, and the item each boat drops when broken ----
    private static DeferredHolder<EntityType<?>, EntityType<Boat>> boat(String name, Supplier<Item> drop) {
        // The drop supplier is handed to each boat this type constructs; only the size settings
        // are shared, through boatSize.
        return ENTITIES.registerEntityType(name, (type, level) -> new Boat(type, level, drop), MobCategory.MISC,
                ModEntities::boatSize);
    }

    /**
     * As boat, but constructs ChestBoat.
     */
    private static DeferredHolder<EntityType<?>, EntityType<ChestBoat>> chestBoat(String name, Supplier<Item> drop) {
        return ENTITIES.registerEntityType(name, (type, level) -> new ChestBoat(type, level, drop), MobCategory.MISC,
                ModEntities::boatSize);
    }

    /**
     * boatSize runs first and fireImmune is chained on its result, so lava boats keep the vanilla
     * box while fire cannot harm them.
     */
    private static DeferredHolder<EntityType<?>, EntityType<LavaBoat>> lavaBoat(String name, Supplier<Item> drop) {
        return ENTITIES.registerEntityType(name, (type, level) -> new LavaBoat(type, level, drop), MobCategory.MISC,
                b -> boatSize(b).fireImmune());
    }

    /**
     * The chest counterpart of lavaBoat, with the same sizing and fire immunity.
     */
    private static DeferredHolder<EntityType<?>, EntityType<LavaChestBoat>> lavaChestBoat(String name,
            Supplier<Item> drop) {
        return ENTITIES.registerEntityType(name, (type, level) -> new LavaChestBoat(type, level, drop),
                MobCategory.MISC, b -> boatSize(b).fireImmune());
    }

    /**
     * Generic over E so the same settings apply to the Boat, ChestBoat, LavaBoat and LavaChestBoat
     * builders.
     */
    private static <E extends Entity> EntityType.Builder<E> boatSize(EntityType.Builder<E> builder) {
        // 1.375 by 0.5625 with an eye height of 0.5625 is the vanilla boat box; noLootTable leaves
        // the drop to the supplier handed to the constructor.
        return builder.noLootTable().sized(1.375F, 0.5625F).eyeHeight(0.5625F).clientTrackingRange(10);
    }

    /** Every living type gets its attributes here; one missing would fail when the mob is made. */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Holders resolve here because this event is posted after the entity registry is filled;
        // the named types are put first, then the catalog minis and fish.
        put(event, ORBLING.get(), OrblingEntity.createAttributes());
        put(event, ECHOS.get(), EchosEntity.createAttributes());
        put(event, MOTHER.get(), MotherEntity.createAttributes());
        put(event, MIMIC.get(), MimicEntity.createAttributes());
        put(event, ARBITER.get(), ArbiterEntity.createAttributes());
        put(event, ENFORCER.get(), EnforcerEntity.createAttributes());
        put(event, APOTHECARY.get(), ApothecaryEntity.createAttributes());
        put(event, SORCERER.get(), SorcererEntity.createAttributes());
        put(event, FIRECALLER.get(), FirecallerEntity.createAttributes());
        put(event, BONECALLER.get(), BonecallerEntity.createAttributes());
        put(event, ARCHEVOKER.get(), ArchevokerEntity.createAttributes());
        // MARKSMAN takes the plain pillager set, and the two Vindicator types below take the
        // vindicator set, so their stats match the vanilla mobs they are built from.
        put(event, MARKSMAN.get(), Pillager.createAttributes());
        put(event, PROWLER.get(), Vindicator.createAttributes());
        put(event, GUARDSMAN.get(), Vindicator.createAttributes());
        put(event, ASHEN.get(), AshenEntity.createAttributes());
        put(event, SNOW_CREEPER.get(), SnowCreeperEntity.createAttributes());
        // The wither skeleton body takes AbstractSkeleton's set.
        put(event, BULWARK.get(), AbstractSkeleton.createAttributes());
        put(event, VESSEL.get(), VesselEntity.createAttributes());
        put(event, CATAPHRACT.get(), CataphractEntity.createAttributes());
        put(event, SHADE.get(), ShadeEntity.createAttributes());
        put(event, TROPHYHUNTER.get(), TrophyhunterEntity.createAttributes());
        put(event, SOUL_BLAZE.get(), SoulBlazeEntity.createAttributes());
        put(event, CREENDER.get(), CreenderEntity.createAttributes());
        // The zombie body takes the vanilla zombie set.
        put(event, SHADOW_WALKER.get(), Zombie.createAttributes());
        put(event, END_SLIME.get(), EndSlimeEntity.createAttributes());
        put(event, END_FISH.get(), EndFishEntity.createAttributes());
        put(event, CUBOZOA.get(), CubozoaEntity.createAttributes());
        // Residents fight (doHurtTarget), so they need an attack value: the base 1.0 their shown
        // attack is counted from.
        put(event, PLOT_VILLAGER.get(), Villager.createAttributes().add(Attributes.ATTACK_DAMAGE, 1.0));
        // Unlike PLOT_VILLAGER, this type takes its set from its own class with nothing added
        // here.
        put(event, SHADOW_VILLAGER.get(), ShadowVillagerEntity.createAttributes());
        // Named minis are put one by one; the catalog minis come from the loop below.
        put(event, MINI_ENDER_DRAGON.get(), MiniEnderDragonEntity.createAttributes());
        put(event, MINI_BABY_DRAGON.get(), MiniBabyDragonEntity.createAttributes());
        put(event, MINI_WITHER.get(), MiniWitherEntity.createAttributes());
        put(event, MINI_WARDEN.get(), MiniWardenEntity.createAttributes());
        put(event, MINI_GUARDIAN.get(), MiniElderGuardianEntity.createAttributes());
        put(event, MINI_MIMIC.get(), MiniMimicEntity.createAttributes());
        // Every catalog mini gets the same MiniMobEntity set whatever its row; the rows vary size,
        // not attributes.
        for (DeferredHolder<EntityType<?>, EntityType<MiniMobEntity>> mini : MINI_TYPES.values()) {
            put(event, mini.get(), MiniMobEntity.createAttributes());
        }
        // Iterates the catalog rather than FISH_TYPES but visits the same ids; fishType cannot
        // return null here because FISH_TYPES was built from this same list.
        for (FishCatalog.Entry row : FishCatalog.ALL) {
            // event.put is called directly because fishAttributes already returns a built
            // supplier, whereas put takes a builder.
            event.put(fishType(row.id()), fishAttributes(row.attrs()));
        }
    }

    /**
     * Takes an unbuilt builder so each call above can pass a createAttributes result, or one with
     * extra add calls, and have it built in one place.
     */
    private static void put(EntityAttributeCreationEvent event, EntityType<? extends LivingEntity> type,
            AttributeSupplier.Builder attributes) {
        event.put(type, attributes.build());
    }
}
