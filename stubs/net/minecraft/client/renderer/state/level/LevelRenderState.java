// Stand-in for Minecraft's class LevelRenderState: what the level renderer extracted for one frame, plus extra typed data.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    public WorldBorderRenderState worldBorderRenderState = new WorldBorderRenderState();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) {
        renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }

    public void reset() {
        renderData.clear();
    }
}
