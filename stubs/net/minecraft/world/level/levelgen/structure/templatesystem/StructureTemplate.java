// Stand-in for Minecraft's class StructureTemplate: a saved box of blocks that can be read from and written to a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.TagValueInput;
import org.jspecify.annotations.Nullable;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;
    private String author = "?";

    public Vec3i getSize() {
        return size;
    }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    private List<StructureBlockInfo> blocks() {
        return palettes.isEmpty() ? List.of() : palettes.get(0).blocks();
    }

    // Copies the level's blocks in the box [origin, origin + size) into the template (block entities are not copied).
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, List<Block> toIgnore) {
        // withEntities is ignored here, so no entities are captured, unlike Minecraft, which also
        // records the entities inside the box when it is true.
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        List<StructureBlockInfo> captured = new ArrayList<>();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(new BlockPos(origin.getX() + x, origin.getY() + y,
                            origin.getZ() + z));
                    boolean ignored = false;
                    for (Block block : toIgnore) {
                        if (state.is(block)) ignored = true;
                    }
                    if (!ignored) captured.add(new StructureBlockInfo(new BlockPos(x, y, z), state, null));
                }
            }
        }
        palettes.clear();
        palettes.add(new Palette(captured));
        this.size = size;
    }

    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        return filterBlocks(pos, settings, block, true);
    }

    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block,
            boolean relativePosition) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks()) {
            if (!info.state().is(block)) continue;
            BlockPos at = relativePosition ? calculateRelativePosition(settings, info.pos()).offset(pos) : info.pos();
            out.add(new StructureBlockInfo(at, info.state(), info.nbt()));
        }
        return out;
    }

    // Jigsaw blocks at their placed positions; name/pool/target come from the block's stored data.
    public List<JigsawBlockInfo> getJigsaws(BlockPos pos, Rotation rotation) {
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        List<JigsawBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks()) {
            if (!(info.state().getBlock() instanceof JigsawBlock)) continue;
            // The jigsaw's block state is kept as stored, unlike Minecraft, which also rotates it
            // by the given rotation.
            StructureBlockInfo placed = new StructureBlockInfo(
                    calculateRelativePosition(settings, info.pos()).offset(pos), info.state(), info.nbt());
            out.add(JigsawBlockInfo.of(placed));
        }
        return out;
    }

    public BlockPos calculateConnectedPosition(StructurePlaceSettings settings, BlockPos local,
            StructurePlaceSettings otherSettings, BlockPos otherLocal) {
        BlockPos a = calculateRelativePosition(settings, local);
        BlockPos b = calculateRelativePosition(otherSettings, otherLocal);
        return new BlockPos(a.getX() - b.getX(), a.getY() - b.getY(), a.getZ() - b.getZ());
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    // Mirror first (LEFT_RIGHT flips z, FRONT_BACK flips x), then rotate about the pivot in the XZ plane.
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) {
            z = -z;
        } else if (mirror == Mirror.FRONT_BACK) {
            x = -x;
        }
        int dx = x - pivot.getX();
        int dz = z - pivot.getZ();
        int rx;
        int rz;
        if (rotation == Rotation.CLOCKWISE_90) {
            rx = -dz;
            rz = dx;
        } else if (rotation == Rotation.CLOCKWISE_180) {
            rx = -dx;
            rz = -dz;
        } else if (rotation == Rotation.COUNTERCLOCKWISE_90) {
            rx = dz;
            rz = -dx;
        } else {
            rx = dx;
            rz = dz;
        }
        return new BlockPos(rx + pivot.getX(), y, rz + pivot.getZ());
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        return getBoundingBox(pos, settings.getRotation(), settings.getRotationPivot(), settings.getMirror());
    }

    public BoundingBox getBoundingBox(BlockPos pos, Rotation rotation, BlockPos pivot, Mirror mirror) {
        int sx = Math.max(0, size.getX() - 1);
        int sy = Math.max(0, size.getY() - 1);
        int sz = Math.max(0, size.getZ() - 1);
        BlockPos a = transform(BlockPos.ZERO, mirror, rotation, pivot);
        BlockPos b = transform(new BlockPos(sx, sy, sz), mirror, rotation, pivot);
        return new BoundingBox(a.getX() + pos.getX(), a.getY() + pos.getY(), a.getZ() + pos.getZ(),
                b.getX() + pos.getX(), b.getY() + pos.getY(), b.getZ() + pos.getZ());
    }

    // Writes each kept block into the level, its block entity loaded from the saved data; block states are
    // placed as stored (not rotated).
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        // Entities are never placed and the liquid settings are never read, so blocks are not
        // waterlogged, unlike Minecraft, which places entities unless ignoreEntities is set and
        // waterlogs according to the liquid settings.
        if (palettes.isEmpty()) return false;
        BoundingBox limit = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks()) {
            StructureBlockInfo kept = info;
            // Processors get the template-local position and no level or pivot, unlike Minecraft,
            // which hands them the transformed world position; the pivot argument goes unused
            // here.
            for (StructureProcessor processor : settings.getProcessors()) {
                kept = processor.process(kept, settings);
                if (kept == null) break;
            }
            if (kept == null) continue;
            BlockPos at = calculateRelativePosition(settings, kept.pos()).offset(pos);
            if (limit != null && !limit.isInside(at)) continue;
            level.setBlock(at, kept.state(), flags);
            BlockEntity be = kept.nbt() != null ? level.getBlockEntity(at) : null;
            if (be != null) {
                be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), kept.nbt()));
                be.setChanged();
            }
        }
        return true;
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> paletteStates = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks()) {
            int index = paletteStates.indexOf(info.state());
            if (index < 0) {
                index = paletteStates.size();
                paletteStates.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : paletteStates) paletteList.add(NbtUtils.writeBlockState(state));
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        // Always an empty list, and no data version is added, unlike Minecraft's save, which
        // writes the template's entities and stamps the current data version.
        tag.put("entities", new ListTag());
        tag.putString("author", author);
        return tag;
    }

    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        palettes.clear();
        ListTag sizeList = tag.getListOrEmpty("size");
        size = sizeList.size() >= 3
                ? new Vec3i(sizeList.getIntOr(0, 0), sizeList.getIntOr(1, 0), sizeList.getIntOr(2, 0)) : Vec3i.ZERO;
        author = tag.getStringOr("author", "?");
        ListTag paletteList = tag.getListOrEmpty("palette");
        if (paletteList.isEmpty()) {
            // Templates with several palettes keep them under "palettes"; the first one is used.
            ListTag palettesList = tag.getListOrEmpty("palettes");
            if (!palettesList.isEmpty()) paletteList = palettesList.getListOrEmpty(0);
        }
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) {
            states.add(NbtUtils.readBlockState(blockLookup, paletteList.getCompoundOrEmpty(i)));
        }
        // The "entities" list is not read, unlike Minecraft, which loads saved entities with the
        // blocks.
        List<StructureBlockInfo> loaded = new ArrayList<>();
        ListTag blockList = tag.getListOrEmpty("blocks");
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompoundOrEmpty(i);
            ListTag posList = entry.getListOrEmpty("pos");
            int stateIndex = entry.getIntOr("state", 0);
            if (stateIndex < 0 || stateIndex >= states.size()) continue;
            BlockPos pos = new BlockPos(posList.getIntOr(0, 0), posList.getIntOr(1, 0), posList.getIntOr(2, 0));
            loaded.add(new StructureBlockInfo(pos, states.get(stateIndex), entry.getCompound("nbt").orElse(null)));
        }
        palettes.add(new Palette(loaded));
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public record JigsawBlockInfo(StructureBlockInfo info, Identifier name, ResourceKey<StructureTemplatePool> pool,
            Identifier target, int placementPriority, int selectionPriority) {
        public static JigsawBlockInfo of(StructureBlockInfo info) {
            CompoundTag nbt = info.nbt() == null ? new CompoundTag() : info.nbt();
            Identifier pool = Identifier.tryParse(nbt.getStringOr("pool", "minecraft:empty"));
            Identifier name = Identifier.tryParse(nbt.getStringOr("name", "minecraft:empty"));
            Identifier target = Identifier.tryParse(nbt.getStringOr("target", "minecraft:empty"));
            Identifier empty = Identifier.withDefaultNamespace("empty");
            return new JigsawBlockInfo(info, name == null ? empty : name,
                    ResourceKey.create(Registries.TEMPLATE_POOL, pool == null ? empty : pool),
                    target == null ? empty : target,
                    nbt.getIntOr("placement_priority", 0), nbt.getIntOr("selection_priority", 0));
        }
    }

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        public List<StructureBlockInfo> blocks() {
            return blocks;
        }
    }
}
