package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * The shared "energy shell" — Vanilla's creeper power texture ({@code creeper_armor.png}) drawn
 * with a scrolling energy-swirl render type over a unit cube submitted as custom geometry.
 */
public final class EnergyShell {
    private EnergyShell() {}

    private static final Identifier POWER_LOCATION =
            Identifier.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");

    /** How far the shell sits outside the unit cube on every side. */
    public static final float OUTSET = 0.125F;

    /** Texture scroll per tick, passed to {@code RenderTypes.energySwirl} for both U and V. */
    private static final float SCROLL = 0.01F;
    /** Opaque ARGB (alpha {@code 0xFF}) half-brightness grey tint. */
    private static final int TINT = 0xFF808080;
    /**
     * Pixel size of the texture sheet; FACE_UV pixel offsets are divided by these to get 0–1 UVs.
     */
    private static final float SHEET_W = 64.0F;
    private static final float SHEET_H = 32.0F;
    private static final float WINDOW = 12.0F;

    // ---- one 12×12 texture window per face, in order -Z/+Z/-X/+X/+Y/-Y.

    private static final float[][] FACE_UV = {
            {0, 0}, {12, 0}, {24, 0}, {36, 0}, {0, 12}, {12, 12}
    };

    /** {@code creeper_armor}'s lightning, scrolled by {@code ticks}. */
    public static RenderType typeFor(float ticks) {
        // The modulo wraps the scroll offset back into one texture repeat, so it stays small as
        // ticks keep growing. For example, 250 ticks × 0.01 = 2.5, which wraps to 0.5. Both axes
        // get the same offset, so the pattern drifts diagonally.
        return RenderTypes.energySwirl(POWER_LOCATION, (ticks * SCROLL) % 1.0F, (ticks * SCROLL) % 1.0F);
    }

    /**
     * Submit the energy shell as custom geometry using the given pose stack.
     */
    public static void submit(PoseStack pose, SubmitNodeCollector submit, float ticks) {
        submit.submitCustomGeometry(pose, typeFor(ticks), (matrices, consumer) -> {
            // The shell spans -0.125 to 1.125, so each side is 1.25 units long.
            float o = -OUTSET;
            float p = 1.0F + OUTSET;

            // Each face lists its four corners in winding order, followed by its outward unit
            // normal.
            quad(consumer, matrices, 0,
                    o, o, o, p, o, o, p, p, o, o, p, o,  0,  0, -1);
            quad(consumer, matrices, 1,
                    p, o, p, o, o, p, o, p, p, p, p, p,  0,  0,  1);
            quad(consumer, matrices, 2,
                    o, o, p, o, o, o, o, p, o, o, p, p, -1,  0,  0);
            quad(consumer, matrices, 3,
                    p, o, o, p, o, p, p, p, p, p, p, o,  1,  0,  0);
            quad(consumer, matrices, 4,
                    o, p, o, p, p, o, p, p, p, o, p, p,  0,  1,  0);
            quad(consumer, matrices, 5,
                    o, o, p, p, o, p, p, o, o, o, o, o,  0, -1,  0);
        });
    }

    private static void quad(
            VertexConsumer consumer,
            PoseStack.Pose matrices,
            int face,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float x4, float y4, float z4,
            float nx, float ny, float nz
    ) {
        float u1 = FACE_UV[face][0] / SHEET_W;
        float u2 = (FACE_UV[face][0] + WINDOW) / SHEET_W;
        float v1 = FACE_UV[face][1] / SHEET_H;
        float v2 = (FACE_UV[face][1] + WINDOW) / SHEET_H;

        // UV corners are handed out in a fixed order, so the four positions must go around the
        // face in sequence. Otherwise the texture window comes out twisted.
        vertex(consumer, matrices, x1, y1, z1, u1, v1, nx, ny, nz);
        vertex(consumer, matrices, x2, y2, z2, u2, v1, nx, ny, nz);
        vertex(consumer, matrices, x3, y3, z3, u2, v2, nx, ny, nz);
        vertex(consumer, matrices, x4, y4, z4, u1, v2, nx, ny, nz);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose matrices,
            float x, float y, float z, float u, float v,
            float nx, float ny, float nz
    ) {
        consumer.addVertex(matrices, x, y, z)
                .setColor(TINT)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880) // full brightness
                .setNormal(matrices, nx, ny, nz);
    }
}
