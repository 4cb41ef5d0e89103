/*
 * Tests that post the client's mod-bus registration events through the harness and inspect what
 * the mod registered in response. Each test joins a fresh named client and reads one or more
 * posted events. They cover entity renderers and their baked layers, HUD layers, special item
 * models and item decorations, menu screens and recipe book tabs, effect icons, particle
 * providers, and the key-ring model property. Some checks use exact equality so that any extra
 * registration fails; others use containsAll or containsKey, which allows more.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.registry.ModRecipeBookCategories;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import org.junit.jupiter.api.Test;

/** The client registrations posted on the client's mod bus: renderers, model layers, HUD layers, item models. */
class ClientRegistrationTest {

    @org.junit.jupiter.api.AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /**
     * A TreeSet collapses duplicates and ignores order, so the result can be compared with Set.of
     * by equality.
     */
    private static Set<String> ids(java.util.Collection<Identifier> keys) {
        TreeSet<String> out = new TreeSet<>();
        keys.forEach(k -> out.add(k.toString()));
        return out;
    }

    @Test
    void everyModEntityTypeAndTheWanderingTraderGetARenderer() {
        join("renderersBound");
        var event = posted(EntityRenderersEvent.RegisterRenderers.class);
        List<Identifier> missing = new ArrayList<>();
        // The whole entity registry is walked, and only the exfilcraft namespace is required to
        // have a renderer.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id.getNamespace().equals("exfilcraft") && !event.getEntityRenderers().containsKey(type)) missing.add(id);
        }
        // Comparing with an empty list makes a failure print the ids that lack a renderer.
        assertEquals(List.of(), missing);
        // A vanilla type is included because the mod also binds a renderer for the wandering
        // trader.
        assertTrue(event.getEntityRenderers().containsKey(net.minecraft.world.entity.EntityTypes.WANDERING_TRADER));
    }

    /**
     * Every renderer is built from the registered layer definitions: one that fails may only lack a vanilla layer
     * (the stand-in has none); a missing exfilcraft layer means a renderer uses a layer that was never registered.
     */
    @Test
    void renderersBakeOnlyRegisteredModLayersAndBoatsUseBoatRenderer() {
        join("renderersBake");
        var renderers = posted(EntityRenderersEvent.RegisterRenderers.class);
        // The context the client baked the registered layer definitions into.
        var ctx = posted(EntityRenderersEvent.AddLayers.class).getContext();
        List<String> bad = new ArrayList<>();
        int boats = 0;
        for (var e : renderers.getEntityRenderers().entrySet()) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getKey()).toString();
            try {
                // Each renderer factory is built against the context the baked layers went into; a
                // missing layer throws IllegalArgumentException.
                var renderer = e.getValue().create(ctx);
                // Boats are found only by the id suffix, and each one must build as a
                // BoatRenderer.
                if (id.endsWith("_boat")) {
                    assertInstanceOf(BoatRenderer.class, renderer, id);
                    boats++;
                }
            } catch (IllegalArgumentException ex) {
                // String.valueOf keeps a null message from throwing; only failures naming a
                // vanilla layer are allowed through.
                if (!String.valueOf(ex.getMessage()).startsWith("No model for layer minecraft:")) bad.add(id + ": " + ex.getMessage());
            }
        }
        assertEquals(List.of(), bad);
        // Only boats whose renderer was built are counted, so adding or dropping a boat type
        // changes this pinned count.
        assertEquals(66, boats);
    }

    @Test
    void hudLayersRegistered() {
        join("hudLayers");
        var event = posted(RegisterGuiLayersEvent.class);
        // This is exact equality: a seventh layer, or a missing one, fails the test.
        assertEquals(Set.of("exfilcraft:raid_hud", "exfilcraft:location_title", "exfilcraft:portal_overlay",
                "exfilcraft:quest_tracker", "exfilcraft:squad_status", "exfilcraft:raid_locator_bar"),
                ids(event.getLayers().keySet()));
    }

    @Test
    void specialItemModelsAndDaggerDecorationsRegistered() {
        join("specialModels");
        // containsAll allows other special model codecs beyond these four.
        assertTrue(ids(posted(RegisterSpecialModelRendererEvent.class).getCodecs().keySet()).containsAll(Set.of(
                "exfilcraft:charged_tnt", "exfilcraft:patterned_bed", "exfilcraft:mini_baby_dragon", "exfilcraft:mini")));
        TreeSet<String> decorated = new TreeSet<>();
        // Only the item path is kept, so the namespace is not checked here.
        posted(RegisterItemDecorationsEvent.class).getDecorators().keySet()
                .forEach(i -> decorated.add(BuiltInRegistries.ITEM.getKey(i).getPath()));
        // Exactly these eight daggers carry a decoration, and no other item does.
        assertEquals(Set.of("wooden_dagger", "stone_dagger", "copper_dagger", "golden_dagger", "iron_dagger",
                "diamond_dagger", "netherite_dagger", "echo_dagger"), decorated);
    }

    @Test
    void menuScreensAndRecipeBookSearchTabsBound() {
        join("menuScreens");
        var screens = posted(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent.class).getScreens();
        for (var menu : List.of(ModMenus.AUCTION_TRADE, ModMenus.PLOT_VILLAGER_EQUIPMENT, ModMenus.REPAIRSMITH,
                ModMenus.DISENCHANT, ModMenus.DISENCHANT_ROD, ModMenus.DISENCHANT_BOW, ModMenus.ENCHANT_BENCH,
                ModMenus.BACKPACK, ModMenus.FLETCHING, ModMenus.KILN, ModMenus.TABLE_SAW)) {
            // The menu id is the failure message, so a failure names the menu without a screen.
            assertTrue(screens.containsKey(menu.get()), menu.getId().toString());
        }
        var tabs = posted(net.neoforged.neoforge.client.event.RegisterRecipeBookSearchCategoriesEvent.class)
                .getSearchCategories();
        // List equality means the order of the kiln tabs is part of the check.
        assertEquals(List.of(ModRecipeBookCategories.KILN_BLOCKS.get(), ModRecipeBookCategories.KILN_MISC.get()),
                tabs.get(KilnSearchCategory.KILN));
        assertEquals(List.of(ModRecipeBookCategories.FLETCHING_ARROWS.get(), ModRecipeBookCategories.FLETCHING_BOLTS.get()),
                tabs.get(FletchingSearchCategory.FLETCHING));
    }

    @Test
    void effectIconsRegistered() {
        join("effectIcons");
        // Posting the event fills the static REGISTERED map that is read below.
        posted(net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent.class);
        var icons = net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions.REGISTERED;
        assertInstanceOf(AfkEffectIcon.class, icons.get(com.renrito.exfilcraft.registry.ModEffects.AFK.value()));
        assertInstanceOf(UnburdenedEffectIcon.class, icons.get(com.renrito.exfilcraft.registry.ModEffects.UNBURDENED.value()));
        assertInstanceOf(WantedEffectIcon.class, icons.get(com.renrito.exfilcraft.registry.ModEffects.WANTED.value()));
    }

    @Test
    void everyModParticleTypeHasAProvider() {
        join("particleProviders");
        var providers = posted(net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent.class).getProviders();
        List<Identifier> missing = new ArrayList<>();
        for (var type : BuiltInRegistries.PARTICLE_TYPE) {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id.getNamespace().equals("exfilcraft") && !providers.containsKey(type)) missing.add(id);
        }
        assertEquals(List.of(), missing);
        // The runic glyph is checked by name as well, on top of the registry-wide loop.
        assertTrue(providers.containsKey(com.renrito.exfilcraft.registry.ModParticles.RUNIC_GLYPH.get()));
    }

    /**
     * Builds a key ring holding the given items as bundle contents and reads the property for it.
     * The level and entity are null, the seed is 0, and the context is GUI.
     */
    private static String keyRing(net.minecraft.world.item.Item... items) {
        ItemStack ring = new ItemStack(ModItems.KEY_RING.get());
        List<ItemStackTemplate> contents = new ArrayList<>();
        for (var item : items) contents.add(new ItemStackTemplate(item));
        ring.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(contents));
        return new KeyRingContents().get(ring, null, null, 0, ItemDisplayContext.GUI);
    }

    @Test
    void keyRingPropertyJoinsKeyKindsInFixedOrder() {
        join("keyRingProperty");
        assertTrue(posted(RegisterSelectItemModelPropertyEvent.class).getProperties()
                .containsKey(KeyRingContents.ID));
        // Two tier-3 keys and one rusty key, given out of order, come out in a fixed order with
        // the repeat counted once.
        assertEquals("rusty_red", keyRing(ModItems.TIER_3_KEY.get(), ModItems.RUSTY_KEY.get(), ModItems.TIER_3_KEY.get()));
        assertEquals("yellow_orange_trial_ominous", keyRing(Items.OMINOUS_TRIAL_KEY, Items.TRIAL_KEY,
                ModItems.TIER_2_KEY.get(), ModItems.TIER_1_KEY.get()));
        // A ring holding only a non-key item, or holding nothing, yields null instead of an empty
        // string.
        assertNull(keyRing(Items.STICK));
        assertNull(keyRing());
    }
}
