// Stand-in for Minecraft's class BrushableBlockEntity: suspicious sand/gravel's buried item and loot table.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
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

    /**
     * One brush stroke; after enough strokes the buried item (rolled from the loot table when one is set) comes out of
     * the brushed face, the block turns into its plain form and true is returned.
     */
    public boolean brush(long gameTime, ServerLevel level, LivingEntity user,
                         net.minecraft.core.Direction direction, ItemStack brush) {
        if (gameTime < lastStroke + 2) return false;
        lastStroke = gameTime;
        brushCount++;
        setChanged();
        if (brushCount < STROKES_TO_UNCOVER) return false;
        unpackLootTable(level, user, brush);
        if (!item.isEmpty()) Block.popResource(level, getBlockPos().relative(direction), item);
        item = ItemStack.EMPTY;
        net.minecraft.world.level.block.Block plain = getBlockState().getBlock() instanceof net.minecraft.world.level.block.BrushableBlock b
                ? b.getTurnsInto() : net.minecraft.world.level.block.Blocks.AIR;
        level.setBlock(getBlockPos(), plain.defaultBlockState(), 3);
        return true;
    }

    // The table rolls once, for the one who brushes (its first stack is the buried item).
    private void unpackLootTable(ServerLevel level, LivingEntity user, ItemStack brush) {
        if (lootTable == null) return;
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(getBlockPos()))
                .withLuck(user instanceof Player p ? p.getLuck() : 0.0F)
                .withParameter(LootContextParams.THIS_ENTITY, user)
                .withParameter(LootContextParams.TOOL, brush)
                .create(LootContextParamSets.ARCHAEOLOGY);
        List<ItemStack> rolled = level.getServer().reloadableRegistries().getLootTable(lootTable).getRandomItems(params, lootTableSeed);
        item = rolled.isEmpty() ? ItemStack.EMPTY : rolled.get(0);
        lootTable = null;
        setChanged();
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
