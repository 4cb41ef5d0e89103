// Stand-in for Minecraft's class ServerPlayer: a connected player on the server, keeping messages and payloads sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();
    private int permissionLevel;
    private boolean disconnected;
    private Input lastClientInput = Input.EMPTY;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private PlayerAdvancements advancements;
    private RespawnConfig respawnConfig;

    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public ServerLevel serverLevel() {
        return level();
    }

    // ---- messages and payloads ----
    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        systemMessages.add(message);
        super.displayClientMessage(message, overlay);
    }

    public List<Component> getSystemMessages() {
        return systemMessages;
    }

    // Called by PacketDistributor.sendToPlayer / sendToAllPlayers.
    public void receivePayload(CustomPacketPayload payload) {
        receivedPayloads.add(payload);
    }

    public List<CustomPacketPayload> getReceivedPayloads() {
        return receivedPayloads;
    }

    // ---- permissions and game mode ----
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public PermissionSet permissions() {
        return PermissionSet.level(permissionLevel);
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.forPlayer(this, server, permissionLevel);
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // ---- connection state ----
    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        this.disconnected = true;
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    @Override
    public void resetStat(Stat<?> stat) {
        stats.setValue(this, stat, 0);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void setAdvancements(PlayerAdvancements advancements) {
        this.advancements = advancements;
    }

    private int containerCounter;
    private final List<OpenScreen> openedScreens = new ArrayList<>();

    /**
     * A menu the server opened for this player, as the open-screen packet carries it to the client: the id, the
     * type, the title and the bytes the opener wrote (null when it wrote none).
     */
    public record OpenScreen(int containerId, MenuType<?> type, Component title, @Nullable byte[] extraData) {
        /** The client's menu: the type's factory reads the extra data, as the client does on the packet. */
        public AbstractContainerMenu clientMenu(Inventory inventory, RegistryAccess registries) {
            RegistryFriendlyByteBuf buf = extraData == null ? null
                    : new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(extraData), registries);
            return type.create(containerId, inventory, buf);
        }
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    // Closes the open menu, then keeps the provider's new menu as containerMenu under the next id (1..100), and
    // what the open-screen packet carries: its type, title and the bytes extraData writes.
    public OptionalInt openMenu(MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        byte[] data = null;
        if (extraData != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            data = ByteBufUtil.getBytes(buf);
        }
        openedScreens.add(new OpenScreen(menu.containerId, menu.getType(), provider.getDisplayName(), data));
        return OptionalInt.of(menu.containerId);
    }

    /** Every menu opened for this player, in order (what the client was sent). */
    public List<OpenScreen> getOpenedScreens() {
        return openedScreens;
    }

    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
            boolean showProgress, boolean canRestock) {
    }

    public void onItemPickup(ItemEntity item) {
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
        this.respawnConfig = config;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        ServerLevel from = level();
        if (level != from) {
            if (from != null) from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            level.addNewPlayer(this);
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public void resetSentInfo() {
    }

    public void setCamera(Entity entity) {
    }
}
