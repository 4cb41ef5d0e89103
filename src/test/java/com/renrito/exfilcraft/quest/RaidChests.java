package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.Hands;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** An unlooted raid chest as a structure leaves it, opened by the player, with a quest item taken out. */
final class RaidChests {
    private RaidChests() {
    }

    /** A chest at the spot still holding its loot table. */
    static BlockPos chest(ServerLevel raid, BlockPos at, ResourceKey<LootTable> table) {
        raid.setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) raid.getBlockEntity(at)).setLootTable(table);
        return at;
    }

    /** The player beside the chest right-clicks it, shift-clicks the item out and closes it; true when one came out. */
    static boolean takeFrom(ServerPlayer p, BlockPos at, Item item) {
        ServerLevel raid = (ServerLevel) p.level();
        p.teleportTo(raid, at.getX() + 0.5, at.getY(), at.getZ() + 1.5, Set.of(), 180, 0, true);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        Hands.use(p, hit);
        ChestBlockEntity chest = (ChestBlockEntity) raid.getBlockEntity(at);
        boolean found = false;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).is(item)) {
                p.containerMenu.clicked(i, 0, ClickType.QUICK_MOVE, p);
                found = true;
            }
        }
        p.closeContainer();
        raid.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        return found;
    }
}
