// Stand-in for Minecraft's record Equippable: the slot an item is worn in and its look.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static class Builder {
        private final EquipmentSlot slot;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();

        Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) {
            this.assetId = Optional.of(asset);
            return this;
        }

        /**
         * The sound, swappable and damage-on-hurt setters drop their argument; the game's builder
         * stores each one in the built Equippable.
         */
        public Builder setEquipSound(Object sound) {
            return this;
        }

        public Builder setSwappable(boolean swappable) {
            return this;
        }

        public Builder setDamageOnHurt(boolean damage) {
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, assetId);
        }
    }
}
