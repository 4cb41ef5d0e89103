package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.mixin.BannerBlockEntityAccessor;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Recolours the lobby's banners to the leading faction's colours.
 * Only the ones that already stand as banner blocks are touched; their positions and facing are kept.
 *
 * The banners are found by <b>scanning the lobby map</b> around the site rather than bound to fixed
 * coordinates. The positions are cached once scanned, and the reskin is re-applied on every update.
 */
public final class FactionLeaderBanners {
    private FactionLeaderBanners() {}

    // Horizontal range = half the lobby map size around the site (at least 8 blocks).
    // Vertically kept to a band around the platform to bound the scan.
    private static final int SCAN_HEIGHT = 24;
    private static final int SCAN_DEPTH  = 24;

    /** Cached banner positions; null until scanned. */
    private static volatile List<BlockPos> cache = null;

    /**
     * Called once the lobby map has been (re)built. Rescans the banner positions, then applies
     * the leading faction's colour.
     */
    public static void onLobbyBuilt(ServerLevel lobby) {
        // Always rescans, unlike update(), because a rebuilt map can place its banners at
        // different positions than the cached ones.
        cache = scan(lobby);
        apply(lobby);
    }

    /** Scans once (if needed), then applies the leading faction's colour. */
    public static void update(MinecraftServer server) {
        if (server == null) return;
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) return;
        // Scan only if nothing has been cached yet.
        if (cache == null) cache = scan(lobby);
        apply(lobby);
    }

    /**
     * Scans every block in a square of (2 × half + 1) columns per side, from SCAN_HEIGHT below the
     * platform to SCAN_DEPTH above it. Example: a map size of 64 gives half = 32, so 65 × 65
     * columns of 49 blocks each.
     */
    private static List<BlockPos> scan(ServerLevel lobby) {
        int half = Math.max(8, ExfilCraftConfig.LOBBY_MAP_SIZE.get() / 2);
        int cX = LobbyManager.siteX(), cZ = LobbyManager.siteZ();
        // Clamped to the level's minimum Y so the scan never reads below the world.
        int y0 = Math.max(lobby.getMinY(), LobbyManager.platformY() - SCAN_HEIGHT);
        int y1 = LobbyManager.platformY() + SCAN_DEPTH;
        // Load the scanned chunks once up front so the block loop below only reads block states.
        for (int cx = (cX - half) >> 4; cx <= (cX + half) >> 4; cx++)
            for (int cz = (cZ - half) >> 4; cz <= (cZ + half) >> 4; cz++)
                lobby.getChunk(cx, cz);

        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = cX - half; x <= cX + half; x++)
            for (int z = cZ - half; z <= cZ + half; z++)
                for (int y = y0; y <= y1; y++) {
                    m.set(x, y, z);
                    // m is reused for every block, so each hit is stored as an immutable copy.
                    // Storing m itself would leave every entry pointing at the last scanned
                    // position.
                    if (lobby.getBlockState(m).getBlock() instanceof AbstractBannerBlock) out.add(m.immutable());
                }
        return out;
    }

    private static void apply(ServerLevel lobby) {
        // Reads the volatile field once so the loop works on one list even if a rescan replaces
        // the cache mid-update.
        List<BlockPos> banners = cache;
        if (banners == null || banners.isEmpty()) return;              // no banners found
        // The leader is resolved once per pass. Null means no leader, which gives white banners
        // with no patterns.
        Faction leader = FactionLeader.current(lobby.getServer());
        for (BlockPos p : banners) setBanner(lobby, p, leader);
    }

    private static void setBanner(ServerLevel lobby, BlockPos pos, Faction leader) {
        BlockState old = lobby.getBlockState(pos);
        // Cached positions can go stale. A spot that no longer holds a banner is left alone rather
        // than recreated.
        if (!(old.getBlock() instanceof AbstractBannerBlock)) return;
        boolean wall = old.getBlock() instanceof WallBannerBlock;

        // The faction's own base colour, or plain white when there is no leader.
        DyeColor color = leader == null ? DyeColor.WHITE : leader.baseColor();
        // Starts from the default state, so only facing or rotation is carried over from the old
        // block.
        BlockState target = bannerBlock(color, wall).defaultBlockState();
        // Carry over the flag's facing so flags don't all snap to one rotation.
        if (wall && old.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            target = target.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    old.getValue(BlockStateProperties.HORIZONTAL_FACING));
        } else if (!wall && old.hasProperty(BlockStateProperties.ROTATION_16)) {
            target = target.setValue(BlockStateProperties.ROTATION_16,
                    old.getValue(BlockStateProperties.ROTATION_16));
        }

        // EMPTY is the fallback whenever there is no leader, no banner item or no pattern
        // component. Patterns from a previous leader are then cleared.
        BannerPatternLayers layers = BannerPatternLayers.EMPTY;
        if (leader != null) {
            ItemStack banner = FactionBanners.create(leader, lobby.registryAccess());
            if (banner != null) {
                BannerPatternLayers l = banner.get(DataComponents.BANNER_PATTERNS);
                if (l != null) layers = l;
            }
        }

        // Flag 2 sends the change to clients without neighbour updates. Patterns are written
        // afterwards, onto whatever block entity stands at the position after the swap.
        lobby.setBlock(pos, target, 2);
        if (lobby.getBlockEntity(pos) instanceof BannerBlockEntity be) {
            ((BannerBlockEntityAccessor) be).exfilcraft$setPatterns(layers);
            be.setChanged();
            // Resent after the patterns are set, since the update from setBlock went out before
            // them.
            lobby.sendBlockUpdated(pos, target, target, 2);
        }
    }

    /** Plain banner block of {@code color}, falling back to white if that variant isn't registered. */
    private static Block bannerBlock(DyeColor color, boolean wall) {
        // Relies on vanilla ids of the form <colour>_banner and <colour>_wall_banner, e.g. red and
        // wall gives minecraft:red_wall_banner.
        Identifier id = Identifier.fromNamespaceAndPath("minecraft",
                color.getName() + (wall ? "_wall_banner" : "_banner"));
        return BuiltInRegistries.BLOCK.getOptional(id)
                .orElse(wall ? Blocks.WALL_BANNER.pick(DyeColor.WHITE) : Blocks.BANNER.pick(DyeColor.WHITE));
    }
}
