// Stand-in for Minecraft's interface MeshTransformer: a change applied to a whole mesh.
package net.minecraft.client.model.geom.builders;

@FunctionalInterface
public interface MeshTransformer {
    MeshTransformer IDENTITY = mesh -> mesh;

    MeshDefinition apply(MeshDefinition mesh);

    static MeshTransformer scaling(float scale) {
        float offset = 24.016F * (1.0F - scale);
        return mesh -> mesh.transformed(pose -> pose.scaled(scale).translated(0.0F, offset, 0.0F));
    }
}
