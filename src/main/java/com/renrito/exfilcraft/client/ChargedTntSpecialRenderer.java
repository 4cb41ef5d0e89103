/*
 * Renders the charged TNT crate as an item. On the first submit call where the model manager
 * exists, it resolves the block's default state into a cached render state. Each frame it then
 * draws that state as a solid block and adds the energy shell, animated by wall-clock time.
 * Nothing is drawn until resolution succeeds. The nested record has no fields and bakes a fresh
 * renderer each time.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.ChargedTntBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The armed crate's special item render: the charged TNT block model, resolved
 * lazily into an in-memory render state and drawn through
 * {@link TntMinecartRenderer#submitWhiteSolidBlock}, wreathed by the shared
 * {@link EnergyShell}.
 */
public class ChargedTntSpecialRenderer implements NoDataSpecialModelRenderer {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "charged_tnt");

    /**
     * Filled once by resolve and reused on every later draw. Each baked renderer holds its own
     * copy.
     */
    private final BlockModelRenderState crate = new BlockModelRenderState();
    private boolean resolved;

    /**
     * Returns false only while the model manager is absent, leaving resolved unset so the next
     * call tries again. After one success it returns immediately.
     */
    private boolean resolve() {
        if (resolved) return true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getModelManager() == null) return false; // retry next frame
        BlockModelResolver resolver = new BlockModelResolver(mc.getModelManager());
        resolver.update(crate, ModBlocks.CHARGED_TNT.get().defaultBlockState(),
                TntRenderer.BLOCK_DISPLAY_CONTEXT);
        resolved = true;
        return true;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       int overlayCoords, boolean hasFoil, int outlineColor) {
        if (!resolve()) return;
        TntMinecartRenderer.submitWhiteSolidBlock(crate, poseStack, collector, lightCoords,
                false, outlineColor);
        // Milliseconds divided by 50 gives game ticks at 20 per second, so 1000 ms becomes 20.0.
        EnergyShell.submit(poseStack, collector, Util.getMillis() / 50.0f);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // The crate box plus the shell's overhang.
        float lo = -0.125f, hi = 1.125f;
        // Corners at -0.125 and 1.125 extend 0.125 past each face of the 0..1 block, a cube 1.25
        // units wide.
        output.accept(new Vector3f(lo, lo, lo));
        output.accept(new Vector3f(hi, hi, hi));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void> {
        /**
         * MapCodec.unit reads no fields and always yields a new empty Unbaked.
         */
        public static final MapCodec<ChargedTntSpecialRenderer.Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public MapCodec<? extends SpecialModelRenderer.Unbaked<Void>> type() {
            return MAP_CODEC;
        }

        @Override
        public ChargedTntSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new ChargedTntSpecialRenderer();
        }
    }
}
