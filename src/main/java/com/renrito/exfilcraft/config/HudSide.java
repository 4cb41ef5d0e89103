package com.renrito.exfilcraft.config;

/** Which edge of the player's screen a HUD panel docks to. */
public enum HudSide { LEFT, RIGHT }
