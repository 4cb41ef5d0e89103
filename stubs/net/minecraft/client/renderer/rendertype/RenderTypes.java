// Stand-in for Minecraft's class RenderTypes: the factories of the render types entities and items use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    private static RenderType of(String name, Identifier texture, boolean blending) {
        return new RenderType(name, texture, blending);
    }

    public static RenderType entitySolid(Identifier texture) {
        return of("entity_solid", texture, false);
    }

    public static RenderType entityCutout(Identifier texture) {
        return of("entity_cutout", texture, false);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return of("entity_cutout_no_cull", texture, false);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return of("entity_translucent", texture, true);
    }

    public static RenderType entityTranslucentCullItemTarget(Identifier texture) {
        return of("entity_translucent_cull_item_target", texture, true);
    }

    public static RenderType itemTranslucent(Identifier texture) {
        return of("item_translucent", texture, true);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return of("armor_cutout_no_cull", texture, false);
    }

    public static RenderType armorTranslucent(Identifier texture) {
        return of("armor_translucent", texture, true);
    }

    public static RenderType eyes(Identifier texture) {
        return of("eyes", texture, true);
    }

    public static RenderType outline(Identifier texture) {
        return of("outline", texture, false);
    }

    public static RenderType text(Identifier texture) {
        return of("text", texture, true);
    }

    public static RenderType beaconBeam(Identifier texture, boolean translucent) {
        return of(translucent ? "beacon_beam_translucent" : "beacon_beam", texture, translucent);
    }

    /**
     * Ignores uOffset and vOffset here; Minecraft's swirl type scrolls its texture by those
     * offsets.
     */
    public static RenderType energySwirl(Identifier texture, float uOffset, float vOffset) {
        return of("energy_swirl", texture, true);
    }
}
