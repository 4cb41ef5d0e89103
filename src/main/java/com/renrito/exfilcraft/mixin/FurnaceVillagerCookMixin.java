package com.renrito.exfilcraft.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Villager smelting: a furnace holding an unpaid villager-cook credit in its persistent data
 * consumes that credit here instead of recording the recipe as used. The recipe's XP reward is
 * added to the stored unpaid XP instead.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnaceVillagerCookMixin {

    /**
     * Each call spends one credit. Once the count reaches 0, vanilla recipe recording resumes.
     */
    @Inject(method = "setRecipeUsed", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$skipVillagerCook(RecipeHolder<?> recipe, CallbackInfo ci) {
        CompoundTag tag = ((BlockEntity) (Object) this).getPersistentData();
        // A missing key reads as 0, so furnaces that never received credits behave as vanilla.
        int unpaid = tag.getIntOr("exfilcraft:unpaidCooks", 0);
        if (unpaid <= 0) return;
        tag.putInt("exfilcraft:unpaidCooks", unpaid - 1);
        // Only cooking recipes with positive XP add to the total. For example, a stored 0.1 plus
        // 0.35 gives 0.45.
        if (recipe != null && recipe.value() instanceof AbstractCookingRecipe cooking && cooking.experience() > 0.0F) {
            tag.putFloat("exfilcraft:unpaidXp",
                    tag.getFloatOr("exfilcraft:unpaidXp", 0.0F) + cooking.experience());
        }
        // Cancelled even when no XP was added, so a credited cook is never recorded as used.
        ci.cancel();
    }
}
