// Stand-in for Minecraft's class SmithingTableBlock: a smithing table; using it opens the smithing menu.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smithing table whose menu provider builds a smithing menu titled by the upgrade container key,
 * as Minecraft's does.
 */
public class SmithingTableBlock extends CraftingTableBlock {
    public SmithingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SmithingTableBlock> codec() {
        return null;
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new SimpleMenuProvider((id, inventory, player) ->
                new SmithingMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("container.upgrade"));
    }
}
