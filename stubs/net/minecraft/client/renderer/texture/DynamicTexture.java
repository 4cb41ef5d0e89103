// Stand-in for Minecraft's class DynamicTexture: a texture backed by an image the code paints.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private @Nullable NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public DynamicTexture(String label, int width, int height, boolean zero) {
        this(() -> label, new NativeImage(width, height, zero));
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    /**
     * Does nothing in this stub; Minecraft copies the pixels to the GPU texture.
     */
    public void upload() {
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
