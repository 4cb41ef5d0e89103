package com.renrito.exfilcraft.squad;

import java.util.UUID;

/** A pending squad request: {@code requester} invited {@code target}, proposing
 *  {@code leader} as the squad leader and {@code member} as the joining member.
 *  Expires at {@link #expiryTick}. */
public record SquadRequest(UUID requester, UUID target, UUID leader, UUID member, long expiryTick) {}
