// Stand-in for Minecraft's class CommandSourceStack: who runs a command, where, with which permissions;
// it records every message it is sent (getMessages) and forwards them to its CommandSource.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatableWithFallback("permissions.requires.player", "A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(Component.translatableWithFallback("permissions.requires.entity", "An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;
    private final List<Component> messages;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, rotation, level, PermissionSet.level(permissionLevel), textName, displayName, server, entity,
                false, new ArrayList<>());
    }

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, PermissionSet permissions,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, rotation, level, permissions, textName, displayName, server, entity, false, new ArrayList<>());
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, PermissionSet permissions,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity, boolean silent,
            List<Component> messages) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.messages = messages;
    }

    // The stack of a player typing commands: feedback goes to the player.
    public static CommandSourceStack forPlayer(ServerPlayer player, MinecraftServer server, int permissionLevel) {
        return new CommandSourceStack(player::sendSystemMessage, new Vec3(player.getX(), player.getY(), player.getZ()),
                new Vec2(player.getXRot(), player.getYRot()), player.level(), permissionLevel,
                player.getName().getString(), player.getDisplayName(), server, player);
    }

    private CommandSourceStack copy(CommandSource src, Vec3 pos, Vec2 rot, ServerLevel lvl, PermissionSet perms, @Nullable Entity e,
            boolean quiet) {
        return new CommandSourceStack(src, pos, rot, lvl, perms, textName, displayName, server, e, quiet, messages);
    }

    public CommandSourceStack withSource(CommandSource src) {
        return copy(src, worldPosition, rotation, level, permissions, entity, silent);
    }

    public CommandSourceStack withEntity(Entity e) {
        return copy(source, worldPosition, rotation, level, permissions, e, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return copy(source, pos, rotation, level, permissions, entity, silent);
    }

    public CommandSourceStack withRotation(Vec2 rot) {
        return copy(source, worldPosition, rot, level, permissions, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel lvl) {
        return copy(source, worldPosition, rotation, lvl, permissions, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return copy(source, worldPosition, rotation, level, permissions, entity, true);
    }

    public CommandSourceStack withPermission(int level) {
        return withPermission(PermissionSet.level(level));
    }

    public CommandSourceStack withPermission(PermissionSet perms) {
        return copy(source, worldPosition, rotation, level, perms, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int level) {
        return level > permissions.level().id() ? withPermission(level) : this;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public boolean hasPermission(int level) {
        return permissions.level().id() >= level;
    }

    public boolean hasPermission(Permission permission) {
        return permissions.hasPermission(permission);
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public boolean isSilent() {
        return silent;
    }

    // Every message this stack (and the stacks derived from it) was sent, in order.
    public List<Component> getMessages() {
        return messages;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent || !source.acceptsSuccess()) return;
        Component c = message.get();
        messages.add(c);
        source.sendSystemMessage(c);
    }

    public void sendFailure(Component message) {
        if (silent || !source.acceptsFailure()) return;
        messages.add(message);
        source.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        source.sendSystemMessage(message);
    }

    public void sendChatMessage(Object message, boolean filtered, Object boundChatType) {
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return List.of(server.getPlayerNames());
    }
}
