package com.renrito.exfilcraft.config;

/** Where on the player's screen a HUD panel docks vertically. */
public enum HudPlacement {
    TOP,
    MIDDLE,
    BOTTOM
}
