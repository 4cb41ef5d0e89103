// Stand-in for Minecraft's interface Control: a mob control.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
