// Stand-in for Minecraft's record Equippable: the slot an item is worn in and its look.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId) {
    // The game's text form: {slot: the slot's name, asset_id}.
    public static final Codec<Equippable> CODEC = RecordCodecBuilder.create(i -> i.group(
            StringRepresentable.fromEnum(EquipmentSlot::values).fieldOf("slot").forGetter(Equippable::slot),
            ResourceKey.codec(EquipmentAssets.ROOT_ID).optionalFieldOf("asset_id").forGetter(Equippable::assetId)
    ).apply(i, Equippable::new));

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
