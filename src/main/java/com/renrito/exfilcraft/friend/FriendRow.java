package com.renrito.exfilcraft.friend;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * One row of the friends tab, encoded as a ';'-separated string.
 * {@code accessLabel} is the label of the build access passed to {@link #of};
 * the access flags themselves are not part of the row.
 */
public record FriendRow(String uuid, String name, boolean online, String accessLabel, boolean canVisit) {

    private static final String SEP = ";";

    public static FriendRow of(UUID friend, String name, boolean online, FriendManager.Access access, boolean canVisit) {
        return new FriendRow(friend.toString(), name, online, FriendManager.buildAccessLabel(access), canVisit);
    }

    public String encode() {
        // Five fields, with booleans as "1" or "0". No field may contain ';', or parse will see
        // more than five parts and return null.
        return uuid + SEP + name + SEP + (online ? "1" : "0") + SEP + accessLabel + SEP + (canVisit ? "1" : "0");
    }

    public static @Nullable FriendRow parse(String arg) {
        // A limit of -1 keeps trailing empty strings, so an empty last field still gives five
        // parts.
        String[] parts = arg.split(SEP, -1);
        if (parts.length != 5) return null;
        // Any value other than "1" reads as false.
        return new FriendRow(parts[0], parts[1], "1".equals(parts[2]), parts[3], "1".equals(parts[4]));
    }

    /** The friend's UUID, or null if {@code uuid} isn't a valid UUID. */
    public @Nullable UUID friendUuid() {
        try {
            return UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
