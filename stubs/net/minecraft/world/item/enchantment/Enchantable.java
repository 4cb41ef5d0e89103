// Stand-in for Minecraft's record Enchantable: an item's enchantability.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.ExtraCodecs;

public record Enchantable(int value) {
    // The game's text form: {value: a positive int}.
    public static final Codec<Enchantable> CODEC = RecordCodecBuilder.create(i -> i.group(
            ExtraCodecs.POSITIVE_INT.fieldOf("value").forGetter(Enchantable::value)
    ).apply(i, Enchantable::new));
}
