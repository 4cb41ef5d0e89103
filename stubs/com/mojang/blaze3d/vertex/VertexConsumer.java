// Skeleton of the stand-in for Minecraft's class VertexConsumer, to be filled from the mod's calls.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
