/*
 * Builds the model part trees for the arditi_helmet piece, one MeshDefinition per equipment slot.
 * create picks a builder by slot, and every builder starts from empty(), so each result has the
 * same six humanoid part names. Only head() adds geometry: it swaps the empty head part for one
 * holding axis-aligned boxes and hangs fourteen rotated child parts under it, which then follow
 * the head's pose. Each call builds a new tree.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Per-slot {@link MeshDefinition} for {@code arditi_helmet}; only the head slot carries geometry.
 */
public final class ArditiHelmetArmorMeshes {
    private ArditiHelmetArmorMeshes() {}

    /**
     * Texture size in pixels; every texOffs corner below lies inside it, the largest u being 52
     * and the largest v 43.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /** Slots this piece is authored for (helmet only). */
    public static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD};

    /**
     * The four armour slots reach their own builder; any other slot falls to default and gets the
     * bare tree. A null slot throws NullPointerException from the switch.
     */
    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            default -> empty();
        };
    }

    /** A part tree holding only the empty humanoid parts. */
    private static MeshDefinition empty() {
        // Each part starts at PartPose.ZERO with no boxes; the slot builders then replace, by the
        // same name, only the parts they fill.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }

    /** The helmet, built on the head part. */
    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        // Boxes are pixel offsets from the head pivot: the texOffs(0, 12) slab spans x -5 to 5, y
        // -9 to -8 and z -4 to 4, a 10 by 1 by 8 cap. Each box's mirror() is reset by
        // mirror(false) before the next box is added.
        PartDefinition root = mesh.getRoot();

        // Axis-aligned boxes of the helmet, placed directly on the head part.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).mirror().addBox(-5.0F, -8.0F, -2.0F, 1.0F, 6.0F, 6.0F).mirror(false)
                .texOffs(36, 12).mirror().addBox(-5.5F, -3.0F, -2.0F, 1.0F, 1.0F, 7.0F).mirror(false)
                .texOffs(0, 12).mirror().addBox(-5.0F, -9.0F, -4.0F, 10.0F, 1.0F, 8.0F).mirror(false)
                .texOffs(14, 0).mirror().addBox(4.0F, -8.0F, -5.0F, 1.0F, 9.0F, 3.0F).mirror(false)
                .texOffs(22, 0).mirror().addBox(4.0F, -8.0F, -2.0F, 1.0F, 6.0F, 6.0F).mirror(false)
                .texOffs(36, 0).mirror().addBox(-5.0F, -8.0F, -5.0F, 1.0F, 9.0F, 3.0F).mirror(false)
                .texOffs(35, 29).mirror().addBox(-4.0F, -3.0F, -5.0F, 8.0F, 4.0F, 1.0F).mirror(false)
                .texOffs(0, 35).mirror().addBox(-4.0F, -8.0F, -5.0F, 8.0F, 4.0F, 1.0F).mirror(false)
                .texOffs(9, 21).mirror().addBox(4.5F, -3.0F, -2.0F, 1.0F, 1.0F, 7.0F).mirror(false)
                .texOffs(0, 29).mirror().addBox(-5.0F, -8.0F, 4.0F, 10.0F, 5.0F, 1.0F).mirror(false)
                .texOffs(0, 43).mirror().addBox(-5.0F, -3.0F, 4.5F, 10.0F, 0.9F, 1.0F).mirror(false),
                PartPose.ZERO);

        // Rotated panels, each a child part with its own pivot and rotation.
        head.addOrReplaceChild("head_r1", CubeListBuilder.create()
                .texOffs(34, 35).mirror().addBox(-5.999F, -1.0F, -0.5F, 9.998F, 1.4142F, 1.0F).mirror(false),
                PartPose.offsetAndRotation(1.0F, -7.9393F, -4.3536F, -0.7854F, 0.0F, 0.0F));
        // Each panel's box is built in the child's own frame, then moved to its pivot and rotated
        // in radians: head_r1 by -0.7854, about -45 degrees, and this one by -0.0873, about -5
        // degrees, both about X. Most panels repeat the pivot (0, -5.7, -0.3) as separate
        // literals.
        head.addOrReplaceChild("head_r2", CubeListBuilder.create()
                .texOffs(25, 35).mirror().addBox(-2.0F, -2.1F, -5.5F, 4.0F, 3.1F, 0.5F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        // Mirrors head_r14 across x = 0: pivot 4 with box -2 to 1 spans x 2 to 5, and pivot -4
        // with box -1 to 2 spans x -5 to -2.
        head.addOrReplaceChild("head_r3", CubeListBuilder.create()
                .texOffs(22, 29).mirror().addBox(-2.0F, -2.1F, -5.5F, 3.0F, 3.9F, 0.5F).mirror(false),
                PartPose.offsetAndRotation(4.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        // Pairs with head_r9, x -5.5 to -5 against 5 to 5.5 at the same pivot and tilt; head_r5
        // and head_r10 pair the same way.
        head.addOrReplaceChild("head_r4", CubeListBuilder.create()
                .texOffs(52, 12).mirror().addBox(-5.5F, -2.1F, -5.0F, 0.5F, 3.9F, 4.0F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r5", CubeListBuilder.create()
                .texOffs(37, 21).mirror().addBox(-5.5F, -1.9F, -1.0F, 0.5F, 2.9F, 3.0F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r6", CubeListBuilder.create()
                .texOffs(25, 21).mirror().addBox(-5.499F, -0.7071F, -0.0787F, 0.499F, 4.2426F, 2.2F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.8727F, 0.0F, 0.0F));
        // Pairs with head_r8: along with the x span (-7.4246 to -6.9246 against 6.9246 to 7.4246),
        // the yaw and roll signs flip, which keeps the pair symmetric.
        head.addOrReplaceChild("head_r7", CubeListBuilder.create()
                .texOffs(29, 29).mirror().addBox(-7.4246F, -2.1F, -0.3536F, 0.5F, 3.9F, 0.7071F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.1231F, -0.7816F, 0.0869F));
        head.addOrReplaceChild("head_r8", CubeListBuilder.create()
                .texOffs(32, 29).mirror().addBox(6.9246F, -2.1F, -0.3536F, 0.5F, 3.9F, 0.7071F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.1231F, 0.7816F, -0.0869F));
        head.addOrReplaceChild("head_r9", CubeListBuilder.create()
                .texOffs(0, 21).mirror().addBox(5.0F, -2.1F, -5.0F, 0.5F, 3.9F, 4.0F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r10", CubeListBuilder.create()
                .texOffs(44, 21).mirror().addBox(5.0F, -1.9F, -1.0F, 0.5F, 2.9F, 3.0F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));
        // The bar spans x -5.8 to 5.8 and is tilted -1.5272 radians, about -87.5 degrees, nearly a
        // quarter turn about its length.
        head.addOrReplaceChild("head_r11", CubeListBuilder.create()
                .texOffs(23, 40).mirror().addBox(-5.8F, -1.5556F, -0.5657F, 11.6F, 1.0F, 1.0F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.0F, -1.1F, -1.5272F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r12", CubeListBuilder.create()
                .texOffs(31, 21).mirror().addBox(5.0F, -0.7071F, -0.0787F, 0.499F, 4.2426F, 2.2F).mirror(false),
                PartPose.offsetAndRotation(0.0F, -5.7F, -0.3F, -0.8727F, 0.0F, 0.0F));
        // Pivot x -0.001 plus box start -4.998 gives a span of about -4.999 to 4.999.
        head.addOrReplaceChild("head_r13", CubeListBuilder.create()
                .texOffs(0, 40).mirror().addBox(-4.998F, -0.5F, -4.5F, 9.998F, 1.0F, 1.4142F).mirror(false),
                PartPose.offsetAndRotation(-0.001F, -5.4645F, 6.8284F, -0.7854F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r14", CubeListBuilder.create()
                .texOffs(18, 35).mirror().addBox(-1.0F, -2.1F, -5.5F, 3.0F, 3.9F, 0.5F).mirror(false),
                PartPose.offsetAndRotation(-4.0F, -5.7F, -0.3F, -0.0873F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The helmet has no chest geometry; like legs() and feet(), this returns the bare tree.
     */
    private static MeshDefinition chest() { MeshDefinition m = empty(); m.getRoot(); return m; }

    private static MeshDefinition legs() { MeshDefinition m = empty(); m.getRoot(); return m; }

    private static MeshDefinition feet() { MeshDefinition m = empty(); m.getRoot(); return m; }
}
