// Stand-in for NeoForge's class LivingEntityUseItemEvent: a living entity starts, keeps, stops or finishes using an item.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private int duration;

    public LivingEntityUseItemEvent(LivingEntity livingEntity, ItemStack item, int duration) {
        super(livingEntity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public static class Start extends LivingEntityUseItemEvent implements ICancellableEvent {

        public Start(LivingEntity livingEntity, ItemStack item, int duration) {
            super(livingEntity, item, duration);
        }
    }

    public static class Tick extends LivingEntityUseItemEvent implements ICancellableEvent {

        public Tick(LivingEntity livingEntity, ItemStack item, int duration) {
            super(livingEntity, item, duration);
        }
    }

    public static class Stop extends LivingEntityUseItemEvent implements ICancellableEvent {

        public Stop(LivingEntity livingEntity, ItemStack item, int duration) {
            super(livingEntity, item, duration);
        }
    }

    /**
     * NeoForge's Finish also carries a result stack that listeners can read and replace, but this
     * stub keeps only the item and the duration it is given.
     */
    public static class Finish extends LivingEntityUseItemEvent {

        public Finish(LivingEntity livingEntity, ItemStack item, int duration) {
            super(livingEntity, item, duration);
        }
    }
}
