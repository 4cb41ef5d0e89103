// Stand-in for Minecraft's record Fireworks: a rocket's flight duration and bursts.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
