/*
 * Draws the rusty chest through the vanilla chest renderer, changing only which texture it uses.
 * The three sprites are resolved once into a shared MultiblockChestResources, and each frame
 * getCustomSprite picks the one that matches the chest type in the render state.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.RustyChestBlockEntity;

import net.minecraft.client.renderer.MultiblockChestResources;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

/** Renders the rusty chest with its own single, left and right sprites. */
public class RustyChestRenderer extends ChestRenderer<RustyChestBlockEntity> {

    /**
     * Built once when the class loads, with the single, left and right textures as arguments in
     * that order.
     */
    private static final MultiblockChestResources<SpriteId> SPRITES = new MultiblockChestResources<>(
            sprite("rusty"),
            sprite("rusty_left"),
            sprite("rusty_right"));

    private static SpriteId sprite(String name) {
        // Maps an exfilcraft id into the chest sheet; for example, "rusty_left" becomes the chest
        // sprite for exfilcraft:rusty_left.
        return Sheets.CHEST_MAPPER.apply(Identifier.fromNamespaceAndPath("exfilcraft", name));
    }

    public RustyChestRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected SpriteId getCustomSprite(RustyChestBlockEntity blockEntity, ChestRenderState renderState) {
        // The render state's chest type decides which of the three sprites is drawn.
        return SPRITES.select(renderState.type);
    }
}
