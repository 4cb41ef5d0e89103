// Stand-in for Minecraft's record Criterion: one named condition of an advancement (its trigger id only).
package net.minecraft.advancements;

public record Criterion<T>(String trigger) {
}
