// Stand-in for Minecraft's class RotationArgument: parses "yaw pitch" (each absolute or ~relative).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class RotationArgument implements ArgumentType<Coordinates> {
    public static RotationArgument rotation() {
        return new RotationArgument();
    }

    public static Coordinates getRotation(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class);
    }

    // The rotation as the source's is kept: x the pitch, y the yaw.
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[2];
        boolean[] rel = new boolean[2];
        // A local ^ part is not recognised here and fails in readDouble as a bad number; Minecraft
        // rejects ^ in a rotation with its own error about mixing world and local coordinates.
        Vec3Argument.read(reader, v, rel, new boolean[2]);
        return new Coordinates() {
            @Override
            public Vec3 getPosition(CommandSourceStack source) {
                return source.getPosition();
            }

            @Override
            public Vec2 getRotation(CommandSourceStack source) {
                Vec2 at = source.getRotation();
                return new Vec2((float) (rel[1] ? at.x + v[1] : v[1]), (float) (rel[0] ? at.y + v[0] : v[0]));
            }
        };
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0 0", "~ ~", "~-5 ~5");
    }
}
