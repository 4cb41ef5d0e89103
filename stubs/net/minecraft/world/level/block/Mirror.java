// Stand-in for Minecraft's enum Mirror: a structure mirroring.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && (d == Direction.WEST || d == Direction.EAST)) return d.getOpposite();
        if (this == LEFT_RIGHT && (d == Direction.NORTH || d == Direction.SOUTH)) return d.getOpposite();
        return d;
    }

    public Rotation getRotation(Direction d) {
        // Always NONE; Minecraft gives CLOCKWISE_180 for flipped directions.
        return Rotation.NONE;
    }
}
