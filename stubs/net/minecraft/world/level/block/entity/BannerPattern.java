// Stand-in for Minecraft's record BannerPattern: a banner pattern's texture id and translation key.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public record BannerPattern(Identifier assetId, String translationKey) {
}
