// Stand-in for Minecraft's class FlyNodeEvaluator: the flying node evaluator (no search runs).
package net.minecraft.world.level.pathfinder;

public class FlyNodeEvaluator extends WalkNodeEvaluator {
    public FlyNodeEvaluator() {
    }
}
