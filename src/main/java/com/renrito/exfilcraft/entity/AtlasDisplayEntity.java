package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.client.AtlasDisplayRenderer;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.network.AtlasDisplayDataPayload;
import com.renrito.exfilcraft.network.RaidWindowBox;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The wall-mounted Atlas Frame: a panel attached to one face of an anchor block that holds one Raid
 * Atlas. While filled, a right-click sends the placer's explored-chunk snapshot and the current
 * window marks to the clicking player.
 */
public class AtlasDisplayEntity extends BlockAttachedEntity {
    /** World-panel edge in blocks. */
    public static final float PANEL = 3.0f;
    /**
     * One sixteenth of a block; the box below uses half of this, 0.03125, either side of the
     * panel's center.
     */
    private static final double THICKNESS = 0.0625; // 1/16
    /** Texture size of the composite: frame ring plus inner map. */
    public static final int MAP_TEX = 384;
    public static final int FRAME_PX = 24;
    public static final int MAP_INNER = MAP_TEX - 2 * FRAME_PX; // 336, the centered inner map

    /** Cap on the number of chunks sent in one snapshot. */
    private static final int MAX_CHUNKS = 60_000;

    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(AtlasDisplayEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<Boolean> DATA_FILLED =
            SynchedEntityData.defineId(AtlasDisplayEntity.class, EntityDataSerializers.BOOLEAN);

    /** Who placed this frame; the snapshot shows this player's explored chunks. */
    private @Nullable UUID placer;
    /** The Raid Atlas held in the frame, or EMPTY while the slot is empty. */
    private ItemStack containedAtlas = ItemStack.EMPTY;
    /**
     * The drawn-box mark per map (overworld and Phoenix), each tied to the window serial it was
     * captured against; null when never marked.
     */
    private @Nullable Mark overworldMark;
    private @Nullable Mark phoenixMark;

    /** A map's drawn-box mark: the box snapshot plus the window serial it was captured against. */
    public record Mark(RaidWindowBox box, int serial) {
        public static final Codec<Mark> CODEC = RecordCodecBuilder.create(i -> i.group(
                RaidWindowBox.CODEC.fieldOf("box").forGetter(Mark::box),
                Codec.INT.fieldOf("serial").forGetter(Mark::serial)
        ).apply(i, Mark::new));

        /** The stored box, gated by the live serial so a stale mark vanishes once its window regenerates. */
        RaidWindowBox validAt(int liveSerial) {
            // A negative stored serial never shows its box, even when the live serial is negative
            // too.
            return serial >= 0 && serial == liveSerial ? box : RaidWindowBox.NONE;
        }
    }

    public AtlasDisplayEntity(EntityType<? extends AtlasDisplayEntity> type, Level level) {
        super(type, level);
    }

    public AtlasDisplayEntity(Level level, BlockPos attachedTo, Direction facing, UUID placer) {
        super(ModEntities.ATLAS_DISPLAY.get(), level, attachedTo);
        this.placer = placer;
        setFacing(facing);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FACING, Direction.NORTH); // default; overwritten on load / construct
        builder.define(DATA_FILLED, false);
    }

    public Direction getFacing() {
        return entityData.get(DATA_FACING);
    }

    public boolean isFilled() {
        return entityData.get(DATA_FILLED);
    }

    public @Nullable UUID placer() {
        return placer;
    }

    /**
     * The synced flag tracks emptiness, so a non-empty stack here is what makes the next click
     * send the snapshot instead of filling the slot.
     */
    private void setContainedAtlas(ItemStack stack) {
        containedAtlas = stack;
        entityData.set(DATA_FILLED, !stack.isEmpty());
    }

    private void setFacing(Direction facing) {
        entityData.set(DATA_FACING, facing);
        // The box depends on facing, so it is rebuilt on every facing change.
        recalculateBoundingBox();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Clients learn the facing only through sync, so they rebuild the box here.
        if (DATA_FACING.equals(accessor)) {
            recalculateBoundingBox();
        }
    }

