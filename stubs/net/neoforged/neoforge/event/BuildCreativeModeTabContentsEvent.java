// Stand-in for NeoForge's class BuildCreativeModeTabContentsEvent: fills one creative tab; entries are kept in order.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey,
            CreativeModeTab.ItemDisplayParameters parameters) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public CreativeModeTab.ItemDisplayParameters getParameters() {
        return parameters;
    }

    public FeatureFlagSet getFlags() {
        return parameters.enabledFeatures();
    }

    public boolean hasPermissions() {
        return parameters.hasPermissions();
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Visibility is ignored here and every stack goes into one list, unlike NeoForge, which
        // files entries into the tab and search-tab sets by visibility.
        entries.add(stack);
    }

    // Inserts after the first entry holding the same item; throws IllegalArgumentException when there is none.
    public void insertAfter(ItemStack existing, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        for (int i = 0; i < entries.size(); i++) {
            // This matches on the item alone, unlike NeoForge, which also compares components.
            // Both insert methods ignore visibility.
            if (entries.get(i).getItem() == existing.getItem()) {
                entries.add(i + 1, newEntry);
                return;
            }
        }
        throw new IllegalArgumentException("Entry not found in tab " + tabKey + ": " + existing);
    }

    public void insertBefore(ItemStack existing, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getItem() == existing.getItem()) {
                entries.add(i, newEntry);
                return;
            }
        }
        throw new IllegalArgumentException("Entry not found in tab " + tabKey + ": " + existing);
    }

    // Host support: the tab's entries in order.
    public List<ItemStack> getEntries() {
        return entries;
    }
}
