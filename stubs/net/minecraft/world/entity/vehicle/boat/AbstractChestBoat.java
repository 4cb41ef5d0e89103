// Stand-in for Minecraft's class AbstractChestBoat: the shared base of chest boats.
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Only a loot table key is kept and there is no chest inventory, unlike Minecraft's chest boat.
 */
public abstract class AbstractChestBoat extends AbstractBoat implements ContainerEntity {
    private ResourceKey<LootTable> lootTable;

    protected AbstractChestBoat(EntityType<? extends AbstractChestBoat> type, Level level, Supplier<Item> dropItem) {
        super(type, level, dropItem);
    }

    @Override
    public ResourceKey<LootTable> getContainerLootTable() {
        return lootTable;
    }

    @Override
    public void setContainerLootTable(ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }
}
