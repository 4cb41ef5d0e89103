// Stand-in for Minecraft's interface ActiveTextCollector: where a widget's label text goes (nothing is drawn).
package net.minecraft.client.gui;

public interface ActiveTextCollector {
}
