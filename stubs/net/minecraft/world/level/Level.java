// Stand-in for Minecraft's class Level: a world that keeps block states, block entities and entities by position and id.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable, IAttachmentHolder {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MAX_LEVEL_SIZE = 30_000_000;
    public static final int MAX_BRIGHTNESS = 15;
    public static final int TICKS_PER_DAY = 24000;

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    // The stored world: absent positions read as unsetState (air, or the generator's flat floor on a server).
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final Int2ObjectOpenHashMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Map<MapId, MapItemSavedData> maps = new LinkedHashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new java.util.HashMap<>();
    // While a placement is captured, the first state each changed position had, so a cancelled placement is undone whole.
    @Nullable
    public Map<BlockPos, BlockState> capturedBlocks;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final RandomSource random;
    private final WorldBorder worldBorder = new WorldBorder();
    // A level made with level data reads its clock and weather from that data (writes go to it too); one made
    // without keeps its own.
    @Nullable
    private final ServerLevelData levelData;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private int minY = -64;
    private int height = 384;
    private int seaLevel = 63;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RandomSource random) {
        this(dimension, isClientSide, random, null);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RandomSource random, @Nullable ServerLevelData levelData) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = random;
        this.levelData = levelData;
    }

    @Override
    public Map<AttachmentType<?>, Object> getAttachmentMap() {
        return attachments;
    }

    // ---- identity and clock ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public Holder<DimensionType> dimensionTypeRegistration() {
        return null;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return levelData != null ? levelData.getGameTime() : gameTime;
    }

    public void setGameTime(long time) {
        if (levelData != null) levelData.setGameTime(time);
        else this.gameTime = time;
    }

    @Override
    public long getDayTime() {
        return levelData != null ? levelData.getDayTime() : dayTime;
    }

    public void setDayTime(long time) {
        if (levelData != null) levelData.setDayTime(time);
        else this.dayTime = time;
    }

    /** Advances both counters by one tick (the host's server loop calls this). */
    public void tickTime() {
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
    }

    public long getDefaultClockTime() {
        return getDayTime();
    }

    public long getOverworldClockTime() {
        MinecraftServer server = getServer();
        Level overworld = server == null ? null : server.overworld();
        return overworld == null || overworld == this ? getDayTime() : overworld.getDayTime();
    }

    public boolean isDarkOutside() {
        long t = Math.floorMod(getDayTime(), (long) TICKS_PER_DAY);
        return t >= 13000L && t < 23000L;
    }

    public boolean isBrightOutside() {
        return !isDarkOutside();
    }

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return net.minecraft.world.flag.FeatureFlagSet.of();
    }

    public float getMoonBrightness(BlockPos pos) {
        return 1.0F;
    }

    public static boolean isInSpawnableBounds(BlockPos pos) {
        return !isOutsideSpawnableHeight(pos.getY()) && isInWorldBoundsHorizontal(pos);
    }

    private static boolean isInWorldBoundsHorizontal(BlockPos pos) {
        return pos.getX() >= -MAX_LEVEL_SIZE && pos.getZ() >= -MAX_LEVEL_SIZE && pos.getX() < MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    private static boolean isOutsideSpawnableHeight(int y) {
        return y < -20_000_000 || y >= 20_000_000;
    }

    // ---- height ----

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeightLimits(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(int seaLevel) {
        this.seaLevel = seaLevel;
    }

    public int getLogicalHeight() {
        return height;
    }

    // ---- weather ----

    public boolean isRaining() {
        return levelData != null ? levelData.isRaining() : raining;
    }

    public boolean isThundering() {
        return levelData != null ? levelData.isThundering() : thundering;
    }

    public void setRaining(boolean raining) {
        if (levelData != null) levelData.setRaining(raining);
        else this.raining = raining;
    }

    public void setThundering(boolean thundering) {
        if (levelData != null) levelData.setThundering(thundering);
        else this.thundering = thundering;
    }

    public float getRainLevel(float partialTick) {
        return isRaining() ? 1.0F : 0.0F;
    }

    public float getThunderLevel(float partialTick) {
        return isThundering() ? 1.0F : 0.0F;
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining();
    }

    public boolean canHaveWeather() {
        return true;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public GameRules getGameRules() {
        return GameRules.EMPTY;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : unsetState(pos);
    }

    /** What a position reads before anything is set there. */
    protected BlockState unsetState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (capturedBlocks != null) capturedBlocks.putIfAbsent(pos.immutable(), old);
        // Air over ground that reads solid when unset is kept, so a dug-out floor stays dug out.
        if (state.isAir() && unsetState(pos).isAir()) blocks.remove(key);
        else blocks.put(key, state);
        BlockEntity oldBe = blockEntities.get(key);
        if (oldBe != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            // The leaving block entity acts first, unless the caller skips that (a container drops what it holds).
            if (!isClientSide() && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) oldBe.preRemoveSideEffects(pos, old);
            oldBe.setRemoved();
            blockEntities.remove(key);
            oldBe = null;
        }
        if (oldBe == null && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
            BlockEntity fresh = entityBlock.newBlockEntity(pos.immutable(), state);
            if (fresh != null) setBlockEntity(fresh);
        } else if (oldBe != null) {
            oldBe.setBlockState(state);
        }
        // The game lets the new state set itself up on the server (cooling basalt and soul fire schedule their end).
        if (!isClientSide()) state.onPlace(this, pos, old, false);
        // Each of the six neighbours' shapes answers the new state, as the game's do (a neighbour answering air
        // breaks), unless the caller knows the shapes; the client takes its blocks from the server already shaped.
        if (!isClientSide() && (flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                BlockPos next = pos.relative(d);
                BlockState was = getBlockState(next);
                BlockState now = was.updateShape(this, this, next, d.getOpposite(), pos, state, random);
                Block.updateOrDestroy(was, now, this, next, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntity.setLevel(this);
        blockEntities.put(pos.asLong(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }

    /** Every block entity kept in the given chunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : blockEntities.values()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ) out.put(p, be);
        }
        return out;
    }

    // The stored blocks and block entities as they stand, for the server level's saving and reading.
    protected final Long2ObjectOpenHashMap<BlockState> storedBlocks() {
        return blocks;
    }

    protected final Long2ObjectOpenHashMap<BlockEntity> storedBlockEntities() {
        return blockEntities;
    }

    /** Whether the chunk was read from the level's saved regions (then it loads as not new). */
    protected boolean wasSaved(int chunkX, int chunkZ) {
        return false;
    }

    /** Adds an entity read back from the level's save (its join event says so); false when it stays out. */
    protected boolean addLoadedEntity(Entity entity) {
        if (entitiesByUuid.containsKey(entity.getUUID())
                || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, true)).isCanceled() || entity.isRemoved()) {
            return false;
        }
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** A block entity's data changed (its setChanged); the server level saves it with its region. */
    public void blockEntityChanged(BlockPos pos) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEvent(BlockPos pos, Block block, int type, int data) {
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        return 0;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /** The y just above the highest stored block of the column that counts for the heightmap type. */
    @Override
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        String name = type.name();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState s = getBlockState(p.set(x, y, z));
            if (s.isAir()) continue;
            boolean counts;
            if (name.startsWith("WORLD_SURFACE")) counts = true;
            else if (name.startsWith("OCEAN_FLOOR")) counts = s.blocksMotion();
            else if (name.equals("MOTION_BLOCKING_NO_LEAVES")) counts = (s.blocksMotion() || !s.getFluidState().isEmpty())
                    && !(s.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock);
            else counts = s.blocksMotion() || !s.getFluidState().isEmpty();
            if (counts) return y + 1;
        }
        return getMinY();
    }

    // ---- chunks ----

    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            // The first time a chunk is asked for it loads, new unless a save of the level held it.
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk, !wasSaved(x, z)));
        }
        return chunk;
    }

    @Override
    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return getChunk(x, z);
    }

    // ---- entities ----

    // A UUID already held is refused; a cancelled EntityJoinLevelEvent (or one that removed it) keeps the entity out.
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled() || entity.isRemoved()) {
            return false;
        }
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Forgets an entity (the host or a removal hook calls this); one the level held posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId());
        if (entitiesByUuid.remove(entity.getUUID()) != null) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    private List<Entity> liveEntities() {
        List<Entity> out = new ArrayList<>();
        entitiesByUuid.values().removeIf(Entity::isRemoved);
        entitiesById.values().removeIf(Entity::isRemoved);
        out.addAll(entitiesByUuid.values());
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e != null && !e.isRemoved() ? e : null;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e == except) continue;
            if (e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (!clazz.isInstance(e) || !e.getBoundingBox().intersects(box)) continue;
            T t = clazz.cast(e);
            if (predicate.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public abstract List<? extends Player> players();

    @Nullable
    public Player getNearestPlayer(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions,
                                   @Nullable net.minecraft.world.entity.LivingEntity source, double x, double y, double z) {
        return getNearestEntity(players(), conditions, source, x, y, z);
    }

    @Nullable
    public Player getNearestPlayer(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions,
                                   net.minecraft.world.entity.LivingEntity source) {
        return getNearestPlayer(conditions, source, source.getX(), source.getY(), source.getZ());
    }

    @Nullable
    public Player getNearestPlayer(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, double x, double y, double z) {
        return getNearestPlayer(conditions, null, x, y, z);
    }

    // The nearest of the entities that meets the conditions as seen from source.
    @Nullable
    public <T extends net.minecraft.world.entity.LivingEntity> T getNearestEntity(List<? extends T> entities,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions,
            @Nullable net.minecraft.world.entity.LivingEntity source, double x, double y, double z) {
        T best = null;
        double bestSq = Double.MAX_VALUE;
        for (T e : entities) {
            if (this instanceof net.minecraft.server.level.ServerLevel server && !conditions.test(server, source, e)) continue;
            double d = e.distanceToSqr(x, y, z);
            if (d < bestSq) {
                bestSq = d;
                best = e;
            }
        }
        return best;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }

    // ---- game events ----

    /** The server posts VanillaGameEvent; the stand-in keeps no vibration listeners, so a cancelled one ends here. */
    @Override
    public void gameEvent(Holder<net.minecraft.world.level.gameevent.GameEvent> event, Vec3 pos,
                          net.minecraft.world.level.gameevent.GameEvent.Context context) {
        if (!isClientSide()) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.VanillaGameEvent(this, event, pos, context.sourceEntity()));
        }
    }

    // ---- explosions ----

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /**
     * A server-side blast, plainly: ExplosionEvent.Start (cancel: nothing happens); the blocks it reaches and the
     * entities within twice its radius go to ExplosionEvent.Detonate; then what is left in those lists is hurt and,
     * when the interaction breaks blocks, broken. No rays, knockback, fire or block drops (a broken container still
     * drops what it holds, as its block entity leaves).
     */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                             @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                             boolean fire, ExplosionInteraction interaction) {
        if (!(this instanceof net.minecraft.server.level.ServerLevel server)) return null;
        ExplosionDamageCalculator calc = calculator != null ? calculator
                : source != null ? new EntityBasedExplosionDamageCalculator(source) : new ExplosionDamageCalculator();
        Explosion.BlockInteraction breaking = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            case MOB -> source == null || EventHooks.canEntityGrief(server, source)
                    ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Vec3 center = new Vec3(x, y, z);
        Explosion explosion = new Blast(server, center, radius, source, breaking);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;

        // A block breaks when the blast left at its distance (it fades by 0.75 a block) beats its resistance.
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    at.set((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    double dist = Math.sqrt(center.distanceToSqr(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5));
                    if (dist > radius) continue;
                    BlockState state = getBlockState(at);
                    java.util.Optional<Float> resistance = calc.getBlockExplosionResistance(explosion, this, at, state,
                            state.getFluidState());
                    float power = (float) (radius - 0.75 * dist);
                    if (resistance.isPresent() && power > (resistance.get() + 0.3F) * 0.3F
                            && calc.shouldBlockExplode(explosion, this, at, state, power)) {
                        blocks.add(at.immutable());
                    }
                }
            }
        }
        double reach = radius * 2.0;
        List<Entity> entities = getEntities(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1,
                x + reach + 1, y + reach + 1, z + reach + 1), e -> Math.sqrt(e.distanceToSqr(center)) <= reach);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocks, entities));

        DamageSource hurt = damageSource != null ? damageSource : damageSources().explosion(source, source);
        for (Entity e : entities) {
            if (e.isRemoved() || !calc.shouldDamageEntity(explosion, e)) continue;
            float impact = (float) (1.0 - Math.sqrt(e.distanceToSqr(center)) / reach);
            e.hurtServer(server, hurt, calc.getEntityDamageAmount(explosion, e, Math.max(0.0F, impact)));
        }
        if (breaking == Explosion.BlockInteraction.DESTROY
                || breaking == Explosion.BlockInteraction.DESTROY_WITH_DECAY) {
            for (BlockPos pos : blocks) {
                BlockState state = getBlockState(pos);
                if (state.isAir()) continue;
                removeBlock(pos, false);
                state.getBlock().wasExploded(server, pos, explosion);
            }
        }
        return explosion;
    }

    private record Blast(net.minecraft.server.level.ServerLevel level, Vec3 center, float radius,
                         @Nullable Entity source, Explosion.BlockInteraction breaking) implements Explosion {
        @Override
        public Entity getDirectSourceEntity() {
            return source;
        }

        @Override
        public Explosion.BlockInteraction getBlockInteraction() {
            return breaking;
        }
    }

    // ---- effects the stand-in does not simulate ----

    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                               net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource category) {
        playSound(source, x, y, z, sound, category, 1.0F, 1.0F);
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, Holder<net.minecraft.sounds.SoundEvent> sound,
                          net.minecraft.sounds.SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, BlockPos pos, Holder<net.minecraft.sounds.SoundEvent> sound,
                          net.minecraft.sounds.SoundSource category, float volume, float pitch) {
    }

    public void addAlwaysVisibleParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                                         double dx, double dy, double dz) {
    }

    // ---- registries and helpers ----

    @Override
    @Nullable
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server == null ? null : server.registryAccess();
    }

    public DamageSources damageSources() {
        return new DamageSources(registryAccess());
    }

    @Nullable
    public FuelValues fuelValues() {
        return FuelValues.GAME;
    }

    // The server's brewing recipes on its levels; none elsewhere.
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        return net.minecraft.world.item.alchemy.PotionBrewing.EMPTY;
    }

    public net.minecraft.world.attribute.EnvironmentAttributeReader environmentAttributes() {
        return net.minecraft.world.attribute.EnvironmentAttributeReader.DEFAULT;
    }

    @Nullable
    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    protected Map<MapId, MapItemSavedData> maps() {
        return maps;
    }

    @Override
    public void close() throws java.io.IOException {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }

    /** What an explosion may break. */
    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
