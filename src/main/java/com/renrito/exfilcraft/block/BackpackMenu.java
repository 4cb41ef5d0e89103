package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;

import org.jspecify.annotations.Nullable;

/**
 * Six-row {@link ChestMenu} for the Death Recovery Backpack. Carries an {@link OpenInfo}
 * snapshot (mark + recovery window) and a synced seconds-left data slot.
 */
public class BackpackMenu extends ChestMenu {

    /** Mark + recovery window context the client menu needs to paint the header. */
    public record OpenInfo(Optional<DeathBackpack.Mark> mark, boolean undisturbed, int windowSeconds) {
        /**
         * An empty snapshot: no mark, not undisturbed, zero window.
         */
        public static final OpenInfo NONE = new OpenInfo(Optional.empty(), false, 0);

        /**
         * Field order here must match the record's constructor order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenInfo> STREAM_CODEC = StreamCodec.composite(
            DeathBackpack.Mark.OPTIONAL_STREAM_CODEC, OpenInfo::mark,
            ByteBufCodecs.BOOL,                        OpenInfo::undisturbed,
            ByteBufCodecs.VAR_INT,                     OpenInfo::windowSeconds,
            OpenInfo::new
        );
    }

    /** Index 0 of the synced {@link ContainerData}: remaining whole seconds in the undisturbed window. */
    public static final int DATA_SECONDS_LEFT = 0;
    public static final int DATA_SIZE = 1;

    private final ContainerData data;
    private final OpenInfo info;

    /** Server ctor — wraps the live backpack container + its snapshot. */
    public BackpackMenu(int id, Inventory playerInv, Container backpack, ContainerData data, OpenInfo info) {
        // Six rows is 54 slots and must match the backpack container size.
        super(ModMenus.BACKPACK.get(), id, playerInv, backpack, 6);
        this.data = data;
        this.info = info;
        // This slot sends index 0 from server to client, so secondsLeft() updates while the menu
        // is open.
        addDataSlot(DataSlot.forContainer(data, DATA_SECONDS_LEFT));
    }

    /** Client ctor — backs the menu with an empty container and local data. */
    public BackpackMenu(int id, Inventory playerInv, OpenInfo info) {
        // 54 must match BackpackBlockEntity.SLOTS. Slot contents arrive through menu sync.
        this(id, playerInv, new SimpleContainer(54), new SimpleContainerData(DATA_SIZE), info);
    }

    /** Remaining whole seconds in the undisturbed window (0 = recovery over). Reads the live synced slot. */
    public int secondsLeft() { return data.get(DATA_SECONDS_LEFT); }

    /** The backpack's mark, or null for an unmarked backpack. */
    public DeathBackpack.@Nullable Mark mark() { return info.mark().orElse(null); }

    public boolean undisturbed() { return info.undisturbed(); }

    /**
     * The window length is captured when the menu opens and stays fixed, unlike secondsLeft().
     */
    public int windowSeconds() { return info.windowSeconds(); }
}
