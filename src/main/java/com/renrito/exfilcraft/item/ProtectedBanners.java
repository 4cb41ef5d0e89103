package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.events.PillagerBannerHandler;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Whether a banner is protected: it carries a pattern from this mod's namespace, or it is the
 * vanilla Ominous Banner.
 */
public final class ProtectedBanners {

    private ProtectedBanners() {}

    /** Whether {@code stack} is a protected banner. */
    public static boolean isProtected(ItemStack stack, RegistryAccess registries) {
        if (stack == null || stack.isEmpty()) return false;
        BannerPatternLayers patterns = stack.get(DataComponents.BANNER_PATTERNS);
        // A banner with no pattern layers is never protected, since neither check below could
        // match.
        if (patterns == null || patterns.layers().isEmpty()) return false;
        // Either test is enough. A banner with a layer from this mod is protected without the
        // ominous check.
        if (isOurs(patterns)) return true;
        return PillagerBannerHandler.isOminousBanner(patterns, registries);
    }

    /** Whether any layer uses a pattern from this mod's namespace. */
    private static boolean isOurs(BannerPatternLayers patterns) {
        for (BannerPatternLayers.Layer layer : patterns.layers()) {
            // Patterns without a registry key have no namespace and are skipped.
            Identifier id = layer.pattern().unwrapKey().map(ResourceKey::identifier).orElse(null);
            if (id != null && "exfilcraft".equals(id.getNamespace())) return true;
        }
        return false;
    }
}
