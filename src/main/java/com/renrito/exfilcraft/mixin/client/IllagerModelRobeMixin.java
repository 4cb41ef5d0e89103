/*
 * Replaces the illager body layer with the one built by IllagerRobeBody, and after each animation
 * setup shows the robe jacket only when the state reports no leg armour. createBodyLayer is
 * cancelled at its head with the new value, so the vanilla layer is never built.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.IllagerRobeBody;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(IllagerModel.class)
public class IllagerModelRobeMixin {

    @Inject(method = "createBodyLayer", at = @At("HEAD"), cancellable = true)
    private static void exfilcraft$splitRobe(CallbackInfoReturnable<LayerDefinition> cir) {
        cir.setReturnValue(IllagerRobeBody.createBodyLayer());
    }

    /**
     * Running at the tail lets this visibility override any set earlier in setupAnim, and it is
     * recomputed for each render state passed in.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void exfilcraft$hideRobeUnderLegArmour(IllagerRenderState state, CallbackInfo ci) {
        // The robe jacket is only shown when no leg armour is worn.
        IllagerRobeBody.setJacketVisible(((Model) (Object) this).root(), state.legsEquipment.isEmpty());
    }
}
