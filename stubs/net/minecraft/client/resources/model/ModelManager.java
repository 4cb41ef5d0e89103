// Stand-in for Minecraft's class ModelManager: the baked models (none are loaded in the stand-in).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }

    public <T> void putStandaloneModel(StandaloneModelKey<T> key, T model) {
        standaloneModels.put(key, model);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
