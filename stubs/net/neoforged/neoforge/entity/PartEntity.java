// Stand-in for NeoForge's class PartEntity: one hitbox part of a multi-part entity, pointing at its parent.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
