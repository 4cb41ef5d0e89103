// Stand-in for Minecraft's class SwimNodeEvaluator: the swimming node evaluator (no search runs).
package net.minecraft.world.level.pathfinder;

public class SwimNodeEvaluator extends NodeEvaluator {
    public SwimNodeEvaluator(boolean allowBreaching) {
    }
}
