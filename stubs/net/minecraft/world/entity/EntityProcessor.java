// Stand-in for Minecraft's interface EntityProcessor: a step applied to each entity loaded from data.
package net.minecraft.world.entity;

@FunctionalInterface
public interface EntityProcessor {
    EntityProcessor NOP = entity -> entity;

    Entity process(Entity entity);
}
