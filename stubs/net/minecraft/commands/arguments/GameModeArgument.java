// Stand-in for Minecraft's class GameModeArgument: a game mode by its name (survival, creative, adventure, spectator).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class GameModeArgument implements ArgumentType<GameType> {
    private static final DynamicCommandExceptionType ERROR_INVALID = new DynamicCommandExceptionType(name ->
            Component.translatableWithFallback("argument.gamemode.invalid", "Unknown game mode: %s", name));

    public static GameModeArgument gameMode() {
        return new GameModeArgument();
    }

    public static GameType getGameMode(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, GameType.class);
    }

    @Override
    public GameType parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        for (GameType type : GameType.values()) {
            if (type.getName().equals(name)) return type;
        }
        reader.setCursor(start);
        throw ERROR_INVALID.createWithContext(reader, name);
    }
}
