// Skeleton of the stand-in for Minecraft's class RenderPipeline, to be filled from the mod's calls.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
