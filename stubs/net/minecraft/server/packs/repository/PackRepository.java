// Stand-in for Minecraft's class PackRepository: the known and selected packs.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Here reload does nothing and setSelected keeps any ids as given, while Minecraft's reload
 * rescans the pack sources and selecting drops unknown ids and adds required packs.
 */
public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository() {
    }

    public void addPack(Pack pack, boolean select) {
        available.put(pack.getId(), pack);
        if (select && !selected.contains(pack.getId())) selected.add(pack.getId());
    }

    public void reload() {
    }

    public Collection<String> getAvailableIds() {
        return available.keySet();
    }

    public Collection<Pack> getAvailablePacks() {
        return available.values();
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }

    public boolean addPack(String id) {
        if (selected.contains(id)) return false;
        selected.add(id);
        return true;
    }

    public boolean removePack(String id) {
        return selected.remove(id);
    }
}
