// Stand-in for Minecraft's interface PermissionSet: what a command source or player may do.
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet NO_PERMISSIONS = level(PermissionLevel.ALL);
    PermissionSet ALL_PERMISSIONS = level(PermissionLevel.OWNERS);

    boolean hasPermission(Permission permission);

    default PermissionLevel level() {
        return PermissionLevel.ALL;
    }

    static PermissionSet level(PermissionLevel level) {
        return new LevelBasedPermissionSet(level);
    }

    static PermissionSet level(int level) {
        return level(PermissionLevel.byId(level));
    }

    record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
        @Override
        public boolean hasPermission(Permission permission) {
            return permission instanceof Permission.HasCommandLevel h && level.isEqualOrHigherThan(h.level());
        }
    }
}
