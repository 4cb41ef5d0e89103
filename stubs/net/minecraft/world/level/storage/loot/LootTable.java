// Stand-in for Minecraft's class LootTable: a loot table's pools, rolled into stacks (the empty table rolls none),
// then passed through the global loot modifiers as NeoForge does.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    // A data file: {"type": ..., "pools": [...]} (its type and random sequence are not needed to roll it).
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter((LootTable t) -> t.pools))
            .apply(i, LootTable::new));

    private final List<LootPool> pools;
    // NeoForge's: the id the table was loaded under (none for the empty table), the modifiers' context.
    private @Nullable Identifier lootTableId;

    public LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    public void setLootTableId(Identifier id) {
        if (this != EMPTY) this.lootTableId = id;
    }

    public @Nullable Identifier getLootTableId() {
        return lootTableId;
    }

    // Every pool rolls in turn (with the level's random source when no seed is given).
    public List<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, 0L);
    }

    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        return roll(new LootContext.Builder(params).withOptionalRandomSource(random));
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        return roll(new LootContext.Builder(params).withOptionalRandomSeed(seed));
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        getRandomItems(params, seed).forEach(output);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItems(params).forEach(output);
    }

    // The raw roll, then the server's global loot modifiers in order (NeoForge's step), with this table's id.
    private List<ItemStack> roll(LootContext.Builder context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        LootContext rolled = context.create(Optional.empty());
        getRandomItemsRaw(rolled, stack -> {
            if (!stack.isEmpty()) out.add(stack);
        });
        ObjectArrayList<ItemStack> modified = rolled.getLevel().getServer().getLootModifierManager()
                .modifyLoot(lootTableId, out, rolled);
        modified.removeIf(ItemStack::isEmpty);
        return modified;
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    // Puts the rolled items into the container's empty slots, in slot order.
    public void fill(Container container, LootParams params, long seed) {
        int slot = 0;
        for (ItemStack stack : getRandomItems(params, seed)) {
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) slot++;
            if (slot >= container.getContainerSize()) return;
            container.setItem(slot++, stack);
        }
    }
}
