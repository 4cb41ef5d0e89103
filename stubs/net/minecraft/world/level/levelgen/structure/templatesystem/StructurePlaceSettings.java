// Stand-in for Minecraft's class StructurePlaceSettings: rotation, mirror, pivot and processors for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.jspecify.annotations.Nullable;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private boolean ignoreEntities;
    private @Nullable BoundingBox boundingBox;
    private boolean knownShape;
    private boolean finalizeEntities;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings copy() {
        StructurePlaceSettings copy = new StructurePlaceSettings();
        copy.mirror = mirror;
        copy.rotation = rotation;
        copy.rotationPivot = rotationPivot;
        copy.ignoreEntities = ignoreEntities;
        copy.boundingBox = boundingBox;
        copy.knownShape = knownShape;
        copy.finalizeEntities = finalizeEntities;
        copy.liquidSettings = liquidSettings;
        copy.processors.addAll(processors);
        return copy;
    }

    public StructurePlaceSettings setMirror(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public StructurePlaceSettings setKnownShape(boolean knownShape) {
        this.knownShape = knownShape;
        return this;
    }

    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) {
        this.finalizeEntities = finalizeEntities;
        return this;
    }

    public StructurePlaceSettings setLiquidSettings(LiquidSettings liquidSettings) {
        this.liquidSettings = liquidSettings;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public StructurePlaceSettings popProcessor(StructureProcessor processor) {
        processors.remove(processor);
        return this;
    }

    public StructurePlaceSettings clearProcessors() {
        processors.clear();
        return this;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }

    public @Nullable BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public boolean getKnownShape() {
        return knownShape;
    }

    public boolean shouldFinalizeEntities() {
        return finalizeEntities;
    }

    public LiquidSettings getLiquidSettings() {
        return liquidSettings;
    }

    public List<StructureProcessor> getProcessors() {
        return processors;
    }
}