    /** Thin panel box, moved from the anchor center against the facing so it sits flush on the wall. */
    @Override
    protected void recalculateBoundingBox() {
        // pos is still unset while the entity is being constructed; the box is built later, once
        // pos is known.
        if (this.pos == null) {
            return;
        }
        final Direction f = getFacing();
        final double t = 0.03125;
        // With t = 0.03125 the center moves 0.46875 back toward the block behind pos, so the
        // panel's rear face lands at 0.5, exactly on that block's face. Facing +Z at z = 10:
        // center z 10.03125, box z 10.0 to 10.0625.
        final double inwardBlocks = 0.5 - t;
        final Vec3 center = Vec3.atCenterOf(this.pos).subtract(
                f.getStepX() * inwardBlocks, f.getStepY() * inwardBlocks, f.getStepZ() * inwardBlocks);
        final double half = PANEL / 2.0; // 1.5
        // Thin only along the facing axis; the other two axes span the full 3-block panel, one
        // block beyond pos on each side.
        final double hx = f.getAxis() == Direction.Axis.X ? t : half;
        final double hy = f.getAxis() == Direction.Axis.Y ? t : half;
        final double hz = f.getAxis() == Direction.Axis.Z ? t : half;
        // The entity position follows the panel center, not the block center.
        this.setPosRaw(center.x, center.y, center.z);
        this.setBoundingBox(new AABB(center.x - hx, center.y - hy, center.z - hz,
                center.x + hx, center.y + hy, center.z + hz));
    }

    @Override
    public boolean survives() {
        // The frame stays only while the block behind it (opposite the facing) is not air; any
        // non-air block counts.
        return pos != null && !level().getBlockState(pos.relative(getFacing().getOpposite())).isAir();
    }

