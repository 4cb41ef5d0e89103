/*
 * Gives iron golems custom-named exactly "Enraged Golem" an alternate texture. State extraction
 * stores the name test on the render state. Texture lookup receives only that state, so it reads
 * the flag back and returns the angry texture at its head, leaving the vanilla lookup for every
 * other golem.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.AngryGolemRenderState;

import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(IronGolemRenderer.class)
public class IronGolemRendererMixin {

    @Unique
    private static final Identifier EXFILCRAFT$ANGRY_TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/angry_iron_golem.png");

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void exfilcraft$markAngry(IronGolem entity, IronGolemRenderState state, float partialTicks, CallbackInfo ci) {
        Component custom = entity.getCustomName();
        // The match is exact and case-sensitive on the name's plain string. A golem with no name
        // gives false, so a reused state is reset on each extraction.
        boolean angry = custom != null && "Enraged Golem".equals(custom.getString());
        ((AngryGolemRenderState) state).exfilcraft$setAngry(angry);
    }

    @Inject(method = "getTextureLocation", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$angryTexture(IronGolemRenderState state, CallbackInfoReturnable<Identifier> cir) {
        if (((AngryGolemRenderState) state).exfilcraft$isAngry()) {
            cir.setReturnValue(EXFILCRAFT$ANGRY_TEXTURE);
        }
    }
}
