// Stand-in for Minecraft's class RandomizableContainerBlockEntity: a container that may carry an unrolled loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity implements RandomizableContainer {
    @Nullable
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public long getLootTableSeed() {
        return lootTableSeed;
    }

    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }

    // Saved data (a structure template's chest, say) may name the loot table still to roll, and its seed.
    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        input.getString(LOOT_TABLE_TAG).map(net.minecraft.resources.Identifier::tryParse).ifPresent(id -> lootTable =
                ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id));
        lootTableSeed = input.getLongOr(LOOT_TABLE_SEED_TAG, lootTableSeed);
    }

    /** Rolls the pending loot table, once, into the container (on a server level). */
    public void unpackLootTable(@Nullable Player player) {
        ResourceKey<LootTable> key = lootTable;
        // The pending table is cleared before the level check, so a call on a client level, or
        // with no level, loses it unrolled. Vanilla clears it only when it actually fills the
        // container, and for a server player it also fires the loot-generation advancement
        // trigger.
        this.lootTable = null;
        if (key == null || !(level instanceof ServerLevel server)) return;
        LootParams.Builder params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        if (player != null) params.withLuck(player.getLuck()).withParameter(LootContextParams.THIS_ENTITY, player);
        server.getServer().reloadableRegistries().getLootTable(key).fill(this, params.create(LootContextParamSets.CHEST),
                lootTableSeed);
    }

    // Opening the container rolls its pending loot first.
    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        unpackLootTable(player);
        return super.createMenu(containerId, inventory, player);
    }
}
