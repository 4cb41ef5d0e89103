// Stand-in for NeoForge's class SimpleUnbakedStandaloneModel: a standalone model read from one model file.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;

/**
 * Keeps only the model id, and unlike NeoForge's class it resolves and bakes nothing.
 */
public class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    private final Identifier modelId;

    public SimpleUnbakedStandaloneModel(Identifier modelId) {
        this.modelId = modelId;
    }

    public static SimpleUnbakedStandaloneModel<BlockStateModel> blockStateModel(Identifier modelId) {
        return new SimpleUnbakedStandaloneModel<>(modelId);
    }

    @Override
    public Identifier modelId() {
        return modelId;
    }
}
