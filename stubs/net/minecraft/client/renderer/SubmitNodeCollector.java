// Stand-in for Minecraft's interface SubmitNodeCollector: the submit queue of a frame, split into draw orders.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);
}
