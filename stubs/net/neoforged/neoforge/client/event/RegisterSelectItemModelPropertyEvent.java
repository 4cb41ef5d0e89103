// Stand-in for NeoForge's class RegisterSelectItemModelPropertyEvent: mod-bus event adding item model select properties by id.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSelectItemModelPropertyEvent extends Event implements IModBusEvent {
    private final Map<Identifier, SelectItemModelProperty.Type<?, ?>> properties = new LinkedHashMap<>();

    public RegisterSelectItemModelPropertyEvent() {
    }

    public void register(Identifier id, SelectItemModelProperty.Type<?, ?> type) {
        properties.put(id, type);
    }

    public Map<Identifier, SelectItemModelProperty.Type<?, ?>> getProperties() {
        return properties;
    }
}
