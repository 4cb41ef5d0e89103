package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Gate predicates shared by the HUD overlays. Each overlay decides its own position
 * from its config enums.
 */
public final class RaidHudLayout {

    private RaidHudLayout() {}

    /** True when the boss bars should be hidden: in the raid, home and lobby levels. */
    public static boolean hideBossBars() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the boss bars are left visible.
        if (mc.player == null) return false;
        ResourceKey<Level> dim = mc.player.level().dimension();
        return ModDimensions.isRaidLevel(dim) || ModDimensions.isHomeLevel(dim) || ModDimensions.isLobbyLevel(dim);
    }

    /** True while the player-list (tab) is open; overlays hide rather than paint
     * translucent UI under the expanded player rows. */
    public static boolean playerListShowing() {
        Minecraft mc = Minecraft.getInstance();
        // options can be null early in client startup. Tracking the held key means overlays hide
        // only while tab is held down.
        return mc.options != null && mc.options.keyPlayerList.isDown();
    }
}
