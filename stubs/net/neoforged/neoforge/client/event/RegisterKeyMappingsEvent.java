// Stand-in for NeoForge's class RegisterKeyMappingsEvent: mod-bus event adding key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Mappings are only listed here, whereas NeoForge adds each one to the options' key mappings.
 */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();
    private final List<KeyMapping.Category> categories = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        mappings.add(key);
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    public List<KeyMapping> getMappings() {
        return mappings;
    }

    public List<KeyMapping.Category> getCategories() {
        return categories;
    }
}