    @Override
    public void dropItem(ServerLevel level, @Nullable Entity causedBy) {
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PAINTING_BREAK, SoundSource.BLOCKS, 1.0f, 1.0f);
        // A breaker with infinite materials gets no drops at all, the held atlas included.
        if (causedBy instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        this.spawnAtLocation(level, new ItemStack(ModItems.ATLAS_FRAME.get()));
        if (!containedAtlas.isEmpty()) {
            this.spawnAtLocation(level, containedAtlas);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (level().isClientSide()) {
            // All state changes happen on the server; the client only reports success.
            return InteractionResult.SUCCESS; // handled on the server
        }
        if (player instanceof ServerPlayer sp && level() instanceof ServerLevel sl) {
            if (!isFilled()) {
                // Empty frame: only a Raid Atlas fits. Consume the click and move it from the
                // player's hand into the slot; nothing is sent for an empty frame.
                ItemStack held = player.getItemInHand(hand);
                if (held.is(ModItems.RAID_ATLAS.get())) {
                    // Only one atlas goes in, whatever the held stack size.
                    setContainedAtlas(held.copyWithCount(1));
                    if (!player.hasInfiniteMaterials()) {
                        held.shrink(1);
                    }
                    level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_FRAME_ADD_ITEM,
                            SoundSource.BLOCKS, 1.0f, 1.0f);
                } else {
                    sp.sendSystemMessage(
                            Component.translatable("message.exfilcraft.atlas_frame.needs_atlas"), true);
                }
                // The click is consumed whether or not the held item fit.
                return InteractionResult.CONSUME;
            }
            // Filled frame: send the atlas snapshot to the clicking player.
            sendAtlas(sl, sp, this, true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    // ---- persistence -------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Stored as the 3D data index; the read below decodes the same index.
        out.putInt("facing", getFacing().get3DDataValue());
        if (placer != null) {
            out.putString("placer", placer.toString());
        }
        if (!containedAtlas.isEmpty()) {
            out.store("atlas", ItemStack.CODEC, containedAtlas);
        }
        if (overworldMark != null) {
            out.store("mark", Mark.CODEC, overworldMark);
        }
        if (phoenixMark != null) {
            out.store("phoenixMark", Mark.CODEC, phoenixMark);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // A missing facing falls back to NORTH.
        entityData.set(DATA_FACING, Direction.from3DDataValue(in.getIntOr("facing", Direction.NORTH.get3DDataValue())));
        String p = in.getStringOr("placer", "");
        // An empty or unparsable placer becomes null, and then sendAtlas sends nothing for this
        // frame.
        this.placer = p.isEmpty() ? null : tryUuid(p);
        setContainedAtlas(in.read("atlas", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        this.overworldMark = in.read("mark", Mark.CODEC).orElse(null);
        this.phoenixMark = in.read("phoenixMark", Mark.CODEC).orElse(null);
        // Rebuilt once both pos and facing are restored.
        recalculateBoundingBox();
    }

    private static @Nullable UUID tryUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Frees the client-side texture when the frame is removed. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only the client side ever holds a texture.
        if (level().isClientSide() && clientTexture != null) {
            AtlasDisplayRenderer.releaseTexture(this);
        }
        super.remove(reason);
    }

    public void playPlacementSound() {
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.PAINTING_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    // ---- client view state -------------------------------------------------------------------

    /** Chunk key → color, as received from the server. */
    public @Nullable Long2IntOpenHashMap snapshot;
    /** Total chunk count of the raid area. */
    public int worldTotalChunks;
    /** View center in chunk units (fractional = sub-chunk pan). */
    public double centerChunkX, centerChunkZ;
    /** Composite pixels per chunk. */
    public double chunkPx = 2.0;
    /**
     * Whether the one-shot fit has run. Set by the first {@link #clientApplySnapshot}; later snapshots
     * keep the player's zoom and pan.
     */
    public boolean fitted;
    /** True when the snapshot changed since the atlas texture was last rebuilt (client render state). */
    public boolean texDirty = true;
    /** The overworld window box to draw on this map. {@link RaidWindowBox#NONE} → no box. */
    public RaidWindowBox window = RaidWindowBox.NONE;
    /** The Phoenix window box to draw on this map. */
    public RaidWindowBox phoenixWindow = RaidWindowBox.NONE;
    /** Tick of the last client request; {@code Long.MIN_VALUE} until the first. */
    public long lastRequestTick = Long.MIN_VALUE;
    /** Client-only cached texture handle (null until created). */
    public @Nullable Object clientTexture;
    /** Highest zoom, in composite pixels per chunk. */
    private static final double MAX_ZOOM = 16.0;

    /** Receives the swatch snapshot from {@code AtlasDisplayDataPayload} and frames the view on the first one. */
    public void clientApplySnapshot(int worldTotalChunks, List<Long> keys, List<Integer> colors,
            RaidWindowBox overworldBox, RaidWindowBox phoenixBox) {
        Long2IntOpenHashMap map = new Long2IntOpenHashMap(keys.size());
        // Extra keys or colors beyond the shorter list are dropped.
        int n = Math.min(keys.size(), colors.size());
        for (int i = 0; i < n; i++) {
            map.put(keys.get(i), colors.get(i));
        }
        // Each snapshot replaces the previous one wholesale.
        this.snapshot = map;
        this.worldTotalChunks = worldTotalChunks;
        this.window = overworldBox;
        this.phoenixWindow = phoenixBox;
        this.texDirty = true;
        // Fit only on the first snapshot; afterwards just keep zoom and pan within bounds.
        fitInitialView();
        // The area size may have changed with this snapshot, so zoom and pan are re-clamped even
        // after the first fit.
        chunkPx = clampZoom(chunkPx);
        clampPan();
    }

    /** One-shot initial view: centered on the origin chunk at the whole-area fit zoom. */
    private void fitInitialView() {
        if (fitted) {
            return; // never re-fit; zoom/pan are the player's after the first frame
        }
        fitted = true;
        centerChunkX = 0.0;
        centerChunkZ = 0.0;
        chunkPx = minZoom();
    }

    /** The zoom that fits the whole area into the inner map, capped at MAX_ZOOM; 0.25 for an empty area. */
    public double minZoom() {
        double[] b = areaBounds();
        // Bounds are in chunks. 2500 total chunks gives a span of 50 and a zoom of 336 / 50 =
        // 6.72; 400 gives 336 / 20 = 16.8, capped to 16.
        double spanBlk = Math.max(b[1] - b[0], b[3] - b[2]);
        return spanBlk <= 0 ? 0.25 : Math.min(MAX_ZOOM, MAP_INNER / spanBlk);
    }

    /** Clamps a zoom to {@code [minZoom, MAX_ZOOM]} against the CURRENT area bounds. */
    public double clampZoom(double z) {
        return Math.max(minZoom(), Math.min(MAX_ZOOM, z));
    }

    /** Half the side of the square raid area, in chunks. */
    public double panHalfChunks() {
        // The area is taken as square. 1000 chunks: sqrt 31.6 rounds to 32, half 16. A negative
        // total is treated as 0.
        int r = (int) Math.round(Math.sqrt(Math.max(0, worldTotalChunks)));
        return r / 2.0;
    }

    /** The chunk span visible across the inner map at the current zoom. */
    public double viewSpanChunks() {
        // At 2 pixels per chunk the view spans 336 / 2 = 168 chunks.
        return MAP_INNER / chunkPx;
    }

    /** Keeps the view center within the area bounds; does nothing for an empty area. */
    public void clampPan() {
        double[] b = areaBounds();
        double half = viewSpanChunks() / 2.0;
        // A zero total gives zero-width bounds.
        if (b[1] <= b[0] || b[3] <= b[2]) {
            return; // empty area — leave the camera where it is
        }
        centerChunkX = clampAxis(centerChunkX, b[0], b[1], half);
        centerChunkZ = clampAxis(centerChunkZ, b[2], b[3], half);
    }

    /** {@code {minX, maxX, minZ, maxZ}} pan limits in chunks, symmetric about the origin. */
    private double[] areaBounds() {
        double half = panHalfChunks();
        return new double[] {-half, half, -half, half};
    }

    /**
     * Clamps one axis so the center stays in {@code [lo + viewHalf, hi − viewHalf]}; when the view is
     * wider than the area that range flips, letting the center move only within the overhang.
     */
    private static double clampAxis(double center, double lo, double hi, double viewHalf) {
        double elo = lo + viewHalf;
        double ehi = hi - viewHalf;
        // Area [-10, 10] with viewHalf 15 gives [5, -5], flipped to [-5, 5]. The center may move 5
        // chunks either way while the whole area stays in view.
        if (elo > ehi) {
            elo = hi - viewHalf;
            ehi = lo + viewHalf;
        }
        return Math.max(elo, Math.min(ehi, center));
    }

    /** Sends the placer's explored-chunk snapshot and the current window marks to the viewer. */
    public static void sendAtlas(ServerLevel level, ServerPlayer viewer, AtlasDisplayEntity map, boolean openFocus) {
        // With no placer or server, the click gets no reply.
        if (map.placer() == null || level.getServer() == null) {
            return;
        }
        ExplorationAtlasData atlas = ExplorationAtlasData.get(level.getServer());
        // At most MAX_CHUNKS entries are sent.
        Long2IntMap src = atlas.snapshot(map.placer());
        List<Long> keys = new ArrayList<>(Math.min(src.size(), MAX_CHUNKS));
        List<Integer> colors = new ArrayList<>(Math.min(src.size(), MAX_CHUNKS));
        int i = 0;
        for (Long2IntMap.Entry e : src.long2IntEntrySet()) {
            // Entries past the cap are skipped in the map's iteration order, so which chunks are
            // left out is not fixed.
            if (i++ >= MAX_CHUNKS) {
                break;
            }
            keys.add(e.getLongKey());
            colors.add(e.getIntValue());
        }
        // The configured outer-window span in blocks, converted to chunks (16 blocks/chunk).
        int windowTotalChunks = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        PacketDistributor.sendToPlayer(viewer,
                new AtlasDisplayDataPayload(map.getId(), openFocus,
                        windowTotalChunks * windowTotalChunks, keys, colors,
                        map.markedWindow(level.getServer(), "overworld"),
                        map.markedWindow(level.getServer(), "phoenix")));
    }

    /**
     * The box the given map should draw: its stored mark while the mark's serial still matches the live
     * window serial, otherwise {@link RaidWindowBox#NONE}.
     */
    public RaidWindowBox markedWindow(MinecraftServer server, String mapId) {
        // Any id other than "phoenix" reads the overworld mark.
        Mark mark = mapId.equals("phoenix") ? phoenixMark : overworldMark;
        if (mark == null) {
            return RaidWindowBox.NONE;
        }
        return mark.validAt(RaidManager.windowSerial(server, mapId));
    }

    /** Stamps both marks from the current windows; the Phoenix mark carries no box unless allowed. */
    public void mark(MinecraftServer server, boolean phoenixAllowed) {
        // Both marks are replaced on each call; a null from markFor clears that mark.
        this.overworldMark = markFor(server, "overworld", true);
        this.phoenixMark = markFor(server, "phoenix", phoenixAllowed);
    }

    /** A {@link Mark} from the map's current box and window serial, or {@code null} when there is no window or no box. */
    private static @Nullable Mark markFor(MinecraftServer server, String mapId,
            boolean allowed) {
        int serial = RaidManager.windowSerial(server, mapId);
        if (serial < 0) {
            return null;
        }
        // The mark still records the serial, so stale() treats this map as up to date.
        if (!allowed) {
            // Not allowed: a box-less mark at the current serial.
            return new Mark(RaidWindowBox.NONE, serial);
        }
        RaidWindowBox box = mapId.equals("phoenix")
                ? RaidManager.phoenixWindowBox(server)
                : RaidManager.atlasWindowBox(server);
        // Without a box the mark is null, so stale() keeps reporting this map until a box appears.
        return box.present() ? new Mark(box, serial) : null;
    }

    /** Whether either map has a live window whose serial the stored mark doesn't match. */
    public boolean needsMark(MinecraftServer server) {
        return stale(overworldMark, server, "overworld") || stale(phoenixMark, server, "phoenix");
    }

    /** True when a window exists for {@code mapId} and its serial isn't the stored mark's (absent or stale). */
    private static boolean stale(@Nullable Mark mark, MinecraftServer server, String mapId) {
        int serial = RaidManager.windowSerial(server, mapId);
        // Without a live window a map is never stale, whatever mark is stored.
        if (serial < 0) {
            return false;
        }
        return mark == null || mark.serial() != serial;
    }
}
