// Stand-in for Minecraft's class LightmapRenderStateExtractor: fills the light map state each frame.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState state, float partialTick) {
    }
}
