// Stand-in for NeoForge's class ModifyDefaultComponentsEvent: mod-bus event changing items' default components (recorded for the host).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {
    /** Changes one matched item's default components; lookup gives the registries. */
    @FunctionalInterface
    public interface ComponentModifier {
        void modify(DataComponentMap.Builder builder, HolderLookup.Provider lookup, Item item);
    }

    /** One recorded change: which items it applies to and what it does. */
    public record Modification(BiPredicate<Item, DataComponentMap> predicate, ComponentModifier modifier) {
    }

    private final List<Modification> modifications = new ArrayList<>();

    public ModifyDefaultComponentsEvent() {
    }

    public void modify(ItemLike item, Consumer<DataComponentMap.Builder> patch) {
        Item target = item.asItem();
        modifications.add(new Modification((candidate, components) -> candidate == target,
                (builder, lookup, matched) -> patch.accept(builder)));
    }

    public void modifyMatching(BiPredicate<Item, DataComponentMap> predicate, Consumer<DataComponentMap.Builder> patch) {
        modifications.add(new Modification(predicate, (builder, lookup, matched) -> patch.accept(builder)));
    }

    public void modifyMatching(BiPredicate<Item, DataComponentMap> predicate, ComponentModifier modifier) {
        modifications.add(new Modification(predicate, modifier));
    }

    // Host support: applies every recorded change, in order, to the given items' default components.
    public void applyTo(Iterable<Item> items, HolderLookup.Provider lookup) {
        for (Item item : items) {
            for (Modification modification : modifications) {
                if (modification.predicate().test(item, item.components())) {
                    DataComponentMap.Builder builder = DataComponentMap.builder().addAll(item.components());
                    modification.modifier().modify(builder, lookup, item);
                    item.setDefaultComponents(builder.build());
                }
            }
        }
    }

    // Host support: every change in the order the handlers made them.
    public List<Modification> getModifications() {
        return List.copyOf(modifications);
    }
}
