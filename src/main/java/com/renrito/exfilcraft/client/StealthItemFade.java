package com.renrito.exfilcraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.ARGB;

/**
 * Drives the stealth fade for the items a stealthy entity holds. Items have no per-entity
 * render state to carry alpha, so ItemInHandLayerFadeMixin calls {@link #begin}/{@link #end}
 * around the held-item layer and submit funnels apply the fade for the duration.
 *
 * Quads without blend support are promoted to the item-translucent path; quads that already
 * blend pass through untouched and the fade relies on {@link #fadeTints}.
 */
public final class StealthItemFade {
    private StealthItemFade() {}

    /**
     * Shared by every item drawn between begin and end, not per item. The two calls must bracket
     * each faded render. A value of 1 means no fade.
     */
    private static float alpha = 1f;

    public static void begin(float value) { alpha = value; }

    public static void end() { alpha = 1f; }

    public static boolean fading() { return alpha < 1f; }

    /**
     * Drops the fade temporarily and returns the held value. Pair with {@link #resume}.
     */
    public static float suspend() {
        // Lets a nested render draw opaque. The caller passes the returned value to resume to
        // restore the fade.
        float held = alpha;
        alpha = 1f;
        return held;
    }

    public static void resume(float held) { alpha = held; }

    /** First tint index not used by the quads — the fade rides on it as color data. */
    public static int spareTint(List<BakedQuad> quads, int[] tintLayers) {
        // Starts past the tint layers so the spare never collides with a supplied tint. Example: 2
        // layers, with quads using indices 0 and 4, gives 5.
        int spare = tintLayers.length;
        for (BakedQuad quad : quads) {
            int index = quad.materialInfo().tintIndex();
            if (index >= spare) spare = index + 1;
        }
        return spare;
    }

    /**
     * The item's own tints with the fade multiplied into every live layer, plus the spare
     * index carrying the fade itself.
     */
    public static int[] fadeTints(int[] tintLayers, int spare, float value) {
        int white = ARGB.white(value);
        // Sized spare + 1 so the spare index is valid. Any index without a tint layer, the spare
        // included, gets white at the fade alpha.
        int[] faded = new int[spare + 1];
        for (int i = 0; i < faded.length; i++) {
            faded[i] = i < tintLayers.length ? ARGB.multiply(tintLayers[i], white) : white;
        }
        return faded;
    }

    /**
     * Quads whose material can blend keep their render type. Quads without blend support get
     * the item-translucent path, and untinted quads gain the spare tint index so the fade
     * applies to them too.
     */
    public static List<BakedQuad> fadeQuads(List<BakedQuad> quads, int spare) {
        List<BakedQuad> faded = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) faded.add(fadeQuad(quad, spare));
        return faded;
    }

    private static BakedQuad fadeQuad(BakedQuad quad, int spare) {
        BakedQuad.MaterialInfo material = quad.materialInfo();
        RenderType type = material.itemRenderType().hasBlending()
            ? material.itemRenderType()
            : RenderTypes.itemTranslucent(material.sprite().atlasLocation());
        BakedQuad.MaterialInfo tinted = new BakedQuad.MaterialInfo(
            material.sprite(), material.layer(), type,
            material.isTinted() ? material.tintIndex() : spare,
            material.shade(), material.lightEmission(), material.ambientOcclusion());
        return new BakedQuad(
            quad.position0(), quad.position1(), quad.position2(), quad.position3(),
            quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3(),
            quad.direction(), tinted, quad.bakedNormals(), quad.bakedColors());
    }
}
