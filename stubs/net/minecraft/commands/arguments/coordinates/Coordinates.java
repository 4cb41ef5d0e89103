// Stand-in for Minecraft's interface Coordinates: a parsed (possibly relative) position.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    default BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }

    // A position leaves the source's rotation as it is (x the pitch, y the yaw).
    default Vec2 getRotation(CommandSourceStack source) {
        return source.getRotation();
    }
}
