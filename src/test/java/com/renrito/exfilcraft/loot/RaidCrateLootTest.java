package com.renrito.exfilcraft.loot;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The global loot modifiers the mod lists, run on a raid crate's roll as it is opened. */
class RaidCrateLootTest {
    private static final Host host = Host.shared();

    @Test
    void aCrateOpenedInTheOverworldRaidHoldsTheRaidsGlobalTableBesideItsOwn() {
        ServerLevel raid = RaidLevels.fresh(host, "overworld");
        ServerPlayer p = host.login("crateLooter", false);
        BlockPos at = new BlockPos(1300, 64, 1300);
        p.teleportTo(raid, at.getX() + 0.5, at.getY(), at.getZ() + 2.5, Set.of(), 180, 0, true);
        raid.setBlock(at, ModBlocks.AIR_DROP_CRATE_1.get().defaultBlockState(), 3);
        AirDropCrateBlockEntity crate = (AirDropCrateBlockEntity) raid.getBlockEntity(at);
        crate.setLockedTier(1);
        long time = raid.getDayTime();
        try {
            raid.setDayTime(14_000); // by night, when the raid's day thinning leaves the rolls whole
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIER_2_KEY.get()));
            Hands.use(p, at);
            assertTrue(crate.isUnlocked());
            // chests/tier_crate_2 holds no arrow; the raid's global modifier adds chests/global's arrow.
            assertTrue(crate.countItem(Items.ARROW) > 0, "the raid's arrow in the crate");
        } finally {
            raid.setDayTime(time);
            crate.clearContent();
            raid.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
            host.logout(p);
        }
    }
}
