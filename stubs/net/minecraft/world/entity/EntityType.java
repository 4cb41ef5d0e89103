// Stand-in for Minecraft's class EntityType: a registered kind of entity that builds instances through its factory.
package net.minecraft.world.entity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.TagValueInput;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    private final ResourceKey<EntityType<?>> key;
    private final Holder.Reference<EntityType<?>> builtInRegistryHolder;
    private Class<?> baseClass;
    private float eyeHeight = Float.NaN; // the builder's; none set: 0.85 of the height

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune,
            ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.key = key;
        this.builtInRegistryHolder = BuiltInRegistries.ENTITY_TYPE.createIntrusiveHolder(this);
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    // Rebuilds an entity written by Entity.saveAsPassenger (its "id" names the type); riders are not rebuilt.
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request,
            EntityProcessor processor) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) return null;
        Entity entity = type.create(level, request == null ? EntitySpawnReason.LOAD : request.reason());
        if (entity == null) return null;
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING,
                level == null ? null : level.registryAccess(), tag));
        return processor == null ? entity : processor.process(entity);
    }

    public T create(Level level, EntitySpawnReason reason) {
        if (factory == null) return null;
        T entity = factory.create(this, level);
        if (entity != null && baseClass == null) baseClass = entity.getClass();
        return entity;
    }

    public T create(ServerLevel level, Consumer<T> afterCreate, BlockPos pos, EntitySpawnReason reason,
            boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY() + (shouldOffsetY ? 1 : 0), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    reason, null);
        }
        if (afterCreate != null) afterCreate.accept(entity);
        return entity;
    }

    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        return spawn(level, null, pos, reason, false, false);
    }

    public T spawn(ServerLevel level, Consumer<T> afterCreate, BlockPos pos, EntitySpawnReason reason,
            boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level, afterCreate, pos, reason, shouldOffsetY, shouldOffsetYMore);
        if (entity instanceof Mob mob && mob.isSpawnCancelled()) return null;
        if (entity != null) level.addFreshEntity(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T tryCast(Entity entity) {
        return entity != null && entity.getType() == this ? (T) entity : null;
    }

    @Override
    public Class<? extends Entity> getBaseClass() {
        return Entity.class;
    }

    public java.util.Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getDefaultLootTable() {
        Identifier id = key != null ? key.identifier() : null;
        if (id == null) return java.util.Optional.empty();
        return java.util.Optional.of(ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    public net.minecraft.world.phys.AABB getSpawnAABB(double x, double y, double z) {
        float hw = width / 2.0F;
        return new net.minecraft.world.phys.AABB(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    // The eye height its builder set, else 0.85 of its height.
    public float getEyeHeight() {
        return Float.isNaN(eyeHeight) ? height * 0.85F : eyeHeight;
    }

    public boolean canSummon() {
        return true;
    }

    public ResourceKey<EntityType<?>> key() {
        return key;
    }

    public String getDescriptionId() {
        Identifier id = key != null ? key.identifier() : getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public String toShortString() {
        Identifier id = getKey(this);
        return id == null ? "unregistered" : id.getPath();
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return builtInRegistryHolder.is(tag);
    }

    public boolean is(Holder<EntityType<?>> holder) {
        return holder.value() == this;
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;
        private float eyeHeight = Float.NaN;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> spawnDimensionsScale(float scale) {
            return this;
        }

        public Builder<T> passengerAttachments(float... offsets) {
            return this;
        }

        public Builder<T> vehicleAttachment(net.minecraft.world.phys.Vec3 offset) {
            return this;
        }

        public Builder<T> ridingOffset(float offset) {
            return this;
        }

        public Builder<T> nameTagOffset(float offset) {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSave() {
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> noLootTable() {
            return this;
        }

        public Builder<T> canSpawnFarFromPlayer() {
            return this;
        }

        public Builder<T> immuneTo(net.minecraft.world.level.block.Block... blocks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityType<T> type = new EntityType<>(factory, category, width, height, fireImmune, key);
            type.eyeHeight = eyeHeight;
            return type;
        }
    }
}
