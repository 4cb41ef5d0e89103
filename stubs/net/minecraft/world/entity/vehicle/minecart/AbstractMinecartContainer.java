// Stand-in for Minecraft's class AbstractMinecartContainer: the shared base of container minecarts.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Only a loot table key is kept, with no item storage, unlike Minecraft's container minecarts.
 */
public abstract class AbstractMinecartContainer extends AbstractMinecart implements ContainerEntity {
    public AbstractMinecartContainer(EntityType<? extends AbstractMinecartContainer> type, Level level) {
        super(type, level);
    }

    private ResourceKey<LootTable> lootTable;

    @Override
    public ResourceKey<LootTable> getContainerLootTable() {
        return lootTable;
    }

    @Override
    public void setContainerLootTable(ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }
}
