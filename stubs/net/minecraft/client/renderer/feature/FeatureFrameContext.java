// Stand-in for Minecraft's class FeatureFrameContext: what feature renderers share during one frame.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.resources.model.AtlasManager;

public class FeatureFrameContext {
    private final AtlasManager atlasManager;

    public FeatureFrameContext(AtlasManager atlasManager) {
        this.atlasManager = atlasManager;
    }

    public AtlasManager atlasManager() {
        return atlasManager;
    }
}
