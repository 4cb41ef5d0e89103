// Stand-in for Minecraft's class JigsawStructure: a structure assembled from jigsaw template pools.
package net.minecraft.world.level.levelgen.structure.structures;

import com.renrito.exfilcraft.mixin.JigsawStructureAccessor;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasBinding;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * Keeps the jigsaw settings but inherits the base generate, so it always yields the invalid start,
 * unlike Minecraft's JigsawStructure, which assembles pieces from the start pool.
 */
public class JigsawStructure extends Structure
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements JigsawStructureAccessor {
    private final Holder<StructureTemplatePool> startPool;
    private final Optional<Identifier> startJigsawName;
    private final int maxDepth;
    private final HeightProvider startHeight;
    private final boolean useExpansionHack;
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final MaxDistance maxDistanceFromCenter;
    private final List<PoolAliasBinding> poolAliases;
    private final DimensionPadding dimensionPadding;
    private final LiquidSettings liquidSettings;

    public JigsawStructure(Structure.StructureSettings settings, Holder<StructureTemplatePool> startPool,
            Optional<Identifier> startJigsawName, int maxDepth, HeightProvider startHeight, boolean useExpansionHack,
            Optional<Heightmap.Types> projectStartToHeightmap, MaxDistance maxDistanceFromCenter,
            List<PoolAliasBinding> poolAliases, DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        super(settings);
        this.startPool = startPool;
        this.startJigsawName = startJigsawName;
        this.maxDepth = maxDepth;
        this.startHeight = startHeight;
        this.useExpansionHack = useExpansionHack;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
        this.poolAliases = poolAliases;
        this.dimensionPadding = dimensionPadding;
        this.liquidSettings = liquidSettings;
    }

    public int maxDepth() {
        return maxDepth;
    }

    public MaxDistance maxDistanceFromCenter() {
        return maxDistanceFromCenter;
    }

    public record MaxDistance(int horizontal, int vertical) {
        public MaxDistance(int distance) {
            this(distance, distance);
        }
    }

    @Override
    public Holder<StructureTemplatePool> exfilcraft$startPool() {
        return startPool;
    }

    @Override
    public Optional<Identifier> exfilcraft$startJigsawName() {
        return startJigsawName;
    }

    @Override
    public HeightProvider exfilcraft$startHeight() {
        return startHeight;
    }

    @Override
    public boolean exfilcraft$useExpansionHack() {
        return useExpansionHack;
    }

    @Override
    public Optional<Heightmap.Types> exfilcraft$projectStartToHeightmap() {
        return projectStartToHeightmap;
    }

    @Override
    public List<PoolAliasBinding> exfilcraft$poolAliases() {
        return poolAliases;
    }

    @Override
    public DimensionPadding exfilcraft$dimensionPadding() {
        return dimensionPadding;
    }

    @Override
    public LiquidSettings exfilcraft$liquidSettings() {
        return liquidSettings;
    }
}
