// Stand-in for Minecraft's class WalkNodeEvaluator: the walking node evaluator (no search runs).
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator extends NodeEvaluator {
    public WalkNodeEvaluator() {
    }
}
