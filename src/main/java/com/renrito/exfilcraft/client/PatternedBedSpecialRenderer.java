/*
 * Renders the patterned blanket for a patterned bed item through the item special-model system.
 * extractArgument reads the stack's BANNER_PATTERNS component and colour into a Design, or returns
 * null when there are no layers. submit then draws nothing for null and otherwise calls the shared
 * PatternedBedBlanket.submit with a fixed item pose. Unbaked is the codec-backed entry point that
 * bakes a renderer from a BakingContext.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.PatternedBeds;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Special item-model renderer that draws the shared patterned blanket for a patterned bed item.
 */
public class PatternedBedSpecialRenderer implements SpecialModelRenderer<PatternedBedSpecialRenderer.Design> {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "patterned_bed");

    /** The base colour and pattern layers carried by the stack. */
    public record Design(DyeColor baseColor, BannerPatternLayers patterns) {}

    private final SpriteGetter sprites;
    private final Model<Unit> blanket;

    /**
     * The blanket layer is baked from the context's entity model set, giving the same mesh the
     * block renderer uses.
     */
    public PatternedBedSpecialRenderer(SpecialModelRenderer.BakingContext context) {
        this.sprites = context.sprites();
        this.blanket = PatternedBedBlanket.model(
                context.entityModelSet().bakeLayer(PatternedBedBlanket.LAYER));
    }

    @Override
    public @Nullable Design extractArgument(ItemStack stack) {
        // Stacks without patterns draw no blanket.
        BannerPatternLayers patterns = stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        // Returning null here is what makes submit skip the stack.
        if (patterns.layers().isEmpty()) {
            return null;
        }
        // The colour comes from PatternedBeds.bannerColor on the whole stack, not from the
        // patterns component.
        return new Design(PatternedBeds.bannerColor(stack), patterns);
    }

    @Override
    public void submit(@Nullable Design design, PoseStack poseStack, SubmitNodeCollector collector,
            int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if (design == null) {
            return;
        }
        // Fixed item pose: anchor x 0.5 centres the blanket across the one-block width, and z 0
        // with yaw 0 leaves it unrotated at the front edge. Null means no crumbling overlay, and
        // overlayCoords come from the item renderer rather than NO_OVERLAY.
        PatternedBedBlanket.submit(
                this.sprites, this.blanket, poseStack, collector, lightCoords, overlayCoords,
                0.5F, 0.0F, 0.0F, design.baseColor(), design.patterns(), null);
    }

    /** One block wide and tall, two blocks long along Z. */
    public void getExtents(Consumer<Vector3fc> output) {
        // The two corners span x 0 to 1, y 0 to 1 and z 0 to 2, matching a two-block bed
        // footprint.
        output.accept(new Vector3f(0, 0, 0));
        output.accept(new Vector3f(1, 1, 2));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Design> {
        /**
         * MapCodec.unit encodes no fields and decodes to a fresh Unbaked, since the renderer takes
         * no configuration.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        public MapCodec<? extends SpecialModelRenderer.Unbaked<Design>> type() {
            return MAP_CODEC;
        }

        @Override
        public PatternedBedSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new PatternedBedSpecialRenderer(context);
        }
    }
}
