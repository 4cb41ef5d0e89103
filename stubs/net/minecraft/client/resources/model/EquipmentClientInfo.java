// Stand-in for Minecraft's record EquipmentClientInfo: an equipment asset's texture layers by layer type.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {
    public static final EquipmentClientInfo EMPTY = new EquipmentClientInfo(Map.of());

    public List<Layer> getLayers(LayerType type) {
        return layers.getOrDefault(type, List.of());
    }

    public enum LayerType {
        HUMANOID,
        HUMANOID_LEGGINGS,
        HUMANOID_BABY,
        WINGS,
        WOLF_BODY,
        HORSE_BODY,
        LLAMA_BODY,
        PIG_SADDLE,
        NAUTILUS_BODY
    }

    /** One texture of an equipment layer. */
    public record Layer(Identifier textureId, boolean usePlayerTexture) {
    }
}
