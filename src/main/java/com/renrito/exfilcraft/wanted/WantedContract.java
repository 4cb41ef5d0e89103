/*
 * Builds and reads contract items. create stamps a contract item with an Info component and a gold
 * name. infoOf reads that component back, but only from contract items. expire removes the
 * component, so infoOf then returns null for that stack. Info carries a persistent codec for
 * saving and a stream codec for network sync.
 */
package com.renrito.exfilcraft.wanted;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Wanted contracts. A contract is a {@code wanted_contract} item whose data
 * component records which marked player it targets, that player's display
 * name, and a serial.
 */
public final class WantedContract {
    private WantedContract() {
    }

    /** Data stored on a contract item. */
    public record Info(UUID target, String targetName, int serial) {
        /**
         * target is required, so saved item data that lacks it fails to decode. A missing
         * targetName loads as empty and a missing serial loads as 0.
         */
        public static final Codec<Info> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("target").forGetter(Info::target),
                Codec.STRING.optionalFieldOf("targetName", "").forGetter(Info::targetName),
                Codec.INT.optionalFieldOf("serial", 0).forGetter(Info::serial))
                .apply(i, Info::new));

        /**
         * The field order here fixes the wire order: the UUID, then the UTF-8 name, then the
         * serial as a variable-length int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Info> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Info::target,
                ByteBufCodecs.STRING_UTF8, Info::targetName,
                ByteBufCodecs.VAR_INT, Info::serial,
                Info::new);
    }

    /** Makes a contract item against the given target. */
    public static ItemStack create(UUID target, String targetName, int serial) {
        ItemStack stack = new ItemStack(ModItems.WANTED_CONTRACT.get());
        stack.set(ModDataComponents.WANTED_CONTRACT.get(),
                new Info(target, targetName, serial));
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Wanted Contract: " + targetName).withStyle(ChatFormatting.GOLD));
        return stack;
    }

    /**
     * Returns null for a null, empty or non-contract stack. It also returns null for a contract
     * item that has no component, as after expire.
     */
    public static Info infoOf(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.is(ModItems.WANTED_CONTRACT.get())) {
            return null;
        }
        return stack.get(ModDataComponents.WANTED_CONTRACT.get());
    }

    /** Marks a contract void: strips its contract data and renames it. */
    public static void expire(ItemStack stack) {
        // Removing the component, rather than changing it, is what makes infoOf return null for
        // this stack from now on. The item itself stays a contract item.
        stack.remove(ModDataComponents.WANTED_CONTRACT.get());
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Expired Wanted Contract").withStyle(ChatFormatting.GRAY));
    }
}
