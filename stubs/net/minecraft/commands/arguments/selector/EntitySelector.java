// Stand-in for Minecraft's class EntitySelector: a parsed player name, UUID or @-selector, resolved against the server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.notfound.player", "No player was found"));
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.notfound.entity", "No entity was found"));
    public static final SimpleCommandExceptionType TOO_MANY =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.toomany", "Only one entity is allowed, but the provided selector allows more than one"));

    // '@p', '@a', '@r', '@s', '@e', or 0 for a plain name / UUID.
    private final char kind;
    @Nullable
    private final String playerName;
    @Nullable
    private final UUID entityUUID;

    /**
     * Only kind, name and UUID are kept, so bracketed selector filters such as distance, type or
     * limit have no effect here, unlike Minecraft's EntitySelector.
     */
    public EntitySelector(char kind, @Nullable String playerName, @Nullable UUID entityUUID) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    public boolean includesEntities() {
        return kind == 'e' || (kind == 0 && entityUUID != null);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        switch (kind) {
            case 'a', 'e':
                return new ArrayList<>(all);
            case 's':
                return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            case 'r':
                return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().getRandom().nextInt(all.size())));
            case 'p':
                return all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).map(List::of)
                        .orElse(List.of());
            default:
                ServerPlayer p = entityUUID != null ? source.getServer().getPlayerList().getPlayer(entityUUID)
                        : source.getServer().getPlayerList().getPlayerByName(playerName);
                return p != null ? List.of(p) : List.of();
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        if (found.size() > 1) throw TOO_MANY.create();
        return found.get(0);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        if (kind == 's') return source.getEntity() != null ? List.of(source.getEntity()) : List.of();
        if (kind == 'e' || (kind == 0 && entityUUID != null)) {
            List<Entity> out = new ArrayList<>();
            // Only the source's level is scanned here, while Minecraft's @e and UUID lookups
            // search every loaded level unless the selector limits them to one.
            for (Entity e : source.getLevel().getAllEntities()) {
                if (entityUUID == null || e.getUUID().equals(entityUUID)) out.add(e);
            }
            if (!out.isEmpty() || kind == 'e') return out;
        }
        return findPlayers(source);
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw TOO_MANY.create();
        return found.get(0);
    }

    @Override
    public String toString() {
        return kind != 0 ? "@" + kind : playerName != null ? playerName : String.valueOf(entityUUID);
    }
}
