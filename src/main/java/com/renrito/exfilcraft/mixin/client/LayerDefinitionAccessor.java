/*
 * Exposes the private mesh field of LayerDefinition through getMesh, so callers can read the mesh
 * a layer was built from.
 */
package com.renrito.exfilcraft.mixin.client;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LayerDefinition.class)
public interface LayerDefinitionAccessor {
    @Accessor("mesh")
    MeshDefinition getMesh();
}
