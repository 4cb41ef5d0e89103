package com.renrito.exfilcraft.config;

/** Door style used for a bunker entrance. */
public enum BunkerEntranceDoor {
    RUSTY,
    IRON
}
