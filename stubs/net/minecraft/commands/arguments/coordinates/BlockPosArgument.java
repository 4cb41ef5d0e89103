// Stand-in for Minecraft's class BlockPosArgument: parses "x y z" with ~ (relative) parts.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        // Returns the position without any check in this stub, unlike Minecraft, which throws if
        // the position is outside the world or its chunk is not loaded.
        return getBlockPos(ctx, name);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
                reader.skip();
            }
            // Only ~ is handled here; a ^ (local) coordinate reaches readInt and fails, unlike
            // Minecraft, which accepts ^ for all three parts.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                rel[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            } else {
                v[i] = reader.readInt();
            }
        }
        return source -> {
            Vec3 at = source.getPosition();
            return new Vec3(rel[0] ? Math.floor(at.x) + v[0] : v[0], rel[1] ? Math.floor(at.y) + v[1] : v[1],
                    rel[2] ? Math.floor(at.z) + v[2] : v[2]);
        };
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0 0 0", "~ ~ ~", "~1 ~-2 ~0.5");
    }
}
