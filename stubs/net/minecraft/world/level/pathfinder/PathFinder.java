// Stand-in for Minecraft's class PathFinder: the path search (none runs in the stand-in).
package net.minecraft.world.level.pathfinder;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    public void setMaxVisitedNodes(int max) {
    }
}
