/*
 * Subclasses the stock brushable-block renderer without adding or overriding any behaviour; the
 * constructor only forwards the provider context to it.
 */
package com.renrito.exfilcraft.client.archeology;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BrushableBlockRenderer;

public class SusBlockEntityRenderer
        extends BrushableBlockRenderer {

    public SusBlockEntityRenderer(
            BlockEntityRendererProvider.Context context
    ) {
        super(context);
    }
}
