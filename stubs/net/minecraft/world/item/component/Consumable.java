// Stand-in for Minecraft's record Consumable: how an item is eaten or drunk and what it does then.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, boolean hasConsumeParticles,
        List<ConsumeEffect> onConsumeEffects) {

    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    public static class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder animation(ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        /**
         * This stub ignores the sound; Minecraft's builder keeps it for the built Consumable.
         */
        public Builder sound(Object sound) {
            return this;
        }

        /**
         * This stub ignores the sound; Minecraft adds it as a play-sound consume effect.
         */
        public Builder soundAfterConsume(Object sound) {
            return this;
        }

        public Builder hasConsumeParticles(boolean particles) {
            this.hasConsumeParticles = particles;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, hasConsumeParticles, List.copyOf(effects));
        }
    }
}
