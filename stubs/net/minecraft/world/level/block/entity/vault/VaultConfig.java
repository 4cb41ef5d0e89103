// Stand-in for Minecraft's record VaultConfig: a vault's loot, ranges and key item.
package net.minecraft.world.level.block.entity.vault;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public record VaultConfig(ResourceKey<LootTable> lootTable, double activationRange, double deactivationRange, ItemStack keyItem,
                          Optional<ResourceKey<LootTable>> overrideLootTableToDisplay) {
    /** A placed vault's config: the trial chambers' reward for a trial key, woken within 4 blocks, asleep past 4.5. */
    public static final VaultConfig DEFAULT = new VaultConfig(
            net.minecraft.world.level.storage.loot.BuiltInLootTables.TRIAL_CHAMBERS_REWARD, 4.0, 4.5,
            new ItemStack(net.minecraft.world.item.Items.TRIAL_KEY), Optional.empty());
}
