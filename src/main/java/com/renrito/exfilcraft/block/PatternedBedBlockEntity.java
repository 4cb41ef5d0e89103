/*
 * Holds a bed's design, made of a frame colour, a banner colour and banner pattern layers, and
 * moves it three ways. It saves to block data under base_color, banner_color and patterns. It
 * reads from and writes to item components. It syncs to clients through an update packet built
 * from the full saved data. When no banner colour is present, both the block-data and component
 * readers fall back to the frame colour. removeComponentsFromTag strips the three saved keys that
 * the components already carry.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Holds a patterned bed's design: frame colour, banner colour and banner pattern layers.
 */
public class PatternedBedBlockEntity extends BlockEntity {

    /**
     * White and empty are the starting design, and they are also the fallbacks when a key or
     * component is absent.
     */
    private DyeColor frameColor = DyeColor.WHITE;
    private DyeColor bannerColor = DyeColor.WHITE;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public PatternedBedBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PATTERNED_BED.get(), pos, state);
    }

    /** The frame colour. */
    public DyeColor frameColor() {
        return frameColor;
    }

    /** The banner colour. */
    public DyeColor bannerColor() {
        return bannerColor;
    }

    /** The woven pattern. */
    public BannerPatternLayers patterns() {
        return patterns;
    }

    /** Take the design of another bed wholesale. */
    public void copyFrom(PatternedBedBlockEntity other) {
        frameColor = other.frameColor;
        bannerColor = other.bannerColor;
        patterns = other.patterns;
        // Marks the entity dirty so the copied design is saved.
        setChanged();
    }

    /** An item of this block carrying the design this block entity holds. */
    public ItemStack toItem() {
        // collectComponents gathers what collectImplicitComponents writes, so the stack carries
        // all three design values.
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        stack.applyComponents(collectComponents());
        return stack;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("base_color", DyeColor.CODEC, frameColor);
        output.store("banner_color", DyeColor.CODEC, bannerColor);
        // Empty patterns are not written; load restores EMPTY when the key is missing, so the
        // design comes back unchanged.
        if (!patterns.equals(BannerPatternLayers.EMPTY)) {
            output.store("patterns", BannerPatternLayers.CODEC, patterns);
        }
    }

    /** The banner colour defaults to the frame colour. */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        frameColor = input.read("base_color", DyeColor.CODEC).orElse(DyeColor.WHITE);
        // The frame colour is read first because it is this line's default; a save with only
        // base_color=red loads a red banner colour.
        bannerColor = input.read("banner_color", DyeColor.CODEC).orElse(frameColor);
        patterns = input.read("patterns", BannerPatternLayers.CODEC).orElse(BannerPatternLayers.EMPTY);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's payload comes from getUpdateTag, so the client receives the whole design.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved design, without the id and position metadata.
        return saveWithoutMetadata(registries);
    }

    /** Reads the design from item components. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        frameColor = components.getOrDefault(DataComponents.BASE_COLOR, DyeColor.WHITE);
        // Same ordering rule as in loading: frameColor must already be set before it serves as the
        // default.
        bannerColor = components.getOrDefault(ModDataComponents.BANNER_COLOR, frameColor);
        patterns = components.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
    }

    /** Writes the design as item components. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // All three are written unconditionally, defaults and empty patterns included.
        components.set(DataComponents.BASE_COLOR, frameColor);
        components.set(ModDataComponents.BANNER_COLOR, bannerColor);
        components.set(DataComponents.BANNER_PATTERNS, patterns);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        output.discard("base_color");
        output.discard("banner_color");
        output.discard("patterns");
    }
}
