package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.CrafterBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the crafter block also use our {@code FLETCHING} recipe type.
 *
 * Injected at the RETURN of the static {@code CrafterBlock.getPotentialResults}:
 * if no recipe matched, fall back to a fletching recipe. Normal crafting recipes
 * keep winning (the fallback only runs when they returned empty).
 */
@Mixin(CrafterBlock.class)
public abstract class CrafterRecipeMixin {

    @Inject(method = "getPotentialResults", at = @At("RETURN"), cancellable = true)
    private static void exfilcraft$alsoFletching(ServerLevel level, CraftingInput input,
                                                 CallbackInfoReturnable<Optional<RecipeHolder<CraftingRecipe>>> cir) {
        // A normal crafting recipe already matched, so leave its result alone; fletching recipes
        // only fill in when crafting found nothing.
        if (cir.getReturnValue().isPresent()) return;
        Optional<RecipeHolder<CraftingRecipe>> fletching =
                level.recipeAccess().getRecipeFor((RecipeType) ModRecipes.FLETCHING.get(), input, level);
        if (fletching.isPresent()) {
            // The return value is replaced only on a fletching match, so a miss on both lookups
            // still returns empty.
            cir.setReturnValue(fletching);
        }
    }
}
