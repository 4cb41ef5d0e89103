package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.item.AmmoCatalog;
import com.renrito.exfilcraft.item.AmmoItem;
import com.renrito.exfilcraft.item.AmmoVariant;
import com.renrito.exfilcraft.item.BoltItem;
import com.renrito.exfilcraft.item.EchoArrowItem;
import com.renrito.exfilcraft.item.ReinforcedArrowItem;
import com.renrito.exfilcraft.item.TippedBoltItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All of Exfilcraft's items, including one projectile registration per
 * {@link AmmoCatalog} variant plus the standalone projectiles and boats.
 */
public final class ModItems {

    /**
     * Static fields initialize top to bottom, so this register must stay the first field; every
     * registration below, including the AMMO map built by registerAmmo(), calls into it during
     * class initialization. Each DeferredItem holds a handle whose get() resolves only after the
     * item registry event has run.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");

    /** Reinforced Arrows, see {@link ReinforcedArrowItem}. */
    public static final DeferredItem<Item> REINFORCED_ARROWS =
            registerCollectible("reinforced_arrows", "Reinforced Arrows",
                    UnaryOperator.identity(),
                    ReinforcedArrowItem::new);

    /** Echo arrow, see {@link EchoArrowItem}. */
    public static final DeferredItem<EchoArrowItem> ECHO_ARROW =
            ITEMS.registerItem("echo_arrow", EchoArrowItem::new);

    /** Bolt ammunition, see {@link BoltItem}. */
    public static final DeferredItem<BoltItem> BOLT =
            ITEMS.registerItem("bolt", BoltItem::new);

    /** Bolt carrying potion contents, see {@link TippedBoltItem}. */
    public static final DeferredItem<TippedBoltItem> TIPPED_BOLT =
            ITEMS.registerItem("tipped_bolt", props -> new TippedBoltItem(props
                    .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
                    .component(DataComponents.POTION_DURATION_SCALE, 0.125f)));

    // ----- Boats & chest boats: one item per boat entity type (see ModEntities). -----
    public static final DeferredItem<BoatItem> HELIX_TREE_BOAT =
            ITEMS.registerItem("helix_tree_boat", props -> new BoatItem(
                    ModEntities.HELIX_TREE_BOAT.get(), props.stacksTo(1)));

