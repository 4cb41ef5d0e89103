package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Test plumbing for this area: players, the Outpost level, and payloads sent the way a client's arrive. */
public final class Net {
    private Net() {}

    public static Host host() {
        return Host.shared();
    }

    /** The login name behind a test's player name: prefixed, so other areas' players never share it. */
    public static String name(String name) {
        return "nw_" + name;
    }

    /** The UUID the player of that test name logs in with. */
    public static java.util.UUID uuidOf(String name) {
        return net.minecraft.core.UUIDUtil.createOfflinePlayerUUID(name(name));
    }

    /** A fresh non-operator player, standing where login puts them (their home). */
    public static ServerPlayer player(String name) {
        return host().login(name(name), false);
    }

    /** A fresh operator. */
    public static ServerPlayer op(String name) {
        return host().login(name(name), true);
    }

    /** A fresh player standing in the Outpost (lobby) level, where the plot shop trades. */
    public static ServerPlayer inLobby(String name) {
        ServerPlayer p = player(name);
        p.teleportTo(lobby(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        return p;
    }

    public static ServerLevel lobby() {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "lobby"));
        ServerLevel level = host().server().getLevel(key);
        if (level == null) {
            level = new ServerLevel(host().server(), key);
            host().server().addLevel(level);
        }
        return level;
    }

    /**
     * Sends a client payload: written and read back through the codec ModNetwork registered for it, then
     * run by the registered server handler for this player.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.serverboundRegistrations().get(payload.type());
        assertTrue(reg != null, "no server handler registered for " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host().server().registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf);
        assertTrue(PayloadRegistrar.handleOnServer(decoded, IPayloadContext.of(player)));
    }

    public static void give(ServerPlayer p, ItemStack stack) {
        assertTrue(p.getInventory().add(stack), "inventory took " + stack);
    }

    public static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** Everything the server told the player so far, one message per line. */
    public static String said(ServerPlayer p) {
        return p.getReceivedMessages().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    public static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.getReceivedPayloads().stream().filter(type::isInstance).map(type::cast).toList();
    }
}
