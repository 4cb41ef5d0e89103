// Stand-in for Minecraft's enum Rotation: a quarter-turn rotation about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    public Direction rotate(Direction d) {
        if (d == Direction.UP || d == Direction.DOWN) return d;
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }

    public int rotate(int rotation, int steps) {
        return switch (this) {
            case NONE -> rotation;
            case CLOCKWISE_90 -> (rotation + steps / 4) % steps;
            case CLOCKWISE_180 -> (rotation + steps / 2) % steps;
            case COUNTERCLOCKWISE_90 -> (rotation + steps * 3 / 4) % steps;
        };
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(4)];
    }
}
