// Stand-in for Minecraft's class MapItemSavedData: a map's centre, scale, lock and colour grid.
package net.minecraft.world.level.saveddata.maps;

import com.renrito.exfilcraft.raid.ZoomedMapData;

import com.renrito.exfilcraft.mixin.MapItemSavedDataAccessor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.nio.ByteBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class MapItemSavedData extends SavedData
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements MapItemSavedDataAccessor,
        // the mod's mixin interface, applied by hand: the stand-in host applies no mixins
        ZoomedMapData {
    public int centerX;
    public int centerZ;
    public final ResourceKey<Level> dimension;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[128 * 128];

    public static final Codec<MapItemSavedData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(d -> d.dimension),
            Codec.INT.fieldOf("xCenter").forGetter(d -> d.centerX),
            Codec.INT.fieldOf("zCenter").forGetter(d -> d.centerZ),
            Codec.BYTE.optionalFieldOf("scale", (byte) 0).forGetter(d -> d.scale),
            Codec.BOOL.optionalFieldOf("trackingPosition", true).forGetter(d -> d.trackingPosition),
            Codec.BOOL.optionalFieldOf("unlimitedTracking", false).forGetter(d -> d.unlimitedTracking),
            Codec.BOOL.optionalFieldOf("locked", false).forGetter(d -> d.locked),
            Codec.BYTE_BUFFER.fieldOf("colors").forGetter(d -> ByteBuffer.wrap(d.colors))
    ).apply(i, (dimension, x, z, scale, tracking, unlimited, locked, colors) -> {
        MapItemSavedData data = new MapItemSavedData(x, z, scale, tracking, unlimited, locked, dimension);
        colors.get(data.colors, 0, Math.min(colors.remaining(), data.colors.length));
        return data;
    }));

    /** A map's saved data is kept under map_<id> (data/map_<id>.dat); it is only ever set, never made empty. */
    public static SavedDataType<MapItemSavedData> type(MapId id) {
        return new SavedDataType<>(Identifier.withDefaultNamespace(id.key()), () -> {
            throw new IllegalStateException("a map's saved data is set by its maker, never made empty");
        }, CODEC, DataFixTypes.SAVED_DATA_MAP_DATA);
    }

    public MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                            boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }

    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, false, dimension);
    }

    public static MapItemSavedData createForClient(byte scale, boolean locked, ResourceKey<Level> dimension) {
        return new MapItemSavedData(0, 0, scale, false, false, locked, dimension);
    }

    /** A locked copy with the same centre and colours. */
    public MapItemSavedData locked() {
        MapItemSavedData copy = new MapItemSavedData(centerX, centerZ, scale, trackingPosition, unlimitedTracking, true, dimension);
        copy.colors = colors.clone();
        // the mod's mixin carries the zoom to the locked copy, applied by hand
        copy.zoom = zoom;
        return copy;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setColor(int x, int z, byte color) {
        if (x < 0 || z < 0 || x >= 128 || z >= 128) return;
        colors[x + z * 128] = color;
        setDirty();
    }

    public byte getColor(int x, int z) {
        return colors[x + z * 128];
    }

    /** Marks target on the stack (its map_decorations, under the id type), saved with it. */
    public static void addTargetDecoration(ItemStack stack, BlockPos target, String type, Holder<MapDecorationType> decoration) {
        MapDecorations.Entry entry = new MapDecorations.Entry(decoration, target.getX(), target.getZ(), 180.0F);
        stack.update(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY, d -> d.withDecoration(type, entry));
    }

    @Override
    public void exfilcraft$setCenterX(int centerX) {
        this.centerX = centerX;
    }

    @Override
    public void exfilcraft$setCenterZ(int centerZ) {
        this.centerZ = centerZ;
    }

    // Stored only: decorations are not projected (that part of the mixin is a @ModifyVariable).
    private float zoom = 1.0F;

    @Override
    public float exfilcraft$zoom() {
        return zoom;
    }

    @Override
    public void exfilcraft$setZoom(float zoom) {
        this.zoom = zoom;
    }
}
