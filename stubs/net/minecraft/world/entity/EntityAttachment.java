// Stand-in for Minecraft's enum EntityAttachment: named attachment points on an entity model.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG,
    WARDEN_CHEST;
}
