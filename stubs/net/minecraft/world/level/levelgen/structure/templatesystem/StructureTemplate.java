// Skeleton of the stand-in for Minecraft's class StructureTemplate, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
    public static class JigsawBlockInfo {
    }
    public static class Palette {
    }
    public static class StructureBlockInfo {
    }
}
