// Stand-in for Minecraft's class BlockBehaviour: the overridable behaviour of a block, its Properties and the state base.
package net.minecraft.world.level.block.state;

import com.renrito.exfilcraft.mixin.BlockStateLightAccessor;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * Stands in for Minecraft's block base class: a block copies its settings from a Properties
 * builder and offers overridable behaviour with neutral defaults. Each BlockStateBase pairs one
 * block with its property values, and answers most queries by forwarding to that block or by
 * reading its Properties.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction;
        this.speedFactor = properties.speedFactor;
        this.jumpFactor = properties.jumpFactor;
    }

    public Properties properties() {
        return properties;
    }

    /**
     * Gives null here, where Minecraft's method is abstract and each block supplies its own codec.
     */
    protected MapCodec<? extends Block> codec() {
        return null;
    }

    protected abstract Block asBlock();

    /** A codec for a block made from its Properties alone. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(Properties::of).xmap(factory, BlockBehaviour::properties);
    }

    /** The codec field every block codec starts with; the stand-in writes nothing and reads fresh Properties. */
    protected static <B extends Block> com.mojang.serialization.codecs.RecordCodecBuilder<B, Properties> propertiesCodec() {
        return MapCodec.unit(Properties::of).forGetter(BlockBehaviour::properties);
    }

    // ---- overridable behaviour: neutral bodies ----

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion,
                                  java.util.function.BiConsumer<ItemStack, BlockPos> dropConsumer) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable net.minecraft.world.level.redstone.Orientation orientation, boolean movedByPiston) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return isRandomlyTicking;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, null);
    }

    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.block();
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /**
     * Reads the waterlogged property in this stub; Minecraft's base method returns the empty fluid
     * state, and waterloggable blocks override it.
     */
    protected FluidState getFluidState(BlockState state) {
        if (state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED)
                && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        return Fluids.EMPTY.defaultFluidState();
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable;
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        return false;
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(asBlock());
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean precise) {
    }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }

    @Nullable
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    /**
     * Always 0 in this stub; Minecraft works the progress out from the player's dig speed and the
     * block's destroy time.
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return 0.0F;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        return false;
    }

    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    /**
     * The raw packed position here; Minecraft scrambles the position into a seed before using it.
     */
    protected long getSeed(BlockState state, BlockPos pos) {
        return pos.asLong();
    }

    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit,
                                   net.minecraft.world.entity.projectile.Projectile projectile) {
    }

    protected BlockState getStateForPlacementFallback() {
        return null;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float getFriction() {
        return friction;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getJumpFactor() {
        return jumpFactor;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    // The table set for the block, else blocks/<its id> (none for a block made without loot).
    public Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
        if (properties.drops != null || properties.noLootTable || properties.id == null) {
            return Optional.ofNullable(properties.noLootTable ? null : properties.drops);
        }
        return Optional.of(ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                properties.id.identifier().withPrefix("blocks/")));
    }

    // ---- Properties ----

    /** What a block is made with: a plain builder whose values the block keeps. */
    public static class Properties {
        MapColor mapColor;
        Function<BlockState, MapColor> mapColorFn;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOn;
        boolean forceSolidOff;
        boolean replaceable;
        boolean dynamicShape;
        boolean noLootTable;
        boolean noTerrainParticles;
        PushReaction pushReaction = PushReaction.NORMAL;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        OffsetType offsetType = OffsetType.NONE;
        ResourceKey<Block> id;
        ResourceKey<net.minecraft.world.level.storage.loot.LootTable> drops;
        String descriptionId;
        StatePredicate isViewBlocking;
        StatePredicate isSuffocating;
        StatePredicate isRedstoneConductor;
        StatePredicate emissiveRendering;
        StatePredicate hasPostProcess;
        StateArgumentPredicate<EntityType<?>> isValidSpawn;
        double bounceRestitution;

        protected Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /**
         * Copies no more than ofLegacyCopy in this stub; Minecraft's full copy also carries over
         * settings that the legacy copy leaves out.
         */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = ofLegacyCopy(block);
            return p;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties src = block.properties;
            Properties p = new Properties();
            p.mapColor = src.mapColor;
            p.mapColorFn = src.mapColorFn;
            p.hasCollision = src.hasCollision;
            p.soundType = src.soundType;
            p.lightEmission = src.lightEmission;
            p.explosionResistance = src.explosionResistance;
            p.destroyTime = src.destroyTime;
            p.requiresCorrectToolForDrops = src.requiresCorrectToolForDrops;
            p.isRandomlyTicking = src.isRandomlyTicking;
            p.friction = src.friction;
            p.speedFactor = src.speedFactor;
            p.jumpFactor = src.jumpFactor;
            p.canOcclude = src.canOcclude;
            p.isAir = src.isAir;
            p.ignitedByLava = src.ignitedByLava;
            p.liquid = src.liquid;
            p.replaceable = src.replaceable;
            p.pushReaction = src.pushReaction;
            p.instrument = src.instrument;
            p.offsetType = src.offsetType;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /**
         * Ignores the dye here; Minecraft sets the map colour that the dye maps to.
         */
        public Properties mapColor(DyeColor color) {
            return this;
        }

        public Properties mapColor(Function<BlockState, MapColor> fn) {
            this.mapColorFn = fn;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties friction(float f) {
            this.friction = f;
            return this;
        }

        public Properties speedFactor(float f) {
            this.speedFactor = f;
            return this;
        }

        public Properties jumpFactor(float f) {
            this.jumpFactor = f;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> fn) {
            this.lightEmission = fn;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties destroyTime(float t) {
            this.destroyTime = t;
            return this;
        }

        public Properties explosionResistance(float r) {
            this.explosionResistance = Math.max(0.0F, r);
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties overrideLootTable(Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> table) {
            this.drops = table.orElse(null);
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties hasPostProcess(StatePredicate predicate) {
            this.hasPostProcess = predicate;
            return this;
        }

        public Properties emissiveRendering(StatePredicate predicate) {
            this.emissiveRendering = predicate;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noTerrainParticles() {
            this.noTerrainParticles = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties offsetType(OffsetType type) {
            this.offsetType = type;
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Properties bounceRestitution(double restitution) {
            this.bounceRestitution = restitution;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties overrideDescription(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        @Nullable
        public ResourceKey<Block> id() {
            return id;
        }

        public SoundType soundType() {
            return soundType;
        }

        public MapColor mapColor() {
            return mapColor;
        }

        public float destroyTime() {
            return destroyTime;
        }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public enum OffsetType {
        NONE,
        XZ,
        XYZ
    }

    // ---- BlockStateBase ----

    /** A block together with the values of its properties; the states of one block are shared instances. */
    public abstract static class BlockStateBase
            // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
            implements BlockStateLightAccessor {
        // Set through the accessor; -1 = the block's own light emission.
        private int lightEmission = -1;

        @Override
        public void exfilcraft$setLightEmission(int level) {
            this.lightEmission = level;
        }

        protected final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        final StateDefinition<Block, BlockState> definition;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
            this.owner = owner;
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            this.definition = definition;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public Holder<Block> getBlockHolder() {
            return owner.builtInRegistryHolder();
        }

        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        public Collection<Property<?>> getProperties() {
            return values.keySet();
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) {
                throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
            }
            return property.getValueClass().cast(v);
        }

        public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            return v == null ? Optional.empty() : Optional.of(property.getValueClass().cast(v));
        }

        public <T extends Comparable<T>> T getValueOrElse(Property<T> property, T fallback) {
            return getOptionalValue(property).orElse(fallback);
        }

        /**
         * A property the block lacks is not checked here, so it goes into the map passed to the
         * state definition; Minecraft throws IllegalArgumentException instead.
         */
        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            Comparable<?> old = values.get(property);
            if (value.equals(old)) return asState();
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(property, value);
            return definition.stateFor(next);
        }

        public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
            return hasProperty(property) ? setValue(property, value) : asState();
        }

        public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
            List<T> all = property.getPossibleValues();
            int i = all.indexOf(getValue(property));
            return setValue(property, all.get((i + 1) % all.size()));
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return owner.builtInRegistryHolder().is(tag);
        }

        public boolean is(Holder<Block> holder) {
            return holder.value() == owner;
        }

        public boolean is(TagKey<Block> tag, Predicate<BlockStateBase> predicate) {
            return is(tag) && predicate.test(this);
        }

        public boolean is(net.minecraft.core.HolderSet<Block> set) {
            return set.contains(owner.builtInRegistryHolder());
        }

        public boolean is(ResourceKey<Block> key) {
            return owner.builtInRegistryHolder().is(key);
        }

        /**
         * Always empty in this stub; Minecraft streams the tags of the block's registry holder.
         */
        public Stream<TagKey<Block>> getTags() {
            return Stream.empty();
        }

        public boolean isAir() {
            return owner.properties().isAir;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public boolean canBeReplaced() {
            return owner.properties().replaceable || isAir();
        }

        public boolean canBeReplaced(BlockPlaceContext context) {
            return owner.canBeReplaced(asState(), context);
        }

        public boolean canBeReplaced(net.minecraft.world.level.material.Fluid fluid) {
            return canBeReplaced();
        }

        public boolean isSolidRender() {
            return owner.properties().canOcclude && !isAir();
        }

        public boolean isSolid() {
            return owner.properties().forceSolidOn || (!owner.properties().forceSolidOff && owner.properties().hasCollision && !isAir());
        }

        public boolean blocksMotion() {
            return owner.properties().hasCollision && !isAir();
        }

        public boolean liquid() {
            return owner.properties().liquid;
        }

        public boolean ignitedByLava() {
            return owner.properties().ignitedByLava;
        }

        public boolean canOcclude() {
            return owner.properties().canOcclude;
        }

        public boolean hasBlockEntity() {
            return owner instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties().requiresCorrectToolForDrops;
        }

        public PushReaction getPistonPushReaction() {
            return owner.properties().pushReaction;
        }

        public NoteBlockInstrument instrument() {
            return owner.properties().instrument;
        }

        public int getLightEmission() {
            if (lightEmission >= 0) return lightEmission;
            return owner.properties().lightEmission.applyAsInt(asState());
        }

        public int getLightEmission(BlockGetter level, BlockPos pos) {
            return getLightEmission();
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties().destroyTime;
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            Properties p = owner.properties();
            if (p.mapColorFn != null) return p.mapColorFn.apply(asState());
            return p.mapColor != null ? p.mapColor : MapColor.NONE;
        }

        public SoundType getSoundType() {
            return owner.properties().soundType;
        }

        public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
            return getSoundType();
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(asState());
        }

        /**
         * Zero whatever the offset type; Minecraft gives a position-based random offset for blocks
         * with an XZ or XYZ offset.
         */
        public Vec3 getOffset(BlockPos pos) {
            return Vec3.ZERO;
        }

        public boolean hasOffsetFunction() {
            return owner.properties().offsetType != OffsetType.NONE;
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        /**
         * Uses the collision shape without asking the block; Minecraft forwards to the block's own
         * visual shape.
         */
        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return getCollisionShape(level, pos, context);
        }

        public VoxelShape getBlockSupportShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos);
        }

        /**
         * Empty without asking the block; Minecraft forwards to the block's interaction shape.
         */
        public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) {
            return Shapes.empty();
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            return blocksMotion() && isSolidRender();
        }

        /**
         * The direction is ignored here: any face counts as sturdy exactly when the state is a
         * full solid block, whereas Minecraft tests the shape of the given face.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            return isCollisionShapeFullBlock(level, pos);
        }

        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction,
                                    net.minecraft.world.level.block.SupportType support) {
            return isCollisionShapeFullBlock(level, pos);
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties().isRedstoneConductor;
            return p != null ? p.test(asState(), level, pos) : isCollisionShapeFullBlock(level, pos);
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties().isSuffocating;
            return p != null ? p.test(asState(), level, pos) : isCollisionShapeFullBlock(level, pos);
        }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties().isViewBlocking;
            return p != null ? p.test(asState(), level, pos) : isSuffocating(level, pos);
        }

        public boolean emissiveRendering(BlockGetter level, BlockPos pos) {
            StatePredicate p = owner.properties().emissiveRendering;
            return p != null && p.test(asState(), level, pos);
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            StateArgumentPredicate<EntityType<?>> p = owner.properties().isValidSpawn;
            return p != null ? p.test(asState(), level, pos, type) : isFaceSturdy(level, pos, Direction.UP);
        }

        public boolean propagatesSkylightDown() {
            return !isSolidRender();
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                      BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighbourPos, neighbourState, random);
        }

        public BlockState rotate(Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public BlockState mirror(Mirror mirror) {
            return owner.mirror(asState(), mirror);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) {
            owner.entityInside(asState(), level, pos, entity, effects, precise);
        }

        @Nullable
        public MenuProvider getMenuProvider(Level level, BlockPos pos) {
            return owner.getMenuProvider(asState(), level, pos);
        }

        public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
            return owner.triggerEvent(asState(), level, pos, id, param);
        }

        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
            return owner.getCloneItemStack(level, pos, asState(), includeData);
        }

        /**
         * Always 0 and never asks the block, unlike Minecraft, which forwards to the block's
         * getDestroyProgress.
         */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return 0.0F;
        }

        /**
         * Does nothing here; Minecraft forwards the attack to the block.
         */
        public void attack(Level level, BlockPos pos, Player player) {
        }

        /**
         * This method and the signal methods below return fixed values without asking the block;
         * Minecraft forwards each of them to the block.
         */
        public boolean hasAnalogOutputSignal() {
            return false;
        }

        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
            return 0;
        }

        public boolean isSignalSource() {
            return false;
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return 0;
        }

        /**
         * Empty here; Minecraft forwards to the block's spawnAfterBreak.
         */
        public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        }

        public boolean shouldSpawnTerrainParticles() {
            return !owner.properties().noTerrainParticles;
        }

        public long getSeed(BlockPos pos) {
            return pos.asLong();
        }

        public boolean entityCanStandOn(BlockGetter level, BlockPos pos, Entity entity) {
            return isFaceSturdy(level, pos, Direction.UP);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock,
                                          @Nullable net.minecraft.world.level.redstone.Orientation orientation, boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        public void onProjectileHit(Level level, BlockState state, BlockHitResult hit,
                                    net.minecraft.world.entity.projectile.Projectile projectile) {
            owner.onProjectileHit(level, state, hit, projectile);
        }

        /**
         * Decided only from blocksMotion here; Minecraft asks the block's isPathfindable.
         */
        public boolean isPathfindable(net.minecraft.world.level.pathfinder.PathComputationType type) {
            return !blocksMotion();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.valueOf(owner));
            if (!values.isEmpty()) {
                sb.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(e.getKey().getName()).append('=').append(e.getValue());
                }
                sb.append(']');
            }
            return sb.toString();
        }
    }
}
