// Stand-in for Minecraft's class EntityAttachments: attachment points of an entity type (none are modelled).
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    public static final EntityAttachments EMPTY = new EntityAttachments();

    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        return null;
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        return Vec3.ZERO;
    }

    public List<Vec3> getClamped(EntityAttachment attachment, int index, float yRot) {
        return List.of();
    }
}
