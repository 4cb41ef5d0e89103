// Stand-in for NeoForge's class ModContainer: one loaded mod (id, mod bus, configs, extension points).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final ModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    // Host constructor: the container registers itself in ModList.
    public ModContainer(String modId, IEventBus eventBus) {
        this(modId, "0", eventBus);
    }

    public ModContainer(String modId, String version, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = new ModInfo(modId, version);
        ModList.get().addContainer(this);
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    // Registers the spec and loads <modid>-<type>.toml from the config folder when it exists.
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    /**
     * Every config type is loaded from its file at once here, while NeoForge loads only startup
     * configs on registration and the others at later loading stages.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, this, fileName);
        configs.add(config);
        config.load();
    }

    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public <T> void registerExtensionPoint(Class<? super T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T> void registerExtensionPoint(Class<? super T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable((T) supplier.get());
    }
}
