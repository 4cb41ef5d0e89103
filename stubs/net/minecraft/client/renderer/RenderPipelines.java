// Stand-in for Minecraft's class RenderPipelines: the built-in render pipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI = pipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured");

    private RenderPipelines() {
    }

    private static RenderPipeline pipeline(String path) {
        // This holds an id only; Minecraft's pipelines also set shaders and blending.
        return new RenderPipeline(Identifier.fromNamespaceAndPath("minecraft", "pipeline/" + path));
    }
}
