// Stand-in for Minecraft's class BrushableBlockEntity: suspicious sand/gravel's buried item and loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

public class BrushableBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public BrushableBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BRUSHABLE_BLOCK, pos, state);
    }

    private static final int STROKES_TO_UNCOVER = 10;
    private int brushCount;
    private long lastStroke = Long.MIN_VALUE;

    /** One brush stroke; after enough strokes the block turns into its plain form and true is returned. */
    public boolean brush(long gameTime, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity user,
                         net.minecraft.core.Direction direction, ItemStack brush) {
        if (gameTime < lastStroke + 2) return false;
        lastStroke = gameTime;
        brushCount++;
        setChanged();
        if (brushCount < STROKES_TO_UNCOVER) return false;
        // On the last stroke this stub only swaps in the plain block and drops nothing, unlike
        // vanilla, which also drops the buried item.
        net.minecraft.world.level.block.Block plain = getBlockState().getBlock() instanceof net.minecraft.world.level.block.BrushableBlock b
                ? b.getTurnsInto() : net.minecraft.world.level.block.Blocks.AIR;
        level.setBlock(getBlockPos(), plain.defaultBlockState(), 3);
        return true;
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    @Nullable
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
