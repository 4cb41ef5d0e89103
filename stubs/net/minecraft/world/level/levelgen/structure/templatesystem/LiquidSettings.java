// Stand-in for Minecraft's class LiquidSettings: whether placed template blocks take on water already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING("ignore_waterlogging"),
    APPLY_WATERLOGGING("apply_waterlogging");

    private final String name;

    LiquidSettings(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
