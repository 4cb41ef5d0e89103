// Stand-in for Minecraft's class EntityReference: a reference to an entity by UUID, possibly resolved.
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.UUID;

public final class EntityReference<T> {
    private final UUID uuid;
    private final T entity;

    private EntityReference(UUID uuid, T entity) {
        this.uuid = uuid;
        this.entity = entity;
    }

    public static <T> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean matches(Entity other) {
        return other != null && uuid.equals(other.getUUID());
    }

    /**
     * Unlike Minecraft's version, this takes no level and never looks the UUID up, so a reference
     * made by of(UUID) always gives null.
     */
    public T getEntity() {
        return entity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReference<?> r && r.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
