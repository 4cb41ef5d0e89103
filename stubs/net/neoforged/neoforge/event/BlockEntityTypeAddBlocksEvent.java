// Stand-in for NeoForge's class BlockEntityTypeAddBlocksEvent: mod-bus event adding blocks to existing block entity types (recorded).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    private final Map<ResourceKey<BlockEntityType<?>>, List<Block>> added = new LinkedHashMap<>();

    public BlockEntityTypeAddBlocksEvent() {
    }

    public void modify(ResourceKey<BlockEntityType<?>> blockEntityType, Block... blocks) {
        added.computeIfAbsent(blockEntityType, k -> new ArrayList<>()).addAll(List.of(blocks));
    }

    // Host support: the blocks added per block entity type.
    public Map<ResourceKey<BlockEntityType<?>>, List<Block>> getAdded() {
        return added;
    }
}
