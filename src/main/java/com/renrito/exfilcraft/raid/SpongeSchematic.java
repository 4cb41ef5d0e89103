package com.renrito.exfilcraft.raid;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;

import org.jspecify.annotations.Nullable;

/**
 * Converts Sponge Schematic Format (.schem) NBT into the vanilla structure-NBT
 * layout ({@code size}/{@code palette}/{@code blocks}/{@code entities}) and back.
 *
 * <p>Handles v3 layout (blocks under {@code Blocks}) and the older flat layout.
 * Pure NBT in, NBT out — no world access.
 */
public final class SpongeSchematic {

    private SpongeSchematic() {}

    /** True for a Sponge schematic file name (case-insensitive). */
    public static boolean isSchemName(String filename) {
        return filename != null && filename.toLowerCase(Locale.ROOT).endsWith(".schem");
    }

    /** True iff {@code root} looks like a Sponge schematic rather than vanilla structure NBT. */
    public static boolean isSchematicTag(CompoundTag root) {
        if (root == null) {
            return false;
        }
        return root.getCompound("Schematic").isPresent() || root.getByteArray("BlockData").isPresent();
    }

    /** Vanilla-format NBT for {@code root}, which must be a Sponge schematic. */
    public static CompoundTag toStructureTag(CompoundTag root) {
        // The v3 layout wraps everything in a Schematic compound; the older flat layout keeps the
        // fields on the root itself, so the root stands in.
        CompoundTag schem = root.getCompound("Schematic").orElse(root);
        // Version is looked up inside the wrapper, then on the root, and defaults to 2 (flat
        // layout) when neither has it.
        int version = schem.getIntOr("Version", root.getIntOr("Version", 2));
        // Sponge stores dimensions as signed shorts. The mask reads them as unsigned, so a stored
        // -25536 gives a width of 40000.
        int width = schem.getShortOr("Width", (short) 0) & 0xFFFF;
        int height = schem.getShortOr("Height", (short) 0) & 0xFFFF;
        int length = schem.getShortOr("Length", (short) 0) & 0xFFFF;
        int dataVersion = schem.getIntOr("DataVersion", 0);

        // Only v3 nests Palette, Data and BlockEntities under Blocks. Before that they sit
        // directly in the schematic as Palette, BlockData and BlockEntities.
        CompoundTag container = version >= 3 ? schem.getCompoundOrEmpty("Blocks") : schem;
        CompoundTag palette = container.getCompoundOrEmpty("Palette");
        byte[] data = (version >= 3 ? container.getByteArray("Data") : container.getByteArray("BlockData"))
                .orElse(new byte[0]);
        ListTag blockEntities = container.getListOrEmpty("BlockEntities");

        // Palette index -> Sponge state string.
        int maxIdx = -1;
        // Every index must lie in [0, palette size), so byIndex never outgrows the palette. An
        // empty palette gives maxIdx -1 and an empty array.
        for (String key : palette.keySet()) {
            int idx = palette.getIntOr(key, 0);
            if (idx < 0 || idx >= palette.size()) {
                throw new IllegalStateException("Sponge schematic palette index out of range: " + idx);
            }
            maxIdx = Math.max(maxIdx, idx);
        }
        String[] byIndex = new String[maxIdx + 1];
        // If two keys share an index, the later one wins and some slot stays null. stateToTag
        // turns such a gap into air.
        for (String key : palette.keySet()) {
            byIndex[palette.getIntOr(key, 0)] = key;
        }
        ListTag paletteOut = new ListTag();
        for (String state : byIndex) {
            paletteOut.add(stateToTag(state));
        }

        // Block entities keyed by packed position, for the blocks pass below.
        Map<Long, CompoundTag> beAt = new HashMap<>();
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag be = blockEntities.getCompoundOrEmpty(i);
            int[] pos = bePos(be);
            if (pos != null) {
                // A later block entity at the same position replaces an earlier one.
                beAt.put(packPos(pos[0], pos[1], pos[2]), blockEntityNbt(be, version));
            }
        }

