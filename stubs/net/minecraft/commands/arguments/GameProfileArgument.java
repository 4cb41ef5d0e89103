// Stand-in for Minecraft's class GameProfileArgument: parses player names (online or known) to NameAndIds.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.player.unknown", "That player does not exist"));

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<NameAndId> getGameProfiles(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Result.class).getNames(ctx.getSource());
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            EntitySelector selector = EntityArgument.players().parse(reader);
            return source -> {
                List<NameAndId> out = new ArrayList<>();
                for (ServerPlayer p : selector.findPlayers(source)) out.add(new NameAndId(p.getGameProfile()));
                if (out.isEmpty()) throw EntitySelector.NO_PLAYERS_FOUND.create();
                return out;
            };
        }
        String name = reader.readUnquotedString();
        return source -> {
            ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
            if (online != null) return List.of(new NameAndId(online.getGameProfile()));
            Optional<NameAndId> known = source.getServer().services().nameToIdCache().get(name);
            return List.of(known.orElseThrow(ERROR_UNKNOWN_PLAYER::create));
        };
    }

    @FunctionalInterface
    public interface Result {
        Collection<NameAndId> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }
}
