// Stand-in for NeoForge's class RegisterGuiLayersEvent: mod-bus event adding HUD layers (kept in order).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Here registerBelowAll appends like registerAboveAll, whereas NeoForge puts the layer below all
 * the others.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.put(id, layer);
    }

    public void registerBelowAll(Identifier id, GuiLayer layer) {
        layers.put(id, layer);
    }

    public Map<Identifier, GuiLayer> getLayers() {
        return layers;
    }
}
