// Stand-in for Minecraft's interface Permission: something a permission set may grant.
package net.minecraft.server.permissions;

public interface Permission {
    // Granted to holders of at least this operator level.
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
