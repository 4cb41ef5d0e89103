// Stand-in for Minecraft's record PotionContents: an item's potion, custom colour and extra effects.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
        List<MobEffectInstance> customEffects, Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(),
            Optional.empty());
    // The game's text form: {potion, custom_color, custom_effects, custom_name}, or the potion's id alone.
    private static final com.mojang.serialization.Codec<PotionContents> FULL_CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    net.minecraft.core.registries.BuiltInRegistries.POTION.holderByNameCodec().optionalFieldOf("potion")
                            .forGetter(PotionContents::potion),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor),
                    net.minecraft.world.effect.MobEffectInstance.CODEC.listOf().optionalFieldOf("custom_effects", List.of())
                            .forGetter(PotionContents::customEffects),
                    com.mojang.serialization.Codec.STRING.optionalFieldOf("custom_name").forGetter(PotionContents::customName)
            ).apply(i, PotionContents::new));
    public static final com.mojang.serialization.Codec<PotionContents> CODEC = com.mojang.serialization.Codec.withAlternative(
            FULL_CODEC, net.minecraft.core.registries.BuiltInRegistries.POTION.holderByNameCodec(), PotionContents::new);

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of(), Optional.empty());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> out = new ArrayList<>();
        potion.ifPresent(p -> out.addAll(p.value().getEffects()));
        out.addAll(customEffects);
        return out;
    }

    public boolean hasEffects() {
        return getAllEffects().iterator().hasNext();
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().equals(other);
    }

    /** The name under prefix + the potion's base name (e.g. "...effect.healing"), "empty" without a potion. */
    public net.minecraft.network.chat.Component getName(String prefix) {
        String base = customName.orElseGet(() -> potion.map(p -> p.value().name()).orElse("empty"));
        return net.minecraft.network.chat.Component.translatable(prefix + base);
    }

    public int getColor() {
        return customColor.orElse(0xFF385DC6);
    }

    public PotionContents withPotion(Holder<Potion> p) {
        return new PotionContents(Optional.of(p), customColor, customEffects, customName);
    }

    public PotionContents withEffectAdded(MobEffectInstance effect) {
        List<MobEffectInstance> out = new ArrayList<>(customEffects);
        out.add(effect);
        return new PotionContents(potion, customColor, List.copyOf(out), customName);
    }
}