        ListTag blocksOut = new ListTag();
        int p = 0;
        // Sponge layout is Y, then Z, then X; varints may straddle the buffer end
        // only by being malformed, so a short buffer is treated as a hard error.
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int value = 0;
                    int shift = 0;
                    // Varint decoding: seven bits per byte, low bits first, and a set high bit
                    // means another byte follows. For example, 0xAC 0x02 gives 44 | (2 << 7) =
                    // 300.
                    while (true) {
                        if (p >= data.length) {
                            throw new IllegalStateException("Sponge schematic block stream underrun");
                        }
                        byte b = data[p++];
                        value |= (b & 0x7F) << shift;
                        if ((b & 0x80) == 0) {
                            break;
                        }
                        shift += 7;
                    }
                    CompoundTag blk = new CompoundTag();
                    // The decoded value is the palette index. Any bytes left after the last cell
                    // are ignored.
                    blk.putInt("state", value);
                    ListTag posList = new ListTag();
                    posList.add(IntTag.valueOf(x));
                    posList.add(IntTag.valueOf(y));
                    posList.add(IntTag.valueOf(z));
                    blk.put("pos", posList);
                    CompoundTag nbt = beAt.get(packPos(x, y, z));
                    if (nbt != null) {
                        blk.put("nbt", nbt);
                    }
                    blocksOut.add(blk);
                }
            }
        }

        CompoundTag out = new CompoundTag();
        out.putInt("DataVersion", dataVersion);
        ListTag size = new ListTag();
        size.add(IntTag.valueOf(width));
        size.add(IntTag.valueOf(height));
        size.add(IntTag.valueOf(length));
        out.put("size", size);
        out.put("palette", paletteOut);
        out.put("blocks", blocksOut);
        // Entities are read from the schematic level, not from the Blocks container, in both
        // layouts.
        out.put("entities", convertEntities(schem, version));
        return out;
    }

    /**
     * Sponge entities ({@code Pos}/{@code Id}/{@code Data}) to vanilla structure
     * entities ({@code pos}/{@code blockPos}/{@code nbt}). Entities carrying a
     * {@code block_pos} are snapped to the centre of their block.
     */
    private static ListTag convertEntities(CompoundTag schem, int version) {
        ListTag src = schem.getListOrEmpty("Entities");
        ListTag out = new ListTag();
        for (int i = 0; i < src.size(); i++) {
            CompoundTag se = src.getCompoundOrEmpty(i);
            ListTag posIn = se.getListOrEmpty("Pos");
            // Entities with fewer than three position components are dropped.
            if (posIn.size() < 3) {
                continue;
            }
            double ex = posIn.getDoubleOr(0, 0.0);
            double ey = posIn.getDoubleOr(1, 0.0);
            double ez = posIn.getDoubleOr(2, 0.0);
            // The Data compound is copied so the edits below never touch the source tag. An empty
            // Data compound counts as absent.
            CompoundTag nbt = se.getCompoundOrEmpty("Data").copy();
            if (nbt.isEmpty()) {
                // No Data compound: entity fields sit beside the position.
                nbt = se.copy();
                nbt.remove("Pos");
                nbt.remove("Id");
            }
            // The lowercase id is filled from the Sponge Id only when missing, so an existing id
            // is kept.
            if (nbt.getString("id").isEmpty()) {
                String id = se.getStringOr("Id", "");
                if (!id.isEmpty()) {
                    nbt.putString("id", id);
                }
            }
            // block_pos is consumed here and not carried into the entity NBT.
            if (nbt.contains("block_pos")) {
                double[] anchor = anchorCentre(ex, ey, ez, nbt);
                nbt.remove("block_pos");
                ex = anchor[0];
                ey = anchor[1];
                ez = anchor[2];
            }
            CompoundTag ent = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(ex));
            pos.add(DoubleTag.valueOf(ey));
            pos.add(DoubleTag.valueOf(ez));
            ent.put("pos", pos);
            ListTag bp = new ListTag();
            // Floor rather than a cast, so -0.5 maps to block -1, not 0.
            bp.add(IntTag.valueOf((int) Math.floor(ex)));
            bp.add(IntTag.valueOf((int) Math.floor(ey)));
            bp.add(IntTag.valueOf((int) Math.floor(ez)));
            ent.put("blockPos", bp);
            ent.put("nbt", nbt);
            out.add(ent);
        }
        return out;
    }

    /**
     * Block centre for a block-anchored entity. When the schematic position has
     * the same fractional part as the entity's own absolute {@code Pos} on every
     * axis, it is first rebased onto {@code block_pos}; the result is then
     * floored and moved to the block centre.
     */
    private static double[] anchorCentre(double ex, double ey, double ez, CompoundTag nbt) {
        int[] blockPos = nbt.getIntArray("block_pos").orElse(null);
        ListTag absPos = nbt.getListOrEmpty("Pos");
        double[] rel = {ex, ey, ez};
        if (blockPos != null && blockPos.length >= 3 && absPos.size() >= 3) {
            double[] abs = {absPos.getDoubleOr(0, 0.0), absPos.getDoubleOr(1, 0.0), absPos.getDoubleOr(2, 0.0)};
            boolean centreConvention = true;
            for (int a = 0; a < 3; a++) {
                // Matching fractional parts, within 1e-6, on all three axes are taken to mean the
                // schematic position still tracks the entity's absolute Pos.
                if (Math.abs(frac(rel[a]) - frac(abs[a])) > 1.0e-6) {
                    centreConvention = false;
                    break;
                }
            }
            if (centreConvention) {
                for (int a = 0; a < 3; a++) {
                    // Rebase example: rel 3.5, abs 100.5, block_pos 100 gives 3.0, which becomes
                    // 3.5 after flooring and centring.
                    rel[a] = rel[a] - abs[a] + blockPos[a];
                }
            }
        }
        // The epsilon keeps rounding error from dropping a block, so 2.9999995 floors to 3 and
        // ends at 3.5.
        return new double[] {Math.floor(rel[0] + 1.0e-6) + 0.5,
                Math.floor(rel[1] + 1.0e-6) + 0.5,
                Math.floor(rel[2] + 1.0e-6) + 0.5};
    }

    /**
     * Always in [0, 1), including for negatives: -0.25 gives 0.75.
     */
    private static double frac(double v) {
        return v - Math.floor(v);
    }

    /**
     * Accepts Pos as an int array or as a list. Returns null when either form has fewer than three
     * entries.
     */
    private static int @Nullable [] bePos(CompoundTag be) {
        int[] arr = be.getIntArray("Pos").orElse(null);
        if (arr != null && arr.length >= 3) {
            return arr;
        }
        ListTag list = be.getListOrEmpty("Pos");
        if (list.size() < 3) {
            return null;
        }
        return new int[] {list.getIntOr(0, 0), list.getIntOr(1, 0), list.getIntOr(2, 0)};
    }

    /** Vanilla structure block-entity form: payload under {@code nbt} with {@code id}. */
    private static CompoundTag blockEntityNbt(CompoundTag be, int version) {
        if (version >= 3) {
            CompoundTag data = be.getCompoundOrEmpty("Data").copy();
            if (data.getString("id").isEmpty()) {
                String id = be.getStringOr("Id", "");
                if (!id.isEmpty()) {
                    data.putString("id", id);
                }
            }
            return data;
        }
        // Older layout: payload fields sit beside Pos and Id. Id is always removed after being
        // copied into a missing id.
        CompoundTag nbt = be.copy();
        nbt.remove("Pos");
        if (nbt.getString("id").isEmpty()) {
            String id = nbt.getStringOr("Id", "");
            if (!id.isEmpty()) {
                nbt.putString("id", id);
            }
        }
        nbt.remove("Id");
        return nbt;
    }

    // --- Export: vanilla-format structure tag -> Sponge schematic (v3) ---

    /**
     * Sponge schematic wrapping {@code structure} ({@code {Schematic: {...}}}),
     * the inverse of {@link #toStructureTag}. The structure's block positions are
     * used as-is, with a zero offset; block entities and entities are carried
     * across.
     */
    public static CompoundTag fromStructureTag(CompoundTag structure) {
        // A missing size gives a 0×0×0 grid with no block data.
        ListTag sizeIn = structure.getListOrEmpty("size");
        int width = sizeIn.getIntOr(0, 0);
        int height = sizeIn.getIntOr(1, 0);
        int length = sizeIn.getIntOr(2, 0);

        // Palette: state string <-> index.
        ListTag paletteIn = structure.getListOrEmpty("palette");
        CompoundTag paletteOut = new CompoundTag();
        for (int i = 0; i < paletteIn.size(); i++) {
            paletteOut.putInt(tagToState(paletteIn.getCompoundOrEmpty(i)), i);
        }

        // Structure blocks by packed schematic-relative position.
        ListTag blocksIn = structure.getListOrEmpty("blocks");
        Map<Long, Integer> stateAt = new HashMap<>();
        ListTag blockEntities = new ListTag();
        int airIndex = -1;
        for (int i = 0; i < paletteIn.size(); i++) {
            if ("minecraft:air".equals(paletteIn.getCompoundOrEmpty(i).getStringOr("Name", ""))) {
                airIndex = i;
                break;
            }
        }
        for (int i = 0; i < blocksIn.size(); i++) {
            CompoundTag blk = blocksIn.getCompoundOrEmpty(i);
            ListTag pos = blk.getListOrEmpty("pos");
            if (pos.size() < 3) {
                continue;
            }
            int x = pos.getIntOr(0, 0);
            int y = pos.getIntOr(1, 0);
            int z = pos.getIntOr(2, 0);
            // A later block at the same position overwrites an earlier one. Positions outside the
            // size grid are never written to the stream.
            stateAt.put(packPos(x, y, z), blk.getIntOr("state", 0));
            CompoundTag nbt = blk.getCompoundOrEmpty("nbt");
            if (!nbt.isEmpty()) {
                CompoundTag be = new CompoundTag();
                // Id is the empty string when the block entity carries no id.
                be.putString("Id", nbt.getStringOr("id", ""));
                be.putIntArray("Pos", new int[] {x, y, z});
                be.put("Data", nbt.copy());
                blockEntities.add(be);
            }
        }
        // The long product avoids int overflow. Air is appended only when some grid cell has no
        // block.
        if (airIndex < 0 && stateAt.size() < (long) width * height * length) {
            airIndex = paletteOut.size();
            paletteOut.putInt("minecraft:air", airIndex);
        }
        if (airIndex < 0) {
            airIndex = 0; // grid fully covered: index never used, any valid value
        }

        // Varint block stream, Y then Z then X.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(64, width * height * length));
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int value = stateAt.getOrDefault(packPos(x, y, z), airIndex);
                    // The unsigned shift makes the loop end even for negative values. For example,
                    // 300 encodes as 0xAC 0x02.
                    while ((value & ~0x7F) != 0) {
                        data.write((value & 0x7F) | 0x80);
                        value >>>= 7;
                    }
                    data.write(value);
                }
            }
        }

        CompoundTag blocks = new CompoundTag();
        blocks.put("Palette", paletteOut);
        blocks.putByteArray("Data", data.toByteArray());
        blocks.put("BlockEntities", blockEntities);

        CompoundTag schem = new CompoundTag();
        schem.putInt("Version", 3);
        schem.putInt("DataVersion", structure.getIntOr("DataVersion", 0));
        // Dimensions above 32767 are stored as negative shorts and read back unsigned by
        // toStructureTag.
        schem.putShort("Width", (short) width);
        schem.putShort("Height", (short) height);
        schem.putShort("Length", (short) length);
        schem.putIntArray("Offset", new int[] {0, 0, 0});
        schem.put("Blocks", blocks);
        schem.put("Entities", entitiesToSponge(structure));
        CompoundTag root = new CompoundTag();
        root.put("Schematic", schem);
        return root;
    }

    /** Vanilla structure entities ({@code pos}/{@code nbt}) to slim Sponge entities. */
    private static ListTag entitiesToSponge(CompoundTag structure) {
        ListTag src = structure.getListOrEmpty("entities");
        ListTag out = new ListTag();
        for (int i = 0; i < src.size(); i++) {
            CompoundTag ent = src.getCompoundOrEmpty(i);
            ListTag posIn = ent.getListOrEmpty("pos");
            if (posIn.size() < 3) {
                continue;
            }
            CompoundTag nbt = ent.getCompoundOrEmpty("nbt").copy();
            CompoundTag se = new CompoundTag();
            // Only pos and nbt are carried across; blockPos is dropped, and the Sponge Id repeats
            // the nbt id, or is empty.
            se.putString("Id", nbt.getStringOr("id", ""));
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(posIn.getDoubleOr(0, 0.0)));
            pos.add(DoubleTag.valueOf(posIn.getDoubleOr(1, 0.0)));
            pos.add(DoubleTag.valueOf(posIn.getDoubleOr(2, 0.0)));
            se.put("Pos", pos);
            se.put("Data", nbt);
            out.add(se);
        }
        return out;
    }

    /** Vanilla structure palette entry ({@code Name}/{@code Properties}) to a Sponge state string. */
    private static String tagToState(CompoundTag tag) {
        // A palette entry without a Name is treated as air.
        String name = tag.getStringOr("Name", "minecraft:air");
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        if (props.isEmpty()) {
            return name;
        }
        // Sorting makes equal property sets give equal strings whatever the NBT order, e.g.
        // "minecraft:oak_stairs[facing=north,half=bottom]".
        List<String> keys = new ArrayList<>(props.keySet());
        Collections.sort(keys); // stable, key-sorted property order
        StringBuilder sb = new StringBuilder(name).append('[');
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(keys.get(i)).append('=').append(props.getStringOr(keys.get(i), ""));
        }
        return sb.append(']').toString();
    }

    /** A Sponge state string to vanilla palette NBT ({@code Name}/{@code Properties}). */
    private static CompoundTag stateToTag(String state) {
        CompoundTag tag = new CompoundTag();
        // Null comes from a palette index no key maps to; it becomes air.
        if (state == null) {
            tag.putString("Name", "minecraft:air");
            return tag;
        }
        int br = state.indexOf('[');
        if (br < 0) {
            tag.putString("Name", state);
            return tag;
        }
        tag.putString("Name", state.substring(0, br));
        CompoundTag props = new CompoundTag();
        // A missing closing bracket is tolerated.
        String body = state.substring(br + 1, state.endsWith("]") ? state.length() - 1 : state.length());
        for (String kv : body.split(",")) {
            int eq = kv.indexOf('=');
            // Entries without '=' or with an empty key are skipped. Keys and values are trimmed.
            if (eq > 0) {
                props.putString(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        tag.put("Properties", props);
        return tag;
    }

    /** Pack a schematic-relative position into a map key (21 bits per axis). */
    private static long packPos(int x, int y, int z) {
        // Each axis is masked to 21 bits, 0 to 2097151. Negatives wrap, e.g. -1 becomes 0x1FFFFF,
        // so keys are distinct only within that range.
        return (((long) (x & 0x1FFFFF)) << 42) | (((long) (y & 0x1FFFFF)) << 21) | (z & 0x1FFFFF);
    }
}
