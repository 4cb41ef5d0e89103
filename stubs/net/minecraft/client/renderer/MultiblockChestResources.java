// Stand-in for Minecraft's record MultiblockChestResources: one value per chest shape (single, left, right).
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.properties.ChestType;

public record MultiblockChestResources<T>(T single, T left, T right) {
    public T select(ChestType type) {
        return switch (type) {
            case SINGLE -> single;
            case LEFT -> left;
            case RIGHT -> right;
        };
    }
}
