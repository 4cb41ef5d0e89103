/*
 * Adds durability wear to pet armor worn in the body slot of non-player living entities, running
 * at the start of each armor-damage call. A hit passes a chain of early returns (positive damage,
 * not a player, a damageable item tagged as pet armor, a source that can hurt it, and no spare
 * from the home-hostile check). It then turns damage into durability points, either by a fixed
 * quarter-of-damage rule or through a per-entity running tally at the configured damage per point.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.events.HomeHostileHandler;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Wears pet armor in the body slot of non-player entities when they take armor damage.
 * Damage is tallied and converted to durability points at the configured rate. */
@Mixin(LivingEntity.class)
public abstract class PetArmorWearMixin {

    /**
     * Damage carried between hits on this one entity; after each conversion it stays below the
     * configured per-point amount.
     */
    @Unique private float exfilcraft$petArmorWearTally;

    @Inject(method = "hurtArmor(Lnet/minecraft/world/damagesource/DamageSource;F)V", at = @At("HEAD"))
    private void exfilcraft$wearPetBarding(DamageSource source, float damage, CallbackInfo ci) {
        if (damage <= 0.0F) return;

        LivingEntity self = (LivingEntity) (Object) this;

        // players are skipped
        if (self instanceof Player) return;

        ItemStack barding = self.getItemBySlot(EquipmentSlot.BODY);
        if (!barding.is(ModItemTags.PET_ARMOR) || !barding.isDamageableItem()) return;

        if (!barding.canBeHurtBy(source)) return;

        if (HomeHostileHandler.gearSparedFrom(self, source)) return;

        float perPoint = ExfilCraftConfig.PET_ARMOR_WEAR_PER_POINT.get().floatValue();
        int points;
        if (perPoint <= 0.0F) {
            // Fallback with no tally: 6 damage gives max(1, 1.5), cast to 1 point, so every
            // qualifying hit costs at least one point.
            points = (int) Math.max(1.0F, damage / 4.0F);
        } else {
            this.exfilcraft$petArmorWearTally += damage;
            // Example: per-point 2.5, tally 0 and damage 6 give a tally of 6, then 2 points, with
            // 1.0 carried forward.
            points = (int) (this.exfilcraft$petArmorWearTally / perPoint);
            if (points <= 0) return;
            this.exfilcraft$petArmorWearTally -= points * perPoint;
        }

        barding.hurtAndBreak(points, self, EquipmentSlot.BODY);
    }
}
