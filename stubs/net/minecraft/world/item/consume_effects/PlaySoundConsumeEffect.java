// Stand-in for Minecraft's record PlaySoundConsumeEffect: plays a sound on consume.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record PlaySoundConsumeEffect(Holder<SoundEvent> sound) implements ConsumeEffect {
    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity user) {
        return true;
    }
}
