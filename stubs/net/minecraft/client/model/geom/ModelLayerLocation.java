// Stand-in for Minecraft's class ModelLayerLocation: the name of a model layer (a model id plus a layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
