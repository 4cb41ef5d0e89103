// Stand-in for Minecraft's class RegionFileStorage: a level's set blocks and block entities in region files.
package net.minecraft.world.level.chunk.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The region/ folder of one dimension. Each file r.&lt;x&gt;.&lt;z&gt;.mca covers 32×32 chunks (512×512 blocks) and
 * holds, in the stand-in's own plain form, one gzipped NBT compound: a palette of block states, the positions set
 * in the region with their palette index, and the block entities' saved data by position. Only positions a level
 * holds are written (never the generated floor), and only the regions named as changed. A dimension's entities/
 * folder holds its entities' saved tags the same way, by region.
 */
public final class RegionFileStorage {
    private final Path folder;

    public RegionFileStorage(Path folder) {
        this.folder = folder;
    }

    /** The region of a packed block position, packed as a chunk position of region coordinates. */
    public static long regionOf(long blockPos) {
        return ChunkPos.pack(BlockPos.getX(blockPos) >> 9, BlockPos.getZ(blockPos) >> 9);
    }

    private Path file(long region) {
        return folder.resolve("r." + ChunkPos.getX(region) + "." + ChunkPos.getZ(region) + ".mca");
    }

    /** Writes the named regions from the level's blocks and block entities; a region left with nothing loses its file. */
    public void write(LongSet regions, Long2ObjectMap<BlockState> blocks, Long2ObjectMap<BlockEntity> blockEntities,
                      HolderLookup.Provider registries) throws IOException {
        if (regions.isEmpty()) return;
        // One pass over the level sorts what it holds into the regions to write.
        Long2ObjectOpenHashMap<Region> out = new Long2ObjectOpenHashMap<>();
        for (Long2ObjectMap.Entry<BlockState> e : blocks.long2ObjectEntrySet()) {
            long region = regionOf(e.getLongKey());
            if (regions.contains(region)) out.computeIfAbsent(region, r -> new Region()).add(e.getLongKey(), e.getValue());
        }
        for (BlockEntity be : blockEntities.values()) {
            long region = regionOf(be.getBlockPos().asLong());
            if (!regions.contains(region) || be.isRemoved()) continue;
            out.computeIfAbsent(region, r -> new Region()).entities.add(be.saveWithFullMetadata(registries)
                    .copy().merge(posTag(be.getBlockPos())));
        }
        for (long region : regions) {
            Region r = out.get(region);
            if (r == null) Files.deleteIfExists(file(region));
            else NbtIo.writeCompressed(r.toTag(), file(region));
        }
    }

    private static CompoundTag posTag(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("stand_in_pos", pos.asLong());
        return tag;
    }

    /** Reads every region file: each stored state by packed position, then each block entity's data by position. */
    public void read(BiConsumer<Long, BlockState> block, BiConsumer<BlockPos, CompoundTag> blockEntity) throws IOException {
        List<CompoundTag> entities = new ArrayList<>();
        for (Path file : files()) {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag palette = tag.getListOrEmpty("palette");
            BlockState[] states = new BlockState[palette.size()];
            for (int i = 0; i < states.length; i++) {
                states[i] = NbtUtils.readBlockState(BuiltInRegistries.BLOCK, palette.getCompoundOrEmpty(i));
            }
            long[] positions = tag.getLongArray("pos").orElse(new long[0]);
            int[] indexes = tag.getIntArray("state").orElse(new int[0]);
            for (int i = 0; i < positions.length && i < indexes.length; i++) block.accept(positions[i], states[indexes[i]]);
            for (Tag t : tag.getListOrEmpty("block_entities")) {
                if (t instanceof CompoundTag c) entities.add(c);
            }
        }
        for (CompoundTag c : entities) {
            BlockPos pos = BlockPos.of(c.getLongOr("stand_in_pos", 0L));
            CompoundTag data = c.copy();
            data.remove("stand_in_pos");
            blockEntity.accept(pos, data);
        }
    }

    /** Writes the entities' saved tags by region ({entities: [...]}); a named region given none loses its file. */
    public void writeEntities(LongSet regions, Long2ObjectMap<ListTag> byRegion) throws IOException {
        for (long region : regions) {
            ListTag entities = byRegion.get(region);
            if (entities == null) {
                Files.deleteIfExists(file(region));
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.put("entities", entities);
            NbtIo.writeCompressed(tag, file(region));
        }
    }

    /** Reads every entity tag the region files hold. */
    public void readEntities(Consumer<CompoundTag> entity) throws IOException {
        for (Path file : files()) {
            for (Tag t : NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getListOrEmpty("entities")) {
                if (t instanceof CompoundTag c) entity.accept(c);
            }
        }
    }

    private List<Path> files() throws IOException {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> list = Files.list(folder)) {
            return list.filter(p -> p.getFileName().toString().endsWith(".mca")).toList();
        }
    }

    // What one region file holds while it is written.
    private static final class Region {
        private final Object2IntOpenHashMap<BlockState> palette = new Object2IntOpenHashMap<>();
        private final ListTag paletteTag = new ListTag();
        private final it.unimi.dsi.fastutil.longs.LongArrayList positions = new it.unimi.dsi.fastutil.longs.LongArrayList();
        private final it.unimi.dsi.fastutil.ints.IntArrayList indexes = new it.unimi.dsi.fastutil.ints.IntArrayList();
        private final ListTag entities = new ListTag();

        void add(long pos, BlockState state) {
            int index = palette.computeIfAbsent(state, s -> {
                paletteTag.add(NbtUtils.writeBlockState((BlockState) s));
                return paletteTag.size() - 1;
            });
            positions.add(pos);
            indexes.add(index);
        }

        CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.put("palette", paletteTag);
            tag.putLongArray("pos", positions.toLongArray());
            tag.putIntArray("state", indexes.toIntArray());
            tag.put("block_entities", entities);
            return tag;
        }
    }
}
