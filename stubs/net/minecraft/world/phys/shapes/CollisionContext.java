// Stand-in for Minecraft's interface CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }

    static CollisionContext of(Entity entity) {
        return empty();
    }

    default boolean isHoldingItem(net.minecraft.world.item.Item item) {
        return false;
    }

    default boolean isDescending() {
        return false;
    }
}
