// Stand-in for Minecraft's class BlockEntity: extra data kept at one block position, with its type and level.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity implements IAttachmentHolder {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    @Override
    public Map<AttachmentType<?>, Object> getAttachmentMap() {
        return attachments;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public boolean isValidBlockState(BlockState state) {
        return type.isValid(state);
    }

    public void setChanged() {
        // Only reports the change to the level in this stub; Minecraft's setChanged also updates
        // neighbouring comparator output when the block is not air.
        if (level != null) level.blockEntityChanged(worldPosition);
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    public void onLoad() {
    }

    public void onChunkUnloaded() {
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public boolean triggerEvent(int id, int param) {
        return false;
    }

    // ---- saving (the mod's subclasses write and read their own fields) ----

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public final void loadWithComponents(ValueInput input) {
        // Stored data components are neither read here nor written by saveWithoutMetadata, unlike
        // Minecraft's BlockEntity, which keeps them alongside saveAdditional's fields.
        loadAdditional(input);
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    public void saveCustomOnly(ValueOutput output) {
        saveAdditional(output);
    }

    public void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
    }

    // What saveAdditional writes, as a tag (the stand-in keeps no id or position metadata).
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        net.minecraft.world.level.storage.TagValueOutput out = net.minecraft.world.level.storage.TagValueOutput
                .createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, registries);
        saveAdditional(out);
        return out.buildResult();
    }

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        // Same tag as saveWithoutMetadata in this stub, unlike Minecraft's, which adds the block
        // entity's type id and its x, y and z.
        return saveWithoutMetadata(registries);
    }

    public CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Where problems met while reading or writing this block entity are reported. */
    public net.minecraft.util.ProblemReporter.PathElement problemPath() {
        return new net.minecraft.util.ProblemReporter.RootFieldPathElement(String.valueOf(worldPosition));
    }

    /** NeoForge's per-block-entity persistent tag. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- data components ----

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    public void removeComponentsFromTag(ValueOutput output) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
    }

    public final void applyComponents(DataComponentMap components, Object patch) {
        this.components = components;
        applyImplicitComponents(components);
    }

    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + worldPosition + "]";
    }
}
