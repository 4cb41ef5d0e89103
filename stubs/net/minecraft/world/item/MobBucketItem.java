// Stand-in for Minecraft's class MobBucketItem: a bucket holding a mob.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final EntityType<?> type;

    public MobBucketItem(EntityType<?> type, Fluid content, SoundEvent emptySound, Item.Properties properties) {
        // Drops the fluid and the sound, which the game keeps.
        super(properties);
        this.type = type;
    }

    MobBucketItem(Item.Properties properties) {
        this(null, null, null, properties);
    }
}
