// Stand-in for Minecraft's class MouseHandler: turns mouse motion into player look (nothing is turned here).
package net.minecraft.client;

public class MouseHandler {
    public void turnPlayer(double partialTime) {
    }
}
