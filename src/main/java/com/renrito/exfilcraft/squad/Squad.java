package com.renrito.exfilcraft.squad;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One squad: its leader and the members, the leader among them. {@link SquadManager} keys squads
 * by the leader and edits {@link #members()} in place.
 */
public final class Squad {

    private final UUID leader;
    // Insertion order is join order; SquadManager.colorOf gives colours by it.
    private final Set<UUID> members = new LinkedHashSet<>();

    /** A new squad whose only member so far is its leader. */
    public Squad(UUID leader) {
        this.leader = leader;
        // The leader counts toward the size cap and is unmapped with the rest on disband.
        this.members.add(leader);
    }

    public UUID leader() {
        return leader;
    }

    /** The live member set, leader first. */
    public Set<UUID> members() {
        return members;
    }
}
