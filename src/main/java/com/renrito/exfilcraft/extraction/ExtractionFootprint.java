package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidZone;
import com.renrito.exfilcraft.raid.Tunnel;
import com.renrito.exfilcraft.raid.TunnelFrame;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Answers whether an extraction portal or tunnel structure occupies a spot, and whether a block
 * is part of such a structure.
 */
public final class ExtractionFootprint {

    /** Border kept around an extraction portal. */
    public static final int DROP_MARGIN = 4;

    private ExtractionFootprint() {}

    /** True if {@code pos} is inside any of this raid's extraction portal or tunnel anchor frames. */
    public static boolean covers(RaidData data, BlockPos pos) {
        // Exact frame membership. columnCovered below uses a wider box and ignores Y.
        for (RaidZone z : data.zones()) {
            if (PortalFrame.contains(z.pos(), pos)) return true;
        }
        for (Tunnel t : data.tunnels()) {
            if (TunnelFrame.contains(t.pos(), pos)) return true;
        }
        return false;
    }

    /**
     * True if column {@code (x, z)} is within the padded XZ footprint of any extraction portal or
     * tunnel anchor, regardless of Y.
     */
    public static boolean columnCovered(RaidData data, int x, int z) {
        for (RaidZone zn : data.zones()) {
            BlockPos a = zn.pos();
            // Inclusive box of 17 by 11 columns around the portal anchor. For example, anchor x
            // 100 covers x 92 to 108.
            if (Math.abs(x - a.getX()) <= 8
                && Math.abs(z - a.getZ()) <= 5) return true;
        }
        for (Tunnel t : data.tunnels()) {
            // Inclusive 13 by 13 column box around the tunnel anchor.
            if (Math.abs(x - t.x()) <= 6
                && Math.abs(z - t.z()) <= 6) return true;
        }
        // With no zones and no tunnels, nothing is covered.
        return false;
    }

    /** Allowlist: is {@code state} a block used by extraction portal / tunnel builds? */
    public static boolean isStructureBlock(BlockState state) {
        Block b = state.getBlock();
        // Identity checks against registered blocks. Vanilla obsidian, crying obsidian, stone
        // bricks and iron trapdoors match anywhere, even outside a structure.
        return b == ModBlocks.EXTRACTION_PORTAL.get()
            || b == ModBlocks.EXTRACTION_ACTIVATOR.get()
            || b == ModBlocks.RUNIC_PORTAL_STONE.get()
            || b == ModBlocks.TUNNEL_PORTAL.get()
            || b == ModBlocks.TUNNEL_WALL.get()
            || b == ModBlocks.TUNNEL_BRICK.get()
            || b == ModBlocks.TUNNEL_LID.get()
            || b == Blocks.OBSIDIAN
            || b == Blocks.CRYING_OBSIDIAN
            || b == Blocks.STONE_BRICKS
            || b == Blocks.IRON_TRAPDOOR;
    }
}
