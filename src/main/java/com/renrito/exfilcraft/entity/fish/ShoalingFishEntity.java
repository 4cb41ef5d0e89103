package com.renrito.exfilcraft.entity.fish;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Shared behavior for the shoaling fish variants. Vanilla's
 * {@link AbstractSchoolingFish} supplies grouping; this adds fish-bucket support
 * keyed off the catalog row.
 */
public class ShoalingFishEntity extends AbstractSchoolingFish {
    /**
     * This is the catalog row the fish was created from. It drives the bucket item and school
     * size.
     */
    protected final FishCatalog.Entry row;

    public ShoalingFishEntity(EntityType<? extends AbstractSchoolingFish> type, Level level, FishCatalog.Entry row) {
        super(type, level);
        this.row = row;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // The bucket item is looked up by catalog id, so every shoaling row needs a matching fish
        // bucket.
        return new ItemStack(ModItems.fishBucket(this.row.id()));
    }

    @Override
    protected SoundEvent getFlopSound() {
        // Shoaling fish use the tropical fish flop sound, while solitary ones use the salmon flop.
        return SoundEvents.TROPICAL_FISH_FLOP;
    }

    /** Catalog school-size override; 0 keeps the vanilla default. */
    @Override
    public int getMaxSchoolSize() {
        // A row value above zero wins, so anchovy caps its school at 24. Zero or less falls back
        // to the vanilla maximum.
        return this.row.schoolSize() > 0 ? this.row.schoolSize() : super.getMaxSchoolSize();
    }
}
