// Stand-in for Minecraft's interface ContainerEntity: an entity that carries a container.
package net.minecraft.world.entity.vehicle;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.storage.loot.LootTable;

public interface ContainerEntity extends Container, MenuProvider {
    ResourceKey<LootTable> getContainerLootTable();

    void setContainerLootTable(ResourceKey<LootTable> lootTable);
}
