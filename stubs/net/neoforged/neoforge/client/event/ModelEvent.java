// Stand-in for NeoForge's class ModelEvent: mod-bus model events; RegisterStandalone records standalone models by key.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

/**
 * RegisterStandalone only records models in a map here, whereas NeoForge loads and bakes
 * registered standalone models.
 */
public abstract class ModelEvent extends Event implements IModBusEvent {
    protected ModelEvent() {
    }

    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public RegisterStandalone() {
        }

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            models.put(key, model);
        }

        public Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> getModels() {
            return models;
        }
    }
}
