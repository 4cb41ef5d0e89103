package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Block tint sources for End decoration blocks.
 *
 * <p><b>Tenanea</b> flowers: a gradient through four colours, walked along y with a per-column
 * hash offset.
 *
 * <p><b>Wisteria</b> vines: one strand in four (by column hash) is white; the others take the
 * colour of the leaves above the vine column, fading toward white further down.
 *
 * <p><b>Eucalyptus</b> logs and wood: a muted rainbow whose hue follows {@code (x + y + z) / 25}.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class EndBlockColors {

    private EndBlockColors() {}

    /** Tenanea gradient colours, as RGB triples. */
    private static final int[][] TENANEA = {
            { 0xfa, 0x6f, 0xde }, // #fa6fde pink
            { 0xa7, 0x59, 0xff }, // #a759ff purple
            { 0x78, 0xcf, 0xef }, // #78cfef sky
            { 0xff, 0x57, 0xb6 }, // #ff57b6 rose
    };

    /** Wisteria: one strand in four is white. */
    private static final int WISTERIA_WHITE_ONE_IN = 4;
    /** Salt keeping the white strand hash apart from the Tenanea gradient's hash. */
    private static final int WISTERIA_SALT = 0x57495354; // 'WIST'
    /** How many blocks down a strand takes to fade fully to white. */
    private static final int WISTERIA_FADE_BLOCKS = 6;
    /** Strand tint when the block above the vines is not a known wisteria leaf. */
    private static final int WISTERIA_DEFAULT_TINT = 0xadaaff;

    /** Strand tints per leaf block. */
    private static final class WisteriaLeafTints {
        /**
         * Kept in a nested class so the block suppliers are read only on first use of MAP, not
         * when EndBlockColors loads. Map.of throws if two entries resolve to the same block.
         */
        static final Map<Block, Integer> MAP = Map.of(
                ModBlocks.SKY_WISTERIA_LEAVES.get(),        0x81cff9,
                ModBlocks.LAVENDER_WISTERIA_LEAVES.get(),   0xc394ef,
                ModBlocks.SALMON_WISTERIA_LEAVES.get(),     0xffa3ad,
                ModBlocks.WISTERIA_LEAVES.get(),            WISTERIA_DEFAULT_TINT);
    }

    /** Eucalyptus band period, in blocks: one full hue cycle per 25 diagonal steps. */
    private static final float EUCALYPTUS_TRANSITION = 25f;
    /** Muted, not bright. */
    private static final float EUCALYPTUS_SATURATION = 0.50f;
    private static final float EUCALYPTUS_BRIGHTNESS = 0.80f;

    @SubscribeEvent
    public static void onBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        event.register(List.of(tenaneaGradient()), ModBlocks.TENANEA_FLOWERS.get());
        event.register(List.of(wisteriaStrands()), ModBlocks.WISTERIA_VINES.get());
        event.register(List.of(eucalyptusRainbow()),
                ModBlocks.EUCALYPTUS_LOG.get(), ModBlocks.EUCALYPTUS_WOOD.get());
    }

    /** Rainbow: hue along the {@code (x+y+z)} diagonal, with muted saturation and brightness. */
    private static BlockTintSource eucalyptusRainbow() {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                // No position available: use mid-spectrum hue.
                return 0xFF000000 | net.minecraft.util.Mth.hsvToRgb(0.5f, EUCALYPTUS_SATURATION, EUCALYPTUS_BRIGHTNESS);
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                // Hue advances 1/25 per block along the diagonal. Floor-based wrapping keeps
                // negative sums in range: -5 gives -0.2, which wraps to 0.8.
                float h = (pos.getX() + pos.getY() + pos.getZ()) / EUCALYPTUS_TRANSITION;
                h -= (float) net.minecraft.util.Mth.floor(h); // wrap into [0, 1)
                return 0xFF000000 | net.minecraft.util.Mth.hsvToRgb(h, EUCALYPTUS_SATURATION, EUCALYPTUS_BRIGHTNESS);
            }
        };
    }

    private static BlockTintSource tenaneaGradient() {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                // With no position, the first gradient colour is used.
                int[] c = TENANEA[0];
                return 0xFF000000 | (c[0] << 16) | (c[1] << 8) | c[2];
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return ringGradient(pos);
            }
        };
    }

    /** Wisteria strands: white on one column in four (by hash), otherwise tinted by the leaves above. */
    private static BlockTintSource wisteriaStrands() {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return 0xFF000000 | WISTERIA_DEFAULT_TINT;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                // The hash ignores y, so a whole strand is either white or tinted; floorMod keeps
                // negative hashes in 0..3.
                int h = hash(pos.getX() ^ WISTERIA_SALT, pos.getZ());
                if (Math.floorMod(h, WISTERIA_WHITE_ONE_IN) == 0) return 0xFFFFFFFF;
                return strandTint(state, level, pos);
            }
        };
    }

    /** Finds the first non-vine block above, up to the fade depth, and fades its tint by the distance. */
    private static int strandTint(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        Block vine = state.getBlock();
        BlockPos.MutableBlockPos look = pos.mutable();
        // Checks the seven blocks from pos.y + 1 to pos.y + 7, skipping only blocks of this vine's
        // own type.
        for (int dy = 0; dy <= WISTERIA_FADE_BLOCKS; dy++) {
            look.setY(pos.getY() + dy + 1);
            BlockState above = level.getBlockState(look);
            if (!above.is(vine)) {
                int leaves = WisteriaLeafTints.MAP.getOrDefault(above.getBlock(), WISTERIA_DEFAULT_TINT);
                // t = dy / 6: directly under the leaves (dy 0) gives the full leaf tint, and six
                // vines in between give white.
                return fadeToWhite(leaves, dy / (float) WISTERIA_FADE_BLOCKS);
            }
        }
        return 0xFFFFFFFF; // a full span of vine above still fades all the way out
    }

    /** Lerps each 0-255 channel toward 255. */
    private static int fadeToWhite(int rgb, float t) {
        // Example: a channel of 0x81 (129) at t = 0.5 becomes 129 + 0.5 * 126 = 192.
        int r = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, (rgb >> 16) & 0xFF, 255f));
        int g = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, (rgb >> 8) & 0xFF, 255f));
        int b = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, rgb & 0xFF, 255f));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Gradient position = (column hash in [0,64) + y) * 0.1; cell index = its floor, frac = the rest. */
    private static int ringGradient(BlockPos pos) {
        // y moves one gradient cell every 10 blocks; the hash offset shifts a column by up to 6.3
        // cells.
        double scaled = ((hash(pos.getX(), pos.getZ()) & 0b00111111) + pos.getY()) * 0.1; // low 6 bits of the column hash
        int cell = net.minecraft.util.Mth.floor(scaled);
        double t = scaled - cell;
        // cell & 3 cycles through the four colours, so the pattern repeats every 40 blocks of y,
        // negative cells included (-1 & 3 = 3). Example: offset 20 at y 65 gives 8.5, halfway from
        // pink to purple.
        int[] a = TENANEA[cell & 3], b = TENANEA[(cell + 1) & 3];
        int r = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, a[0], b[0]));
        int g = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, a[1], b[1]));
        int bl = net.minecraft.util.Mth.floor(net.minecraft.util.Mth.lerp(t, a[2], b[2]));
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    private static int hash(int x, int z) {
        // Int multiplication wraps on overflow, so the result can be negative; callers mask it or
        // use floorMod.
        int h = x * 668265261 + z * 374761393;
        h ^= h >>> 15;
        h *= 739982445;
        h ^= h >>> 12;
        return h;
    }
}
