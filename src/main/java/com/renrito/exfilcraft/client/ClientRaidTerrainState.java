package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Client cache of the raid terrain render sent by the server, kept as a
 * colour texture and a greyscale copy. Each new payload replaces both.
 */
public final class ClientRaidTerrainState {

    private ClientRaidTerrainState() {}

    public static final Identifier TEXTURE_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_terrain");

    /**
     * The same terrain as {@link #TEXTURE_ID}, converted to greyscale when
     * the payload arrives and registered alongside it.
     */
    public static final Identifier GREY_TEXTURE_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_terrain_grey");

    /**
     * The key of the terrain currently loaded, as sent by the server; 0 when
     * none has arrived.
     */
    public static int terrainKey = 0;

    public static int resolution = 0;

    private static DynamicTexture texture;
    private static DynamicTexture greyTexture;

    /** Whether the terrain for {@code key} is loaded. */
    public static boolean has(int key) {
        // Zero means "none loaded", so has(0) is always false.
        return key != 0 && key == terrainKey && texture != null;
    }

    /** Whether the greyscale copy of the terrain for {@code key} is loaded. */
    public static boolean hasGrey(int key) {
        return has(key) && greyTexture != null;
    }

    public static void accept(RaidTerrainPayload p) {
        // cells must hold at least n*n values in row-major order, or the loop throws.
        int n = p.resolution();

        NativeImage img = new NativeImage(NativeImage.Format.RGBA, n, n, false);
        NativeImage grey = new NativeImage(NativeImage.Format.RGBA, n, n, false);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int argb = p.cells()[y * n + x];
                img.setPixel(x, y, argb);
                // BT.601 luma for the greyscale copy, keeping alpha.
                int a = (argb >>> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // The weights sum to 1, so lum stays within 0..255. Pure red (255) gives 76.
                int lum = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                grey.setPixel(x, y, (a << 24) | (lum << 16) | (lum << 8) | lum);
            }
        }

        // The previous textures are closed before replacements are registered under the same ids.
        if (texture != null) texture.close();
        if (greyTexture != null) greyTexture.close();
        texture = new DynamicTexture(() -> "exfilcraft_raid_terrain", img);
        greyTexture = new DynamicTexture(() -> "exfilcraft_raid_terrain_grey", grey);
        Minecraft.getInstance().getTextureManager().register(TEXTURE_ID, texture);
        Minecraft.getInstance().getTextureManager().register(GREY_TEXTURE_ID, greyTexture);
        // Key and resolution change only after both textures are registered.
        terrainKey = p.terrainKey();
        resolution = n;
    }
}
