// Stand-in for Minecraft's enum PushReaction: how a block reacts to a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
