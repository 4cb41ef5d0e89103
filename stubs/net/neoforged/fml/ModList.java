// Stand-in for NeoForge's class ModList: the loaded mods by id (containers add themselves).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<ModContainer> getSortedMods() {
        return new ArrayList<>(containers.values());
    }

    public int size() {
        return containers.size();
    }

    // The mod's file: in the stand-in, the classpath the mod was loaded from.
    public ModFileInfo getModFileById(String modId) {
        return containers.containsKey(modId) ? new ModFileInfo(modId) : null;
    }
}
