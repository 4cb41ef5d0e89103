package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterSelectItemModelPropertyEvent;

import org.jspecify.annotations.Nullable;

/**
 * Select-model property for the key ring: the kinds of key stored in its bundle contents, joined with {@code _} in
 * a fixed order (e.g. {@code yellow_red}), or null when it holds no keys.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public record KeyRingContents() implements SelectItemModelProperty<String> {
    /** The key types the ring can carry, in the fixed bit order that spells each mask. */
    private enum Kind {
        /**
         * The ordinal is the bit index and sets the order of the joined name. Reordering or
         * renaming changes every value the item model must match. An int mask holds at most 32
         * kinds.
         */
        RUSTY("rusty"),
        YELLOW("yellow"),
        ORANGE("orange"),
        RED("red"),
        TRIAL("trial"),
        OMINOUS("ominous");

        final String part;

        Kind(String part) {
            this.part = part;
        }

        /**
         * Compared by identity against the registered items; any other item gives null.
         */
        static @Nullable Kind of(Item item) {
            if (item == ModItems.RUSTY_KEY.get()) return RUSTY;
            if (item == ModItems.TIER_1_KEY.get()) return YELLOW;
            if (item == ModItems.TIER_2_KEY.get()) return ORANGE;
            if (item == ModItems.TIER_3_KEY.get()) return RED;
            // Vanilla trial keys show on the ring too.
            if (item == Items.TRIAL_KEY) return TRIAL;
            if (item == Items.OMINOUS_TRIAL_KEY) return OMINOUS;
            return null;
        }
    }

    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "keyring_contents");
    /**
     * A unit codec: the property has no fields, so every instance encodes the same way.
     */
    private static final MapCodec<KeyRingContents> MAP_CODEC = MapCodec.unit(new KeyRingContents());
    public static final SelectItemModelProperty.Type<KeyRingContents, String> TYPE =
            SelectItemModelProperty.Type.create(MAP_CODEC, Codec.STRING);

    @SubscribeEvent
    public static void onRegisterProperties(RegisterSelectItemModelPropertyEvent event) {
        event.register(ID, TYPE);
    }

    @Override
    public @Nullable String get(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        // No bundle component, or an empty bundle, gives null.
        if (contents == null || contents.isEmpty()) return null;
        // Only keys count: a bundle holding no keys yields null, whatever else is in it.
        int mask = 0;
        // Several keys of one kind set the same bit, so two yellow keys still give "yellow".
        for (ItemStackTemplate item : contents.items()) {
            Kind kind = Kind.of(item.item().value());
            if (kind != null) mask |= (1 << kind.ordinal());
        }
        // Yellow (bit 1) and red (bit 3) give mask 0b1010 = 10, which becomes "yellow_red".
        return mask == 0 ? null : nameFor(mask);
    }

    /** The value for a key mask: the present kinds in bit order, joined with {@code _}. */
    private static String nameFor(int mask) {
        StringBuilder sb = new StringBuilder();
        // values() runs in ordinal order, so the name is the same whatever order the keys sit in
        // the bundle.
        for (Kind kind : Kind.values()) {
            if ((mask & (1 << kind.ordinal())) != 0) {
                if (!sb.isEmpty()) sb.append('_');
                sb.append(kind.part);
            }
        }
        return sb.toString();
    }

    @Override
    public Codec<String> valueCodec() {
        return Codec.STRING;
    }

    @Override
    public SelectItemModelProperty.Type<? extends SelectItemModelProperty<String>, String> type() {
        return TYPE;
    }
}
