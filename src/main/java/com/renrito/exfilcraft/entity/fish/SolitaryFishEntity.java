package com.renrito.exfilcraft.entity.fish;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Shared behavior for the solitary fish variants. Vanilla's
 * {@link AbstractFish} supplies swimming AI; this adds fish-bucket support
 * keyed off the catalog row.
 */
public class SolitaryFishEntity extends AbstractFish {
    /**
     * This is the catalog row the fish was created from. Subclasses read it, for example to find
     * out whether a ray is electric.
     */
    protected final FishCatalog.Entry row;

    public SolitaryFishEntity(EntityType<? extends AbstractFish> type, Level level, FishCatalog.Entry row) {
        super(type, level);
        this.row = row;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // The bucket item is looked up by catalog id, so every solitary row needs a matching fish
        // bucket.
        return new ItemStack(ModItems.fishBucket(this.row.id()));
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.SALMON_FLOP;
    }
}
