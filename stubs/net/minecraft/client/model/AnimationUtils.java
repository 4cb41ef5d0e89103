// Stand-in for Minecraft's class AnimationUtils: small pose helpers for arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class AnimationUtils {
    private AnimationUtils() {
    }

    public static void bobModelPart(ModelPart part, float ageInTicks, float scale) {
        part.zRot += scale * (Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        part.xRot += scale * Mth.sin(ageInTicks * 0.067F) * 0.05F;
    }

    public static void bobArms(ModelPart rightArm, ModelPart leftArm, float ageInTicks) {
        bobModelPart(rightArm, ageInTicks, 1.0F);
        bobModelPart(leftArm, ageInTicks, -1.0F);
    }
}
