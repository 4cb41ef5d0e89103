// Stand-in for Minecraft's record VaultConfig: a vault's loot, ranges and key item.
package net.minecraft.world.level.block.entity.vault;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public record VaultConfig(ResourceKey<LootTable> lootTable, double activationRange, double deactivationRange, ItemStack keyItem,
                          Optional<ResourceKey<LootTable>> overrideLootTableToDisplay) {
}
