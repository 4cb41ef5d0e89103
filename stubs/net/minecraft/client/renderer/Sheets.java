// Stand-in for Minecraft's class Sheets: the texture sheets and the render types drawn with them.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.sprite.SpriteMapper;
import net.minecraft.resources.Identifier;

public final class Sheets {
    public static final Identifier BLOCKS_ATLAS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    public static final Identifier CHEST_SHEET = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/chest.png");
    public static final SpriteMapper CHEST_MAPPER = new SpriteMapper(CHEST_SHEET, "entity/chest");

    private Sheets() {
    }

    public static RenderType cutoutBlockItemSheet() {
        return RenderTypes.entityCutout(BLOCKS_ATLAS);
    }

    public static RenderType translucentBlockItemSheet() {
        return RenderTypes.entityTranslucent(BLOCKS_ATLAS);
    }
}
