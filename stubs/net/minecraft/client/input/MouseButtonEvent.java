// Stand-in for Minecraft's record MouseButtonEvent: a mouse click at a screen position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
