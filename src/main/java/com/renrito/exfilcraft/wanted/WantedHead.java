package com.renrito.exfilcraft.wanted;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * The Wanted head item: a player head carrying a component that names who it
 * is for and the level they had when they died.
 */
public final class WantedHead {

    private WantedHead() {}

    /**
     * @param target        who was Wanted
     * @param targetName    their name at the moment they died
     * @param capturedLevel their level at the moment they died
     * @param capturedMs    wall-clock time of the kill
     */
    public record Info(UUID target, String targetName, int capturedLevel, long capturedMs) {
        /**
         * Only the target is required. A missing name, level or time decodes as "", 0 and 0, so a
         * stack carrying just a target still counts as a Wanted head.
         */
        public static final Codec<Info> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("target").forGetter(Info::target),
            Codec.STRING.optionalFieldOf("targetName", "").forGetter(Info::targetName),
            Codec.INT.optionalFieldOf("capturedLevel", 0).forGetter(Info::capturedLevel),
            Codec.LONG.optionalFieldOf("capturedMs", 0L).forGetter(Info::capturedMs)
        ).apply(i, Info::new));
        /**
         * The network form always sends all four fields, in this order. Both ends must agree on
         * the order, and unlike CODEC it has no defaults.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Info> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Info::target,
            ByteBufCodecs.STRING_UTF8, Info::targetName,
            ByteBufCodecs.VAR_INT, Info::capturedLevel,
            ByteBufCodecs.VAR_LONG, Info::capturedMs,
            Info::new);
    }

    /** A head of {@code victim}: their skin, a custom name, and the component. */
    public static ItemStack create(ServerPlayer victim, int level) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        // The profile is resolved from the victim's own game profile, so the skin needs no lookup.
        // icon() has only a uuid and leaves the profile unresolved.
        stack.set(DataComponents.PROFILE, ResolvableProfile.createResolved(victim.getGameProfile()));
        stack.set(ModDataComponents.WANTED_HEAD.get(),
            new Info(victim.getUUID(), victim.getGameProfile().name(), level, System.currentTimeMillis()));
        // The name is only for display. Heads are recognised by the component, never by this text.
        stack.set(DataComponents.CUSTOM_NAME,
            Component.literal("Wanted: " + victim.getGameProfile().name()).withStyle(ChatFormatting.RED));
        return stack;
    }

    /**
     * A display head for the HUD, resolved only from the uuid. It carries no
     * Wanted component.
     */
    public static ItemStack icon(UUID target, String targetName) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(target));
        stack.set(DataComponents.CUSTOM_NAME,
            Component.literal("Wanted: " + targetName).withStyle(ChatFormatting.RED));
        return stack;
    }

    /** The component a player head carries, or null. The item alone does not make a Wanted head. */
    public static Info infoOf(ItemStack stack) {
        // Null, empty and non-head stacks give null, so a stack counts only when it is both a
        // player head and carries the component.
        if (stack == null || stack.isEmpty() || !stack.is(Items.PLAYER_HEAD)) return null;
        return stack.get(ModDataComponents.WANTED_HEAD.get());
    }

    /**
     * Same rule as infoOf: the item must be a player head and carry the component.
     */
    public static boolean isHead(ItemStack stack) {
        return infoOf(stack) != null;
    }
}
