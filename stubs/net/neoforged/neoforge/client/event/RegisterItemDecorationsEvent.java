// Stand-in for NeoForge's class RegisterItemDecorationsEvent: mod-bus event adding slot decorations to items (recorded).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private final Map<Item, List<IItemDecorator>> decorators = new LinkedHashMap<>();

    public RegisterItemDecorationsEvent() {
    }

    public void register(ItemLike itemLike, IItemDecorator decorator) {
        decorators.computeIfAbsent(itemLike.asItem(), k -> new ArrayList<>()).add(decorator);
    }

    public Map<Item, List<IItemDecorator>> getDecorators() {
        return decorators;
    }
}
