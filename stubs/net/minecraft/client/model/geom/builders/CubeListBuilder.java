// Stand-in for Minecraft's class CubeListBuilder: collects the boxes of a model part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    /**
     * The mirror argument is ignored here; Minecraft's builder makes this box with the given
     * mirror flag.
     */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
                x + w + grow.growX, y + h + grow.growY, z + d + grow.growZ));
        return this;
    }

    public CubeListBuilder addBox(String name, float x, float y, float z, int w, int h, int d) {
        return addBox(x, y, z, w, h, d);
    }

    /**
     * texX and texY are ignored here, unlike Minecraft, where they set this box's texture offset.
     */
    public CubeListBuilder addBox(String name, float x, float y, float z, int w, int h, int d, CubeDeformation grow,
                                  int texX, int texY) {
        return addBox(x, y, z, w, h, d, grow);
    }

    public List<ModelPart.Cube> getCubes() {
        return new ArrayList<>(cubes);
    }
}
