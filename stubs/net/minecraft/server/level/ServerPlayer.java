// Stand-in for Minecraft's class ServerPlayer: a connected player on the server, keeping messages and payloads sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps system messages, opened menus and custom payloads in lists that the caller reads back,
 * where the game's ServerPlayer sends them to the client as packets.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();
    private int permissionLevel;
    private boolean disconnected;
    private Input lastClientInput = Input.EMPTY;
    private final ServerStatsCounter stats;
    private PlayerAdvancements advancements;
    private RespawnConfig respawnConfig;

    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        // A player's statistics outlive one login, as the game keeps them per player.
        this.stats = server == null ? new ServerStatsCounter() : server.getPlayerList().getPlayerStats(this);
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

    // ---- saving: the dimension, game mode and serializable attachments on top of the entity's data ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Dimension", level().dimension().identifier().toString());
        output.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        ValueOutput attached = output.child("neoforge:attachments");
        for (Map.Entry<AttachmentType<?>, Object> e : getAttachmentMap().entrySet()) {
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (id != null) writeAttachment(attached, id.toString(), e.getKey(), e.getValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getString("Dimension").map(Identifier::tryParse)
                .map(id -> server.getLevel(ResourceKey.create(Registries.DIMENSION, id)))
                .ifPresent(this::setLevel);
        input.getInt("playerGameType").ifPresent(id -> gameMode.changeGameModeForPlayer(GameType.byId(id)));
        input.child("neoforge:attachments").ifPresent(attached -> {
            for (Identifier id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
                readAttachment(attached, id.toString(), NeoForgeRegistries.ATTACHMENT_TYPES.getValue(id));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeAttachment(ValueOutput out, String key, AttachmentType<T> type, Object value) {
        if (type.isValueIOSerializable()) {
            ((ValueIOSerializable) value).serialize(out.child(key));
        } else if (type.mapCodec() != null) {
            out.store(key, type.mapCodec().codec(), (T) value);
        } else if (type.codec() != null) {
            out.store(key, type.codec(), (T) value);
        }
    }

    private <T> void readAttachment(ValueInput in, String key, AttachmentType<T> type) {
        if (type.isValueIOSerializable()) {
            in.child(key).ifPresent(child -> ((ValueIOSerializable) getData(type)).deserialize(child));
        } else if (type.mapCodec() != null) {
            in.read(key, type.mapCodec().codec()).ifPresent(value -> setData(type, value));
        } else if (type.codec() != null) {
            in.read(key, type.codec()).ifPresent(value -> setData(type, value));
        }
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
        // Only sets the flag here; the game's disconnect also ejects passengers and stops a
        // sleeping player sleeping.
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
        // Only the stats counter changes here; the game also adds the amount to scoreboard
        // objectives tracking this stat.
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
        // No open-screen packet goes out; unlike the game, the menu is only recorded here.
        openedScreens.add(new OpenScreen(menu.containerId, menu.getType(), provider.getDisplayName(), data));
        return OptionalInt.of(menu.containerId);
    }

    /** Every menu opened for this player, in order (what the client was sent). */
    public List<OpenScreen> getOpenedScreens() {
        return openedScreens;
    }

    // Closes the open menu as the game does: the menu's removed(player), then NeoForge's Close event.
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        // No container-close packet is sent first, unlike the game's closeContainer.
        menu.removed(this);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        this.containerMenu = inventoryMenu;
    }

    // The offers go over the wire: the client's menu gets copies.
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
            boolean showProgress, boolean canRestock) {
        if (connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket(containerId,
                    offers.copy(), villagerLevel, villagerXp, showProgress, canRestock));
        }
    }

    /**
     * Empty here; the game fires the advancement trigger for picking up an item someone threw.
     */
    public void onItemPickup(ItemEntity item) {
    }

    /**
     * The drop key: one of the selected stack (all of it with fullStack) thrown, landing two blocks ahead of the
     * player and not to be picked up for two seconds, through ItemTossEvent (cancelled: it is not thrown).
     */
    public boolean drop(boolean fullStack) {
        ItemStack thrown = getInventory().removeFromSelected(fullStack);
        if (thrown.isEmpty()) return false;
        double yaw = Math.toRadians(getYRot());
        // Placed at foot height with no motion, where the game spawns it near the eyes with a
        // throw velocity.
        ItemEntity item = new ItemEntity(level(), getX() - Math.sin(yaw) * 2.0, getY(), getZ() + Math.cos(yaw) * 2.0, thrown);
        item.setPickUpDelay(40);
        if (!NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled()) level().addFreshEntity(item);
        return true;
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
        // sendMessage is ignored here; the game tells the player their spawn point was set.
        this.respawnConfig = config;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        ServerLevel from = level();
        // relatives and setCamera are ignored, so coordinates and rotations are always absolute;
        // the game treats the flagged ones as offsets.
        if (level != from) {
            if (from != null) from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            snapTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
            if (from != null) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(),
                        level.dimension()));
            }
            return true;
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    /**
     * Carries onto this new player entity what outlives the old one's death (or, keepEverything, all of it): game
     * mode, permission, respawn point, advancements, ender chest and the attachments copied on death; the
     * inventory and experience only with keepEverything or the keep-inventory rule.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        permissionLevel = that.permissionLevel;
        respawnConfig = that.respawnConfig;
        advancements = that.advancements;
        if (advancements != null) advancements.setPlayer(this);
        for (int i = 0; i < that.getEnderChestInventory().getContainerSize(); i++) {
            getEnderChestInventory().setItem(i, that.getEnderChestInventory().getItem(i));
        }
        if (keepEverything || level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        that.getAttachmentMap().forEach((type, value) -> {
            if (keepEverything || type.copyOnDeath()) getAttachmentMap().put(type, value);
        });
    }

    /**
     * Empty here; the game's resetSentInfo forgets the health and experience last sent so both are
     * sent again.
     */
    public void resetSentInfo() {
    }

    /**
     * Empty here; the game's setCamera switches the player's view to the entity and tells the
     * client.
     */
    public void setCamera(Entity entity) {
    }
}