    /**
     * As with every boat entry, the ModEntities lookup sits inside the lambda, so it runs when the
     * registry constructs the item, not during class initialization. The entity type must be
     * resolvable at that point. Boats are limited to a stack size of one, and each chest boat item
     * is tied to its own chest-boat entity type.
     */
    public static final DeferredItem<BoatItem> HELIX_TREE_CHEST_BOAT =
            ITEMS.registerItem("helix_tree_chest_boat", props -> new BoatItem(
                    ModEntities.HELIX_TREE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LACUGROVE_BOAT =
            ITEMS.registerItem("lacugrove_boat", props -> new BoatItem(
                    ModEntities.LACUGROVE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LACUGROVE_CHEST_BOAT =
            ITEMS.registerItem("lacugrove_chest_boat", props -> new BoatItem(
                    ModEntities.LACUGROVE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PYTHADENDRON_BOAT =
            ITEMS.registerItem("pythadendron_boat", props -> new BoatItem(
                    ModEntities.PYTHADENDRON_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PYTHADENDRON_CHEST_BOAT =
            ITEMS.registerItem("pythadendron_chest_boat", props -> new BoatItem(
                    ModEntities.PYTHADENDRON_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LUCERNIA_BOAT =
            ITEMS.registerItem("lucernia_boat", props -> new BoatItem(
                    ModEntities.LUCERNIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LUCERNIA_CHEST_BOAT =
            ITEMS.registerItem("lucernia_chest_boat", props -> new BoatItem(
                    ModEntities.LUCERNIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> TENANEA_BOAT =
            ITEMS.registerItem("tenanea_boat", props -> new BoatItem(
                    ModEntities.TENANEA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> TENANEA_CHEST_BOAT =
            ITEMS.registerItem("tenanea_chest_boat", props -> new BoatItem(
                    ModEntities.TENANEA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> UMBRELLA_TREE_BOAT =
            ITEMS.registerItem("umbrella_tree_boat", props -> new BoatItem(
                    ModEntities.UMBRELLA_TREE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> UMBRELLA_TREE_CHEST_BOAT =
            ITEMS.registerItem("umbrella_tree_chest_boat", props -> new BoatItem(
                    ModEntities.UMBRELLA_TREE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MOSSY_GLOWSHROOM_BOAT =
            ITEMS.registerItem("mossy_glowshroom_boat", props -> new BoatItem(
                    ModEntities.MOSSY_GLOWSHROOM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MOSSY_GLOWSHROOM_CHEST_BOAT =
            ITEMS.registerItem("mossy_glowshroom_chest_boat", props -> new BoatItem(
                    ModEntities.MOSSY_GLOWSHROOM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JELLYSHROOM_BOAT =
            ITEMS.registerItem("jellyshroom_boat", props -> new BoatItem(
                    ModEntities.JELLYSHROOM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JELLYSHROOM_CHEST_BOAT =
            ITEMS.registerItem("jellyshroom_chest_boat", props -> new BoatItem(
                    ModEntities.JELLYSHROOM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> END_LOTUS_BOAT =
            ITEMS.registerItem("end_lotus_boat", props -> new BoatItem(
                    ModEntities.END_LOTUS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> END_LOTUS_CHEST_BOAT =
            ITEMS.registerItem("end_lotus_chest_boat", props -> new BoatItem(
                    ModEntities.END_LOTUS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BLACKWOOD_BOAT =
            ITEMS.registerItem("blackwood_boat", props -> new BoatItem(
                    ModEntities.BLACKWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BLACKWOOD_CHEST_BOAT =
            ITEMS.registerItem("blackwood_chest_boat", props -> new BoatItem(
                    ModEntities.BLACKWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BRIMWOOD_BOAT =
            ITEMS.registerItem("brimwood_boat", props -> new BoatItem(
                    ModEntities.BRIMWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BRIMWOOD_CHEST_BOAT =
            ITEMS.registerItem("brimwood_chest_boat", props -> new BoatItem(
                    ModEntities.BRIMWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> COBALT_BOAT =
            ITEMS.registerItem("cobalt_boat", props -> new BoatItem(
                    ModEntities.COBALT_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> COBALT_CHEST_BOAT =
            ITEMS.registerItem("cobalt_chest_boat", props -> new BoatItem(
                    ModEntities.COBALT_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JOSHUA_BOAT =
            ITEMS.registerItem("joshua_boat", props -> new BoatItem(
                    ModEntities.JOSHUA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> JOSHUA_CHEST_BOAT =
            ITEMS.registerItem("joshua_chest_boat", props -> new BoatItem(
                    ModEntities.JOSHUA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAGNOLIA_BOAT =
            ITEMS.registerItem("magnolia_boat", props -> new BoatItem(
                    ModEntities.MAGNOLIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAGNOLIA_CHEST_BOAT =
            ITEMS.registerItem("magnolia_chest_boat", props -> new BoatItem(
                    ModEntities.MAGNOLIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAPLE_BOAT =
            ITEMS.registerItem("maple_boat", props -> new BoatItem(
                    ModEntities.MAPLE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> MAPLE_CHEST_BOAT =
            ITEMS.registerItem("maple_chest_boat", props -> new BoatItem(
                    ModEntities.MAPLE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PALM_BOAT =
            ITEMS.registerItem("palm_boat", props -> new BoatItem(
                    ModEntities.PALM_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PALM_CHEST_BOAT =
            ITEMS.registerItem("palm_chest_boat", props -> new BoatItem(
                    ModEntities.PALM_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PINE_BOAT =
            ITEMS.registerItem("pine_boat", props -> new BoatItem(
                    ModEntities.PINE_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> PINE_CHEST_BOAT =
            ITEMS.registerItem("pine_chest_boat", props -> new BoatItem(
                    ModEntities.PINE_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> REDWOOD_BOAT =
            ITEMS.registerItem("redwood_boat", props -> new BoatItem(
                    ModEntities.REDWOOD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> REDWOOD_CHEST_BOAT =
            ITEMS.registerItem("redwood_chest_boat", props -> new BoatItem(
                    ModEntities.REDWOOD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WILLOW_BOAT =
            ITEMS.registerItem("willow_boat", props -> new BoatItem(
                    ModEntities.WILLOW_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WILLOW_CHEST_BOAT =
            ITEMS.registerItem("willow_chest_boat", props -> new BoatItem(
                    ModEntities.WILLOW_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WISTERIA_BOAT =
            ITEMS.registerItem("wisteria_boat", props -> new BoatItem(
                    ModEntities.WISTERIA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WISTERIA_CHEST_BOAT =
            ITEMS.registerItem("wisteria_chest_boat", props -> new BoatItem(
                    ModEntities.WISTERIA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LARCH_BOAT =
            ITEMS.registerItem("larch_boat", props -> new BoatItem(
                    ModEntities.LARCH_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> LARCH_CHEST_BOAT =
            ITEMS.registerItem("larch_chest_boat", props -> new BoatItem(
                    ModEntities.LARCH_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> DEAD_BOAT =
            ITEMS.registerItem("dead_boat", props -> new BoatItem(
                    ModEntities.DEAD_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> DEAD_CHEST_BOAT =
            ITEMS.registerItem("dead_chest_boat", props -> new BoatItem(
                    ModEntities.DEAD_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> EUCALYPTUS_BOAT =
            ITEMS.registerItem("eucalyptus_boat", props -> new BoatItem(
                    ModEntities.EUCALYPTUS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> EUCALYPTUS_CHEST_BOAT =
            ITEMS.registerItem("eucalyptus_chest_boat", props -> new BoatItem(
                    ModEntities.EUCALYPTUS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> ASHEN_BOAT =
            ITEMS.registerItem("ashen_boat", props -> new BoatItem(
                    ModEntities.ASHEN_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> ASHEN_CHEST_BOAT =
            ITEMS.registerItem("ashen_chest_boat", props -> new BoatItem(
                    ModEntities.ASHEN_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SILVER_BIRCH_BOAT =
            ITEMS.registerItem("silver_birch_boat", props -> new BoatItem(
                    ModEntities.SILVER_BIRCH_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SILVER_BIRCH_CHEST_BOAT =
            ITEMS.registerItem("silver_birch_chest_boat", props -> new BoatItem(
                    ModEntities.SILVER_BIRCH_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SMALL_OAK_BOAT =
            ITEMS.registerItem("small_oak_boat", props -> new BoatItem(
                    ModEntities.SMALL_OAK_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SMALL_OAK_CHEST_BOAT =
            ITEMS.registerItem("small_oak_chest_boat", props -> new BoatItem(
                    ModEntities.SMALL_OAK_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BAOBAB_BOAT =
            ITEMS.registerItem("baobab_boat", props -> new BoatItem(
                    ModEntities.BAOBAB_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> BAOBAB_CHEST_BOAT =
            ITEMS.registerItem("baobab_chest_boat", props -> new BoatItem(
                    ModEntities.BAOBAB_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CYPRESS_BOAT =
            ITEMS.registerItem("cypress_boat", props -> new BoatItem(
                    ModEntities.CYPRESS_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CYPRESS_CHEST_BOAT =
            ITEMS.registerItem("cypress_chest_boat", props -> new BoatItem(
                    ModEntities.CYPRESS_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> KAPOK_BOAT =
            ITEMS.registerItem("kapok_boat", props -> new BoatItem(
                    ModEntities.KAPOK_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> KAPOK_CHEST_BOAT =
            ITEMS.registerItem("kapok_chest_boat", props -> new BoatItem(
                    ModEntities.KAPOK_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SOCOTRA_BOAT =
            ITEMS.registerItem("socotra_boat", props -> new BoatItem(
                    ModEntities.SOCOTRA_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> SOCOTRA_CHEST_BOAT =
            ITEMS.registerItem("socotra_chest_boat", props -> new BoatItem(
                    ModEntities.SOCOTRA_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CRIMSON_BOAT =
            ITEMS.registerItem("crimson_boat", props -> new BoatItem(
                    ModEntities.CRIMSON_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> CRIMSON_CHEST_BOAT =
            ITEMS.registerItem("crimson_chest_boat", props -> new BoatItem(
                    ModEntities.CRIMSON_CHEST_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WARPED_BOAT =
            ITEMS.registerItem("warped_boat", props -> new BoatItem(
                    ModEntities.WARPED_BOAT.get(), props.stacksTo(1)));

    public static final DeferredItem<BoatItem> WARPED_CHEST_BOAT =
            ITEMS.registerItem("warped_chest_boat", props -> new BoatItem(
                    ModEntities.WARPED_CHEST_BOAT.get(), props.stacksTo(1)));

    /** Every generated ammo item, keyed by its variant. */
    public static final Map<AmmoVariant, DeferredItem<AmmoItem>> AMMO = registerAmmo();

    /**
     * Runs during static initialization, after every fixed item above, so generated ids must not
     * reuse any fixed name such as "bolt" or "echo_arrow". A repeated registry name is rejected by
     * DeferredRegister.
     */
    private static Map<AmmoVariant, DeferredItem<AmmoItem>> registerAmmo() {
        // Insertion order keeps AMMO iterating in the same order as AmmoCatalog.GENERATED, which
        // is also the order the items are registered in.
        Map<AmmoVariant, DeferredItem<AmmoItem>> map = new LinkedHashMap<>();
        for (AmmoVariant variant : AmmoCatalog.GENERATED) {
            // The variant is captured by the lambda, so its components are applied only when the
            // registry builds the item, not here. One AmmoItem is registered per generated
            // variant, named by variant.id().
            map.put(variant, ITEMS.registerItem(variant.id(),
                    props -> new AmmoItem(ammoProperties(props, variant), variant)));
        }
        // The map is local, so this read-only view is the only reference to it. Callers can look
        // variants up but cannot add or replace entries.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Builds on the properties the register supplies and returns them. Each component call is
     * reassigned to props so the additions carry through to the return.
     */
    private static Item.Properties ammoProperties(Item.Properties props, AmmoVariant variant) {
        // Tipped variants start with empty potion contents, the same defaults as TIPPED_BOLT. A
        // duration scale of 0.125 shortens effects applied on hit, for example a 3600-tick effect
        // becomes 450 ticks.
        if (variant.tipped()) {
            props = props.component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
                    .component(DataComponents.POTION_DURATION_SCALE, 0.125f);
        }
        // Reinforced ammo is marked NO_TRADE and always shows the enchantment glint, whether or
        // not it is tipped.
        if (variant.form() == AmmoVariant.Form.REINFORCED) {
            props = props.component(ModDataComponents.NO_TRADE.get(), true)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            // Tipped reinforced ammo keeps its default name, because only the untipped branch sets
            // ITEM_NAME.
            if (!variant.tipped()) {
                // Untipped reinforced ammo gets a gold display name.
                props = props.component(DataComponents.ITEM_NAME,
                        Component.literal(variant.displayName())
                                .withStyle(ChatFormatting.GOLD));
            }
        }
        return props;
    }

    /** Looks up the registered item for {@code variant}, or the matching standalone item for variants the catalog doesn't generate. */
    public static Item ammo(AmmoVariant variant) {
        // Lookup is by AmmoVariant equality. A variant built elsewhere, as the overload below
        // does, finds its entry only if its four fields match a generated one. A variant the
        // catalog does not generate yields null and falls through to the fixed items.
        DeferredItem<AmmoItem> registered = AMMO.get(variant);
        if (registered != null) {
            // Valid only after registration has run. Calling this earlier, for example from
            // another static initializer, fails because the handle is not yet bound.
            return registered.get();
        }
        // In the fallback, flight is never consulted. For ARROW only the ECHO material is
        // distinguished, and every other material maps to the vanilla arrow or tipped arrow.
        // Because this is a switch expression over the forms with no default, adding a Form
        // constant will not compile until it gets a case here.
        return switch (variant.form()) {
            case ARROW -> variant.material() == AmmoVariant.Material.ECHO
                    ? ECHO_ARROW.get()
                    : (variant.tipped() ? Items.TIPPED_ARROW : Items.ARROW);
            case REINFORCED -> variant.tipped() ? REINFORCED_TIPPED_ARROW.get() : REINFORCED_ARROWS.get();
            case BOLT -> variant.tipped() ? TIPPED_BOLT.get() : BOLT.get();
        };
    }

    /** Convenience overload of {@link #ammo(AmmoVariant)} for callers with loose form/material/flight/tipped values. */
    public static Item ammo(AmmoVariant.Form form, AmmoVariant.Material material,
                            AmmoVariant.Flight flight, boolean tipped) {
        // Creates a fresh variant on every call. The result therefore depends on value equality in
        // the AMMO lookup, not on identity with a catalog instance.
        return ammo(new AmmoVariant(form, material, flight, tipped));
    }
}
