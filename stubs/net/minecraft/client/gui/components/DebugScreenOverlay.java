// Stand-in for Minecraft's class DebugScreenOverlay: the F3 debug overlay and whether it is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
