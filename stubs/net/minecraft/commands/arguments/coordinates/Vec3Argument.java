// Stand-in for Minecraft's class Vec3Argument: parses "x y z" (each absolute or ~relative) into a position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getPosition(ctx.getSource());
    }

    public static Coordinates getCoordinates(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class);
    }

    // A whole x or z names the block, so it stands for the block's middle.
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        boolean[] whole = new boolean[3];
        read(reader, v, rel, whole);
        return source -> {
            Vec3 at = source.getPosition();
            double[] o = {at.x, at.y, at.z};
            double[] r = new double[3];
            for (int i = 0; i < 3; i++) r[i] = rel[i] ? o[i] + v[i] : v[i] + (whole[i] && i != 1 ? 0.5 : 0.0);
            return new Vec3(r[0], r[1], r[2]);
        };
    }

    // Reads v.length space-separated parts, each a number or "~" with an optional offset.
    static void read(StringReader reader, double[] v, boolean[] rel, boolean[] whole) throws CommandSyntaxException {
        // Only plain numbers and ~ parts are read here, while Minecraft's Vec3Argument also
        // accepts local ^ ^ ^ coordinates, which here fail in readDouble.
        for (int i = 0; i < v.length; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw BlockPosArgument.ERROR_NOT_COMPLETE.createWithContext(reader);
                reader.skip();
            }
            rel[i] = reader.canRead() && reader.peek() == '~';
            if (rel[i]) reader.skip();
            if (rel[i] && (!reader.canRead() || reader.peek() == ' ')) continue;
            int start = reader.getCursor();
            v[i] = reader.readDouble();
            whole[i] = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
        }
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0 0 0", "~ ~ ~", "0.1 -0.5 .9", "~0.5 ~1 ~-5");
    }
}
