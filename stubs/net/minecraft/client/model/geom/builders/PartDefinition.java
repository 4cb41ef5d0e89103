// Stand-in for Minecraft's class PartDefinition: an unbaked model part with its boxes, pose and children.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final CubeListBuilder cubes;
    private PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        // A replaced part loses its old children.
        PartDefinition child = new PartDefinition(cubes, pose);
        // Unlike Minecraft's, where the new part takes over the children of the part it replaces,
        // both overloads here simply overwrite the entry.
        children.put(name, child);
        return child;
    }

    public PartDefinition addOrReplaceChild(String name, PartDefinition child) {
        children.put(name, child);
        return child;
    }

    public PartDefinition clearChild(String name) {
        PartDefinition old = children.get(name);
        if (old == null) return addOrReplaceChild(name, CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition cleared = new PartDefinition(CubeListBuilder.create(), old.pose);
        cleared.children.putAll(old.children);
        children.put(name, cleared);
        return cleared;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public Map<String, PartDefinition> getChildren() {
        return children;
    }

    public PartPose getPose() {
        return pose;
    }

    public PartDefinition transformed(UnaryOperator<PartPose> transform) {
        PartDefinition copy = new PartDefinition(cubes, transform.apply(pose));
        copy.children.putAll(children);
        return copy;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(new ArrayList<>(cubes.getCubes()), baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
