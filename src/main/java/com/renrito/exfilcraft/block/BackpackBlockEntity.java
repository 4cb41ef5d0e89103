package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Death Recovery Backpack block entity (double-chest sized).
 * Stores the dead loadout until the recovery window expires, then wipes the contents.
 */
public class BackpackBlockEntity extends BaseContainerBlockEntity {

    /**
     * 54 is six rows of 9. It must match the menu's six rows and its 54-slot client container.
     */
    public static final int SLOTS = 54;

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    private DeathBackpack.Mark mark = null;
    private long deathTick = 0L;
    private boolean sealed = false;
    private boolean undisturbed = false;

    public BackpackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BACKPACK.get(), pos, state);
    }

    public DeathBackpack.Mark mark() { return mark; }

    /** True when the backpack was filled from a death and not yet disturbed. */
    public boolean undisturbed() { return undisturbed; }

    /** The undisturbed window length in seconds (0 = recovery disabled). */
    public int windowSeconds() {
        // A negative config value is treated as 0, which disables recovery.
        return Math.max(0, ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get());
    }

    /** Clear existing contents and seal with the given stacks. */
    public void fillFromDeath(DeathBackpack.Mark mark, List<ItemStack> kit, long serverTick) {
        this.mark = mark;
        this.deathTick = serverTick;
        this.sealed = true;
        this.undisturbed = true;
        // A fresh list replaces any previous contents entirely.
        this.items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        int idx = 0;
        for (ItemStack s : kit) {
            // Empty stacks are skipped, so the kit packs toward slot 0.
            if (s.isEmpty()) continue;
            // Beyond 54 non-empty stacks the rest are discarded. Only the first extra stack is
            // named in the log.
            if (idx >= SLOTS) {
                ExfilCraft.LOGGER.warn(
                    "death-backpack: kit for {} overflowed {} slots; {} dropped", mark.owner(), SLOTS, s);
                break;
            }
            // Copies keep the backpack's stacks separate from the caller's list.
            this.items.set(idx++, s.copy());
        }
        this.setChanged();
        // Push the seal + contents to nearby clients.
        if (level != null && !level.isClientSide()) {
            BlockState s = getBlockState();
            // Flag 2 sends the change to clients without notifying neighbours.
            level.sendBlockUpdated(getBlockPos(), s, s, 2);
        }
    }

    /**
     * Wipes the contents once the recovery window has expired, and unseals the backpack
     * once it is empty. Returns whether anything changed.
     */
    public boolean sweepExpired() {
        if (level == null || level.isClientSide()) return false;
        boolean changed = false;
        if (sealed) {
            int despawnSec = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
            // There are 20 ticks per second. Example: 300 s gives 6000 ticks, and the wipe happens
            // once more than 6000 have passed. A setting of 0 keeps contents indefinitely.
            if (despawnSec > 0 && level.getGameTime() - deathTick > despawnSec * 20L) {
                // window expired — wipe contents (items gone permanently).
                // Do NOT drop items and do NOT do anything else.
                items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
                undisturbed = false;
                changed = true;
            }
        }
        // The backpack unseals once it is empty, whether it was wiped or looted, and the timer
        // then reads 0.
        if (sealed && isEmpty()) {
            sealed = false;
            undisturbed = false;
            changed = true;
        }
        // Only marked dirty; this sweep sends no client update.
        if (changed) {
            setChanged();
        }
        return changed;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Wipe expired contents first so they are not dropped on removal.
        sweepExpired();
        // The sweep runs before super, which is where the remaining contents drop.
        super.preRemoveSideEffects(pos, state);
    }

    @Override public int getContainerSize() { return SLOTS; }
    @Override protected Component getDefaultName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> list) { this.items = list; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        undisturbed = false;
        return super.removeItem(slot, amount);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        undisturbed = false;
        super.setItem(slot, stack);
    }

    /** Remaining whole seconds in the recovery window (0 once it has ended). Drives the screen timer. */
    public int remainingSeconds() {
        // An unsealed backpack, or one with no level, shows no countdown.
        if (!sealed || level == null) return 0;
        int despawnSec = ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get();
        if (despawnSec <= 0) return 0;
        long leftTicks = despawnSec * 20L - (level.getGameTime() - deathTick);
        // Rounds up. Example: 21 ticks left shows 2 s, 20 ticks shows 1 s.
        return leftTicks <= 0 ? 0 : (int) ((leftTicks + 19L) / 20L);
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory playerInv) {
        // Pass OpenInfo by value so the menu carries the mark and window context.
        BackpackMenu.OpenInfo info = new BackpackMenu.OpenInfo(
            Optional.ofNullable(mark), undisturbed, windowSeconds());
        // Live seconds-left flows through this ContainerData into a DataSlot, which vanilla
        // re-syncs to the client — so the undisturbed-window timer ticks down on-screen.
        ContainerData timer = new ContainerData() {
            // Every other index reads 0.
            @Override public int get(int index) { return index == BackpackMenu.DATA_SECONDS_LEFT ? remainingSeconds() : 0; }
            // Client writes are ignored; the value always comes from remainingSeconds().
            @Override public void set(int index, int value) { /* server-driven */ }
            @Override public int getCount() { return BackpackMenu.DATA_SIZE; }
        };
        return new BackpackMenu(id, playerInv, this, timer, info);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
        out.putLong("deathTick", deathTick);
        out.putBoolean("sealed", sealed);
        out.putBoolean("undisturbed", undisturbed);
        if (mark != null) out.store("mark", DeathBackpack.Mark.CODEC, mark);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items);
        deathTick = in.getLongOr("deathTick", 0L);
        sealed = in.getBooleanOr("sealed", false);
        // A save without the flag counts as undisturbed only if it was sealed.
        undisturbed = in.getBooleanOr("undisturbed", sealed);
        mark = in.read("mark", DeathBackpack.Mark.CODEC).orElse(null);
    }

    /**
     * Piggyback the backpack {@link #mark} on vanilla's BE update packet so clients can read
     * it without a custom payload.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds only the mark; contents and seal state are not sent this way.
        try (ProblemReporter.ScopedCollector reporter =
                 new ProblemReporter.ScopedCollector(problemPath(), ExfilCraft.LOGGER)) {
            TagValueOutput out =
                TagValueOutput.createWithContext(reporter, registries);
            if (mark != null) out.store("mark", DeathBackpack.Mark.CODEC, mark);
            return out.buildResult();
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // A broken backpack carries its mark onto the item as a data component.
        if (mark != null) components.set(ModDataComponents.BACKPACK_MARK.get(), mark);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        DeathBackpack.Mark m = components.get(ModDataComponents.BACKPACK_MARK.get());
        // If the item has no mark component, any mark already present is kept.
        if (m != null) mark = m;
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // The mark travels as a component, and the death tick and seal flags are not carried in
        // the item's block-entity data.
        output.discard("mark");
        output.discard("deathTick");
        output.discard("sealed");
        output.discard("undisturbed");
    }
}
