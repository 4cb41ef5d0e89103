// Stand-in for NeoForge's interface UnbakedStandaloneModel: a standalone model before baking (here: just its model id).
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.resources.Identifier;

public interface UnbakedStandaloneModel<T> {
    Identifier modelId();
}
