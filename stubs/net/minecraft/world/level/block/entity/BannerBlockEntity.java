// Stand-in for Minecraft's class BannerBlockEntity: a banner's base colour and pattern layers.
package net.minecraft.world.level.block.entity;

import com.renrito.exfilcraft.mixin.BannerBlockEntityAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements BannerBlockEntityAccessor {
    private DyeColor baseColor;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, DyeColor.WHITE);
    }

    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor baseColor) {
        super(BlockEntityType.BANNER, pos, state);
        this.baseColor = baseColor;
    }

    public BannerPatternLayers getPatterns() {
        return patterns;
    }

    public void setPatterns(BannerPatternLayers patterns) {
        this.patterns = patterns;
    }

    public DyeColor getBaseColor() {
        return baseColor;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        BannerPatternLayers layers = components.get(DataComponents.BANNER_PATTERNS);
        // Only the patterns are read in this stub; Minecraft's banner also reads and writes its
        // custom name through these components.
        this.patterns = layers != null ? layers : BannerPatternLayers.EMPTY;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        components.set(DataComponents.BANNER_PATTERNS, patterns);
    }

    @Override
    public void exfilcraft$setPatterns(BannerPatternLayers patterns) {
        this.patterns = patterns;
    }
}
