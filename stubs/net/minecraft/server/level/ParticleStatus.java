// Stand-in for Minecraft's enum ParticleStatus: the particle amount option.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
