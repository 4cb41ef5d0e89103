/*
 * Registers the mod's client rendering with NeoForge: entity and block-entity renderer factories,
 * codecs for special item-model renderers, mesh definitions for model layer locations, and extra
 * render layers added to vanilla, pillager and player renderers. The class has four static
 * handlers, one per event, and they run only on the client. They share no mutable state and are
 * tied together only by keys. Layer locations registered in onRegisterLayerDefinitions are the
 * ones that renderers, and the bakeLayer calls in onAddLayers, look up later. FishCatalog.ALL is
 * walked both when renderers are registered and when layers are registered, so every fish
 * renderer's layer key also has a mesh.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.client.archeology.SusBlockEntityRenderer;
import com.renrito.exfilcraft.client.archeology.VillagerFossilBlockEntityRenderer;
import com.renrito.exfilcraft.client.armorskin.ArmorSkinLayer;
import com.renrito.exfilcraft.client.armorskin.ArmorSkinModel;
import com.renrito.exfilcraft.client.armorskin.ArmorSkinModels;
import com.renrito.exfilcraft.client.fish.FishModels;
import com.renrito.exfilcraft.client.fish.FishRenderer;
import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.registry.ModArcheologyBlockEntities;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.CaveSpiderRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

/**
 * Client-side registration of entity and block entity renderers, model layers and render layers.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ClientRenderers {

    /**
     * The class is never instantiated, because the event bus calls its static handlers directly.
     */
    private ClientRenderers() {
    }

    /**
     * Maps each entity and block-entity type to a factory. The lambdas and constructor references
     * are not run here. The game runs them later, once per renderer build, and passes in its own
     * context, so this method never touches a model or a texture itself.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Custom boat and chest-boat types, each paired with its BoatLayers entry.
        event.registerEntityRenderer(ModEntities.DRAGON_TREE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.DRAGON_TREE_BOAT));
        // Each boat lambda captures only its BoatLayers constant. The plain boat and the chest
        // boat of a wood type each get their own layer entry. BoatLayers.registerLayers in
        // onRegisterLayerDefinitions is handed the event's registration method for the boat
        // layers.
        event.registerEntityRenderer(ModEntities.DRAGON_TREE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.DRAGON_TREE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.HELIX_TREE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.HELIX_TREE_BOAT));
        event.registerEntityRenderer(ModEntities.HELIX_TREE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.HELIX_TREE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.LACUGROVE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LACUGROVE_BOAT));
        event.registerEntityRenderer(ModEntities.LACUGROVE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LACUGROVE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.PYTHADENDRON_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PYTHADENDRON_BOAT));
        event.registerEntityRenderer(ModEntities.PYTHADENDRON_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PYTHADENDRON_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.LUCERNIA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LUCERNIA_BOAT));
        event.registerEntityRenderer(ModEntities.LUCERNIA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LUCERNIA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.TENANEA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.TENANEA_BOAT));
        event.registerEntityRenderer(ModEntities.TENANEA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.TENANEA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.UMBRELLA_TREE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.UMBRELLA_TREE_BOAT));
        event.registerEntityRenderer(ModEntities.UMBRELLA_TREE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.UMBRELLA_TREE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.MOSSY_GLOWSHROOM_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MOSSY_GLOWSHROOM_BOAT));
        event.registerEntityRenderer(ModEntities.MOSSY_GLOWSHROOM_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MOSSY_GLOWSHROOM_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.JELLYSHROOM_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.JELLYSHROOM_BOAT));
        event.registerEntityRenderer(ModEntities.JELLYSHROOM_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.JELLYSHROOM_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.END_LOTUS_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.END_LOTUS_BOAT));
        event.registerEntityRenderer(ModEntities.END_LOTUS_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.END_LOTUS_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.BLACKWOOD_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BLACKWOOD_BOAT));
        event.registerEntityRenderer(ModEntities.BLACKWOOD_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BLACKWOOD_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.BRIMWOOD_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BRIMWOOD_BOAT));
        event.registerEntityRenderer(ModEntities.BRIMWOOD_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BRIMWOOD_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.COBALT_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.COBALT_BOAT));
        event.registerEntityRenderer(ModEntities.COBALT_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.COBALT_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.JOSHUA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.JOSHUA_BOAT));
        event.registerEntityRenderer(ModEntities.JOSHUA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.JOSHUA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.MAGNOLIA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MAGNOLIA_BOAT));
        event.registerEntityRenderer(ModEntities.MAGNOLIA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MAGNOLIA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.MAPLE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MAPLE_BOAT));
        event.registerEntityRenderer(ModEntities.MAPLE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.MAPLE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.PALM_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PALM_BOAT));
        event.registerEntityRenderer(ModEntities.PALM_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PALM_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.PINE_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PINE_BOAT));
        event.registerEntityRenderer(ModEntities.PINE_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.PINE_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.REDWOOD_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.REDWOOD_BOAT));
        event.registerEntityRenderer(ModEntities.REDWOOD_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.REDWOOD_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.WILLOW_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WILLOW_BOAT));
        event.registerEntityRenderer(ModEntities.WILLOW_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WILLOW_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.WISTERIA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WISTERIA_BOAT));
        event.registerEntityRenderer(ModEntities.WISTERIA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WISTERIA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.LARCH_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LARCH_BOAT));
        event.registerEntityRenderer(ModEntities.LARCH_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.LARCH_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.DEAD_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.DEAD_BOAT));
        event.registerEntityRenderer(ModEntities.DEAD_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.DEAD_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.EUCALYPTUS_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.EUCALYPTUS_BOAT));
        event.registerEntityRenderer(ModEntities.EUCALYPTUS_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.EUCALYPTUS_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.ASHEN_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.ASHEN_BOAT));
        event.registerEntityRenderer(ModEntities.ASHEN_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.ASHEN_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.SILVER_BIRCH_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SILVER_BIRCH_BOAT));
        event.registerEntityRenderer(ModEntities.SILVER_BIRCH_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SILVER_BIRCH_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.SMALL_OAK_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SMALL_OAK_BOAT));
        event.registerEntityRenderer(ModEntities.SMALL_OAK_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SMALL_OAK_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.BAOBAB_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BAOBAB_BOAT));
        event.registerEntityRenderer(ModEntities.BAOBAB_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.BAOBAB_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.CYPRESS_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.CYPRESS_BOAT));
        event.registerEntityRenderer(ModEntities.CYPRESS_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.CYPRESS_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.KAPOK_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.KAPOK_BOAT));
        event.registerEntityRenderer(ModEntities.KAPOK_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.KAPOK_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.SOCOTRA_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SOCOTRA_BOAT));
        event.registerEntityRenderer(ModEntities.SOCOTRA_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.SOCOTRA_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.CRIMSON_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.CRIMSON_BOAT));
        event.registerEntityRenderer(ModEntities.CRIMSON_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.CRIMSON_CHEST_BOAT));
        event.registerEntityRenderer(ModEntities.WARPED_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WARPED_BOAT));
        event.registerEntityRenderer(ModEntities.WARPED_CHEST_BOAT.get(), ctx -> new BoatRenderer(ctx, BoatLayers.WARPED_CHEST_BOAT));
        // The charged TNT has three registrations in this class: this entity renderer, a
        // block-entity renderer just below, and ChargedTntSpecialRenderer's codec in
        // onRegisterSpecialModelRenderers.
        event.registerEntityRenderer(ModEntities.CHARGED_TNT.get(), ChargedTntRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.EXTRACTION_ACTIVATOR.get(), ExtractionActivatorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHARGED_TNT.get(), ChargedTntBlockRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RUNIC_PORTAL_STONE.get(), RunicPortalStoneRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AIR_DROP_CRATE.get(), AirDropCrateRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GOLEM_POPPY.get(), GolemPoppyRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FISH_TRAP.get(), FishTrapRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BACKPACK.get(), BackpackNameplateRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MINIS_PEDESTAL.get(), MinisPedestalRenderer::new);
        // The reward chests share BoneChestRenderer, one variant each.
        event.registerBlockEntityRenderer(ModBlockEntities.DEEP_DARK_REWARD_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.DEEPDARK));
        event.registerBlockEntityRenderer(ModBlockEntities.MOTHER_CACHE.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.MOTHER));
        event.registerBlockEntityRenderer(ModBlockEntities.NETHER_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.NETHER));
        event.registerBlockEntityRenderer(ModBlockEntities.VILLAGE_REWARD_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.VILLAGE));
        event.registerBlockEntityRenderer(ModBlockEntities.ENDER_REWARD_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.ENDER));
        // Variant names do not follow the block-entity names here. END_REWARD_CHEST takes DRAGON,
        // REWARD_CHEST takes CATACOMBS, and MOTHER_CACHE above takes MOTHER. Check this mapping
        // before renaming either side.
        event.registerBlockEntityRenderer(ModBlockEntities.END_REWARD_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.DRAGON));
        event.registerBlockEntityRenderer(ModBlockEntities.REWARD_CHEST.get(), ctx -> new BoneChestRenderer<>(ctx, BoneChestRenderer.CATACOMBS));
        event.registerBlockEntityRenderer(ModBlockEntities.RUSTY_CHEST.get(), RustyChestRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.VAULT_DOOR.get(), VaultDoorRenderer::new);
        // The patterned bed also has PatternedBedSpecialRenderer's codec and the
        // PatternedBedBlanket layer, both registered further down in this class.
        event.registerBlockEntityRenderer(ModBlockEntities.PATTERNED_BED.get(), PatternedBedRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SCULK_JAWS.get(), SculkJawsRenderer::new);
        // Archeology block entities.
        event.registerBlockEntityRenderer(ModArcheologyBlockEntities.VILLAGER_FOSSIL.get(), VillagerFossilBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModArcheologyBlockEntities.SUS_BLOCK.get(), SusBlockEntityRenderer::new);
        // Projectiles.
        event.registerEntityRenderer(ModEntities.GLOWING_PEARL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.ECHO_ARROW.get(), EchoArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.BOLT.get(), BoltRenderer::new);
        event.registerEntityRenderer(ModEntities.SPECTRAL_BOLT.get(), SpectralBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.ECHO_BOLT.get(), EchoBoltRenderer::new);
        // The vanilla wandering trader gets the mod's own renderer.
        event.registerEntityRenderer(EntityTypes.WANDERING_TRADER, RoamerTraderRenderer::new);
        event.registerEntityRenderer(ModEntities.ATLAS_DISPLAY.get(), AtlasDisplayRenderer::new);
        event.registerEntityRenderer(ModEntities.CAST_BOBBER.get(), CastBobberRenderer::new);
        // PlotVillagerModel registers its body layer and four armor layers in
        // onRegisterLayerDefinitions.
        event.registerEntityRenderer(ModEntities.PLOT_VILLAGER.get(), PlotVillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_VILLAGER.get(), ShadowVillagerRenderer::new);
        // OrblingRenderer declares the core and shell layer keys, and onRegisterLayerDefinitions
        // fills them with meshes from OrblingModel.
        event.registerEntityRenderer(ModEntities.ORBLING.get(), OrblingRenderer::new);
        // Each of these six minis has a dedicated renderer. Each also has a special item renderer
        // registered in onRegisterSpecialModelRenderers; the guardian's is
        // MiniElderGuardianSpecialRenderer. MiniBabyDragonModel.LAYER is registered as a layer as
        // well.
        event.registerEntityRenderer(ModEntities.MINI_ENDER_DRAGON.get(), MiniEnderDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.MINI_BABY_DRAGON.get(), MiniBabyDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.MINI_WITHER.get(), MiniWitherRenderer::new);
        event.registerEntityRenderer(ModEntities.MINI_WARDEN.get(), MiniWardenRenderer::new);
        event.registerEntityRenderer(ModEntities.MINI_GUARDIAN.get(), MiniGuardianRenderer::new);
        event.registerEntityRenderer(ModEntities.MINI_MIMIC.get(), MiniMimicRenderer::new);
        // The other catalog minis: one registration per entry; ids without a registered type are skipped.
        for (var row : MiniCatalog.ALL) {
            var type = ModEntities.miniType(row.id());
            if (type != null) {
                // Each loop iteration has its own row variable. Each lambda therefore keeps its
                // own catalog entry, even though the factory runs long after the loop has
                // finished.
                event.registerEntityRenderer(type, ctx -> new MiniMobRenderer(ctx, row));
            }
        }
        event.registerEntityRenderer(ModEntities.ECHOS.get(), EchosRenderer::new);
        // The mother uses the vanilla CaveSpiderRenderer as it is, and this class registers no
        // model layer for it.
        event.registerEntityRenderer(ModEntities.MOTHER.get(), CaveSpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.ARCHEVOKER.get(), ArchevokerRenderer::new);
        event.registerEntityRenderer(ModEntities.BONECALLER.get(), BonecallerRenderer::new);
        event.registerEntityRenderer(ModEntities.APOTHECARY.get(), ApothecaryRenderer::new);
        event.registerEntityRenderer(ModEntities.SORCERER.get(), SorcererRenderer::new);
        event.registerEntityRenderer(ModEntities.FIRECALLER.get(), FirecallerRenderer::new);
        event.registerEntityRenderer(ModEntities.ENFORCER.get(), EnforcerRenderer::new);
        // Arbiter, apothecary, bulwark, shade, mimic and cataphract also have layer definitions in
        // onRegisterLayerDefinitions. The keys sit on either the renderer or the model class, as
        // each registration there shows.
        event.registerEntityRenderer(ModEntities.ARBITER.get(), ArbiterRenderer::new);
        event.registerEntityRenderer(ModEntities.BULWARK.get(), BulwarkRenderer::new);
        event.registerEntityRenderer(ModEntities.VESSEL.get(), VesselRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADE.get(), ShadeRenderer::new);
        event.registerEntityRenderer(ModEntities.CATAPHRACT.get(), CataphractRenderer::new);
        event.registerEntityRenderer(ModEntities.TROPHYHUNTER.get(), TrophyhunterRenderer::new);
        event.registerEntityRenderer(ModEntities.MIMIC.get(), MimicRenderer::new);
        // Garrison illagers use the vanilla pillager/vindicator model layers with their own texture name.
        event.registerEntityRenderer(ModEntities.MARKSMAN.get(),
                ctx -> new GarrisonIllagerRenderer<>(ctx, ModelLayers.PILLAGER, "marksman"));
        event.registerEntityRenderer(ModEntities.PROWLER.get(),
                ctx -> new GarrisonIllagerRenderer<>(ctx, ModelLayers.VINDICATOR, "prowler"));
        event.registerEntityRenderer(ModEntities.GUARDSMAN.get(),
                ctx -> new GarrisonIllagerRenderer<>(ctx, ModelLayers.VINDICATOR, "guardsman"));
        // Thrown weapons render as spinning items.
        event.registerEntityRenderer(ModEntities.THROWN_HATCHET.get(),
                ctx -> new SpinningThrownRenderer<>(ctx, 1.45F));
        event.registerEntityRenderer(ModEntities.THROWN_DAGGER.get(),
                ctx -> new SpinningThrownRenderer<>(ctx, 1.15F));
        event.registerEntityRenderer(ModEntities.BOOMERANG.get(),
                ctx -> new SpinningThrownRenderer<>(ctx, 1.35F, true));
        // This is vanilla ThrownItemRenderer with scale 1.6 and full brightness off. The soul
        // fireball below uses scale 0.75 with full brightness on, the same values vanilla uses for
        // its small fireball.
        event.registerEntityRenderer(ModEntities.VENOM_GLOB.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.6F, false));
        // CreenderModel.LAYER is registered in onRegisterLayerDefinitions, next to the
        // EndFishModel and CubozoaModel layers used by the end fish and cubozoa renderers below.
        event.registerEntityRenderer(ModEntities.CREENDER.get(), CreenderRenderer::new);
        event.registerEntityRenderer(ModEntities.SNOW_CREEPER.get(), SnowCreeperRenderer::new);
        event.registerEntityRenderer(ModEntities.SOUL_BLAZE.get(), SoulBlazeRenderer::new);
        event.registerEntityRenderer(ModEntities.SOUL_FIREBALL.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 0.75F, true));
        event.registerEntityRenderer(ModEntities.SHADOW_WALKER.get(), ShadowWalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.ASHEN.get(), AshenRenderer::new);
        event.registerEntityRenderer(ModEntities.END_SLIME.get(), EndSlimeRenderer::new);
        event.registerEntityRenderer(ModEntities.END_FISH.get(), EndFishRenderer::new);
        event.registerEntityRenderer(ModEntities.CUBOZOA.get(), CubozoaRenderer::new);
        // One renderer per catalog fish, using its layer and shape; rays and mantas don't flop.
        for (var row : FishCatalog.ALL) {
            // The flag is worked out before the lambda, so the factory captures a fixed boolean
            // rather than the row's behavior. For example, a row whose behavior is MANTA gives
            // false. Any behavior not listed falls to default and gives true.
            var flops = switch (row.behavior()) {
                case ELECTRIC_RAY, STING_RAY, MANTA -> false;
                default -> true;
            };
            // fishType and FishModels.layer take the same id. onRegisterLayerDefinitions registers
            // FishModels.layer(row.id()) for every row of FishCatalog.ALL, so the layer key each
            // fish renderer receives has a registered mesh. Adding a catalog row covers both
            // sides.
            event.registerEntityRenderer(ModEntities.fishType(row.id()),
                    ctx -> new FishRenderer(ctx,
                            FishModels.layer(row.id()), row.shape(), flops));
        }
    }

    /** Map codecs for the custom special model renderers. */
    @SubscribeEvent
    public static void onRegisterSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
        // Each id names a special renderer type that item model definitions can refer to. The
        // paired Unbaked MAP_CODEC reads that definition's fields into an unbaked renderer, which
        // is baked later.
        event.register(MiniEnderDragonSpecialRenderer.ID,
                MiniEnderDragonSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniWitherSpecialRenderer.ID,
                MiniWitherSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniElderGuardianSpecialRenderer.ID,
                MiniElderGuardianSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniWardenSpecialRenderer.ID,
                MiniWardenSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniBabyDragonSpecialRenderer.ID,
                MiniBabyDragonSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniMimicSpecialRenderer.ID,
                MiniMimicSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(MiniMobSpecialRenderer.ID,
                MiniMobSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(ChargedTntSpecialRenderer.ID,
                ChargedTntSpecialRenderer.Unbaked.MAP_CODEC);
        event.register(PatternedBedSpecialRenderer.ID,
                PatternedBedSpecialRenderer.Unbaked.MAP_CODEC);
    }

    /**
     * Supplies the mesh behind each model layer location. The game bakes them afterwards, so any
     * location that a renderer or onAddLayers bakes must be registered here. Most suppliers are
     * method references that build the mesh only when asked. The fish meshes and the plot villager
     * armor set are built while this method runs.
     */
    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both locations are baked in onAddLayers for the pillager's IllagerArmorLayer. The outer
        // and inner armor are separate meshes under separate keys.
        event.registerLayerDefinition(IllagerArmorLayer.ARMOR_OUTER, IllagerArmorLayer::createOuterLayer);
        event.registerLayerDefinition(IllagerArmorLayer.ARMOR_INNER, IllagerArmorLayer::createInnerLayer);
        // The cape model's mesh. onAddLayers hands each FactionCapeLayer the context's model set.
        event.registerLayerDefinition(FactionCapeModel.FACTION_CAPE_LAYER, FactionCapeModel::createLayer);
        event.registerLayerDefinition(ArbiterModel.ARBITER_LAYER, ArbiterModel::createLayer);
        // Here both the key and the mesh builder are on ApothecaryRenderer. Most entries take them
        // from a model class, and the mimic mixes the two: its key is on MimicRenderer, its mesh
        // comes from MimicModel.
        event.registerLayerDefinition(ApothecaryRenderer.APOTHECARY_LAYER, ApothecaryRenderer::createLayer);
        // The Orbling's core and shell layers.
        event.registerLayerDefinition(OrblingRenderer.ORBLING_CORE_LAYER, OrblingModel::createCoreLayer);
        event.registerLayerDefinition(OrblingRenderer.ORBLING_SHELL_LAYER, OrblingModel::createShellLayer);
        event.registerLayerDefinition(PlotVillagerModel.LAYER, PlotVillagerModel::createBodyLayer);
        event.registerLayerDefinition(MiniBabyDragonModel.LAYER, MiniBabyDragonModel::createLayer);
        event.registerLayerDefinition(BulwarkRenderer.BULWARK_LAYER, BulwarkRenderer::createLayer);
        event.registerLayerDefinition(ShadeModel.SHADE_LAYER, ShadeModel::createLayer);
        event.registerLayerDefinition(MimicRenderer.MIMIC_LAYER, MimicModel::createBodyLayer);
        event.registerLayerDefinition(CreenderModel.LAYER, CreenderModel::createBodyLayer);
        event.registerLayerDefinition(PatternedBedBlanket.LAYER, PatternedBedBlanket::createLayer);
        event.registerLayerDefinition(EndFishModel.LAYER, EndFishModel::createBodyLayer);
        event.registerLayerDefinition(CubozoaModel.LAYER, CubozoaModel::createBodyLayer);
        // One layer per catalog fish, built from its shape.
        for (var row : FishCatalog.ALL) {
            // FishModels.bodyLayer is called now with the row's shape, and its result is passed as
            // the supplier. Registration is one per fish id, even when several rows share a shape.
            event.registerLayerDefinition(FishModels.layer(row.id()),
                    FishModels.bodyLayer(row.shape()));
        }
        // CataphractRenderer holds both the outer layer key and its mesh builder.
        event.registerLayerDefinition(CataphractRenderer.CATAPHRACT_OUTER_LAYER, CataphractRenderer::createOuterLayer);
        event.registerLayerDefinition(HoglinSkullLayer.SKULL_LAYER,
                HoglinSkullLayer::createSkullLayer);
        // Both helpers receive the event's registration method as a callback, so every layer they
        // define is registered inside this same event.
        ArmorSkinModels.registerLayers(event::registerLayerDefinition);
        BoatLayers.registerLayers(event::registerLayerDefinition);
        // Plot villager armor meshes, registered under the model's own armor layer locations.
        ArmorModelSet<LayerDefinition> plotArmor = PlotVillagerModel.createArmorMeshSet();
        event.registerLayerDefinition(PlotVillagerModel.ARMOR.head(), () -> plotArmor.head());
        event.registerLayerDefinition(PlotVillagerModel.ARMOR.chest(), () -> plotArmor.chest());
        event.registerLayerDefinition(PlotVillagerModel.ARMOR.legs(), () -> plotArmor.legs());
        event.registerLayerDefinition(PlotVillagerModel.ARMOR.feet(), () -> plotArmor.feet());
    }

    /**
     * Adds the leader-eyes layer to the renderer of the given entity type, with separate adult and
     * baby mask textures. Does nothing if the type has no living-entity renderer.
     */
    private static <T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<S>>
            void addLeaderEyes(EntityRenderersEvent.AddLayers event, EntityType<T> type, String adultMask, String babyMask) {
        // getRenderer's result is typed by the type parameters inferred at this call. It is null
        // when the type has no living-entity renderer.
        LivingEntityRenderer<T, S, M> renderer = event.getRenderer(type);
        if (renderer == null) return;
        // Both textures resolve in the exfilcraft namespace under LEADER_EYES. For example,
        // adultMask "zombie.png" gives exfilcraft:textures/entity/leader_eyes/zombie.png. The
        // layer is added after any layers the renderer already has. LEADER_EYES is a compile-time
        // constant, so declaring it below this method does no harm.
        renderer.addLayer(new LeaderZombieEyesLayer<>(renderer,
                Identifier.fromNamespaceAndPath("exfilcraft", LEADER_EYES + adultMask),
                Identifier.fromNamespaceAndPath("exfilcraft", LEADER_EYES + babyMask)));
    }

    /** Texture folder of the leader-eyes masks. */
    private static final String LEADER_EYES = "textures/entity/leader_eyes/";

    /**
     * Adds the leader-eyes layers to the zombie lines, the illager armor layer to the pillager, and
     * the worn-armor skins and faction cape to every player model type.
     */
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Husk and drowned reuse the zombie mask.
        {
            // Zombie, husk and drowned pass one file as both the adult and the baby mask. The
            // zombie villager and zombified piglin name separate baby files.
            addLeaderEyes(event, EntityTypes.ZOMBIE, "zombie.png", "zombie.png");
            addLeaderEyes(event, EntityTypes.HUSK, "zombie.png", "zombie.png");
            addLeaderEyes(event, EntityTypes.DROWNED, "zombie.png", "zombie.png");
            addLeaderEyes(event, EntityTypes.ZOMBIE_VILLAGER, "zombie_villager.png", "zombie_villager_baby.png");
            addLeaderEyes(event, EntityTypes.ZOMBIFIED_PIGLIN, "zombified_piglin.png", "zombified_piglin_baby.png");
        }

        // Illager armor on the pillager; without a pillager renderer no further layers are added.
        {
            // The declared generic types fix how getRenderer's result is typed here. That is what
            // lets IllagerArmorLayer be built against an IllagerModel over IllagerRenderState.
            LivingEntityRenderer<Pillager, IllagerRenderState, IllagerModel<IllagerRenderState>> renderer =
                    event.getRenderer(EntityTypes.PILLAGER);
            if (renderer == null) return;
            // Both parts are baked from the locations registered in onRegisterLayerDefinitions. A
            // location missing there would make bakeLayer fail at this point.
            ModelPart armorOuter = event.getEntityModels().bakeLayer(IllagerArmorLayer.ARMOR_OUTER);
            ModelPart armorInner = event.getEntityModels().bakeLayer(IllagerArmorLayer.ARMOR_INNER);
            renderer.addLayer(new IllagerArmorLayer<>(renderer, armorOuter, armorInner));
        }
        // Worn-armor skins: models baked once, shared by every player renderer.
        Map<String, Map<EquipmentSlot, ArmorSkinModel>> skinModels = ArmorSkinModels.bake(event.getEntityModels());
        // getSkins lists the player model types. A type with no AvatarRenderer is passed over, and
        // every ArmorSkinLayer added reads the same skinModels map.
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> ar = event.getPlayerRenderer(skin);
            if (ar != null) {
                ar.addLayer(new ArmorSkinLayer<>(ar, skinModels));
            }
        }
        // Faction cape on every player renderer.
        for (PlayerModelType skin : event.getSkins()) {
            // This pass starts only after every armor-skin layer is in place. On each player
            // renderer, the cape layer therefore comes after the armor-skin layer in the layer
            // list.
            AvatarRenderer<AbstractClientPlayer> pr = event.getPlayerRenderer(skin);
            if (pr != null) {
                // Unlike the armor-skin layer, the cape layer gets no pre-baked parts. It gets the
                // context's model set and equipment assets instead.
                pr.addLayer(new FactionCapeLayer(pr,
                        event.getContext().getModelSet(), event.getContext().getEquipmentAssets()));
            }
        }
    }

}
