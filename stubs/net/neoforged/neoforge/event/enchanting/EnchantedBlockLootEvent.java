// Stand-in for NeoForge's class EnchantedBlockLootEvent: the level of an enchantment used for a block's loot (changeable).
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public class EnchantedBlockLootEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final ItemStack tool;
    private final Holder<Enchantment> enchantment;
    private int enchantmentLevel;

    public EnchantedBlockLootEvent(Level level, BlockPos pos, BlockState state, ItemStack tool, Holder<Enchantment> enchantment,
            int enchantmentLevel) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.tool = tool;
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public ItemStack getTool() {
        return tool;
    }

    public Holder<Enchantment> getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public void setEnchantmentLevel(int enchantmentLevel) {
        this.enchantmentLevel = enchantmentLevel;
    }
}
