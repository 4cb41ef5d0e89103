package com.renrito.exfilcraft.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a living-entity renderer's render layers, so a copy of the renderer's look can draw them too.
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererLayersAccessor {
    @Accessor("layers")
    List<RenderLayer<?, ?>> getLayers();
}
