package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.item.MiniItem;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Keeps a player's deployed-mini record in their home data: the mini item,
 * the live entity's UUID and its last known position.
 *
 * <p>Minis handed back are revoked: their entity UUID joins a bounded set
 * that {@link #isRevoked} checks.
 *
 * <p>{@link #clear} never revokes.
 */
public final class MiniRecord {

    /** Bounds the revoked set; the oldest entries are dropped first. */
    private static final int MAX_REVOKED = 8;

    private MiniRecord() {}

    /** The mini left the inventory and is now in the world. */
    public static void noteOut(ServerPlayer player, ItemStack stack, AbstractMiniEntity mini) {
        // Only the item's registry id is stored, never the stack, so components on the deployed
        // stack are not part of the record.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        PlayerHomeData data = ModAttachments.get(player);
        data.deployedMiniItem = id.toString();
        data.deployedMiniEntity = mini.getUUID();
        stampInto(data, mini);
        // Written back with setData after the fields change so the attachment holds the new
        // values; every method here mutates and then sets in this order.
        player.setData(ModAttachments.HOME_DATA.get(), data);
    }

    /** Current-position mirror: accepted only from the player's own recorded
     *  mini. Unchanged values are not re-saved. */
    public static void stampSeen(ServerPlayer owner, AbstractMiniEntity mini) {
        PlayerHomeData data = ModAttachments.get(owner);
        // Positions from any other mini are ignored. With no record, deployedMiniEntity is null
        // and equals(null) is false, so nothing is stamped.
        if (!mini.getUUID().equals(data.deployedMiniEntity)) return;
        if (stampInto(data, mini)) owner.setData(ModAttachments.HOME_DATA.get(), data);
    }

    /** True when the mini moved within the dimension or changed dimension —
     *  the only changes worth a disk write. */
    private static boolean stampInto(PlayerHomeData data, AbstractMiniEntity mini) {
        // Only block X and Z are compared. A mini that moves only up or down counts as unchanged
        // and is not re-saved.
        String dim = mini.level().dimension().identifier().toString();
        int x = mini.getBlockX(), z = mini.getBlockZ();
        if (dim.equals(data.deployedMiniDim)
                && x == data.deployedMiniX && z == data.deployedMiniZ) return false;
        data.deployedMiniDim = dim;
        data.deployedMiniX = x;
        data.deployedMiniZ = z;
        return true;
    }

    /** Clears the record and disarms pairing; revokes nothing. */
    public static void clear(Player player) {
        if (player instanceof ServerPlayer sp) {
            PlayerHomeData data = ModAttachments.get(sp);
            // With nothing recorded, this returns before saving, and pairing is left as it is;
            // disarm runs only when a record existed.
            if (data.deployedMiniItem.isEmpty() && data.deployedMiniEntity == null) return;
            data.deployedMiniItem = "";
            data.deployedMiniEntity = null;
            data.deployedMiniDim = "";
            // Stored X and Z are left as they are; the first stampInto for the next mini compares
            // against these old values.
            sp.setData(ModAttachments.HOME_DATA.get(), data);
            MiniPairing.disarm(sp.getUUID());
        }
    }

    /** Whether {@code mini} has been revoked by its owner (see {@link #handBack}).
     *  False for ownerless minis and when the owner is not online. */
    public static boolean isRevoked(AbstractMiniEntity mini) {
        // Revocation is checked only while the owner is online. An offline owner's revoked minis
        // read as not revoked.
        UUID owner = mini.getOwnerUuid();
        if (owner == null) return false;
        MinecraftServer server = mini.level().getServer();
        if (server == null) return false;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        return player != null
                && ModAttachments.get(player).revokedMinis.contains(mini.getUUID());
    }

    /** Overwrite the recorded id + entity from the live mini. Idempotent;
     *  saves only when something changed. */
    public static void refreshFrom(ServerPlayer player, AbstractMiniEntity live) {
        PlayerHomeData data = ModAttachments.get(player);
        // The id comes from the live mini's stowItem, so it can replace an id recorded from a
        // different stack in noteOut.
        String id = BuiltInRegistries.ITEM.getKey(live.stowItem().getItem()).toString();
        boolean changed = !id.equals(data.deployedMiniItem)
                || !live.getUUID().equals(data.deployedMiniEntity);
        if (changed) {
            data.deployedMiniItem = id;
            data.deployedMiniEntity = live.getUUID();
        }
        // |= evaluates stampInto on every call. Writing it as changed || stampInto(...) would skip
        // the position update whenever the id or UUID changed.
        changed |= stampInto(data, live);
        if (changed) player.setData(ModAttachments.HOME_DATA.get(), data);
    }

    /**
     * Gives the recorded mini item back (added to the inventory, or dropped),
     * revokes the recorded entity, then clears the record and tells the player.
     */
    public static void handBack(ServerPlayer player) {
        PlayerHomeData data = ModAttachments.get(player);
        Item item = recordedItem(data);
        if (item == null) {
            // Nothing recorded — or the id names no live mini item — so there is
            // nothing to hand back. Clear any residue (a stale id, or a live
            // entity pointer with no item), but revoke nothing: no entity is
            // known, and an unverified revoke could sweep a mini the player
            // genuinely holds.
            if (!data.deployedMiniItem.isEmpty() || data.deployedMiniEntity != null) clear(player);
            return;
        }
        ItemStack give = new ItemStack(item);
        // When the inventory cannot take the stack, it is dropped at the player instead, so the
        // item is never lost.
        if (!player.getInventory().add(give)) player.drop(give, false);
        // Revoke the departing entity so a file still carrying it can't
        // resurrect the mini we just gave back. Bounded: oldest off the front.
        if (data.deployedMiniEntity != null) {
            data.revokedMinis.add(data.deployedMiniEntity);
            // Removes the first element in the collection's iteration order until at most
            // MAX_REVOKED (8) remain. A ninth revoke drops one earlier entry.
            while (data.revokedMinis.size() > MAX_REVOKED) {
                Iterator<UUID> oldest = data.revokedMinis.iterator();
                oldest.next();
                oldest.remove();
            }
        }
        // Logged before the fields are cleared so the message still carries the recorded item id.
        ExfilCraft.LOGGER.info("Mini record: {} had {} out but no entity could be produced; item returned", player.getUUID(), data.deployedMiniItem);
        data.deployedMiniItem = "";
        data.deployedMiniEntity = null;
        data.deployedMiniDim = "";
        player.setData(ModAttachments.HOME_DATA.get(), data);
        player.sendSystemMessage(Component.literal("Your ").append(new ItemStack(item).getHoverName()).append(Component.literal(" could not be found in the world, so it has been returned to you.")));
    }

    /** The mini item for {@code data}'s recorded id, or null when nothing is
     *  recorded, the id does not parse, or it names no {@link MiniItem}. */
    private static @Nullable Item recordedItem(PlayerHomeData data) {
        // A null id and an empty id both mean nothing is recorded.
        if (data.deployedMiniItem == null || data.deployedMiniItem.isEmpty()) return null;
        Identifier id = Identifier.tryParse(data.deployedMiniItem);
        if (id == null) return null;
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        // Ids that resolve to a non-mini item are refused, so handBack can only give out a
        // MiniItem.
        return item instanceof MiniItem ? item : null;
    }
}
