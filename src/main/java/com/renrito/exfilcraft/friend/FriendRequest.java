package com.renrito.exfilcraft.friend;

import java.util.UUID;

/** A pending invite from {@code requester} to {@code target}, expiring at {@code expiryTick}. */
public record FriendRequest(UUID requester, UUID target, long expiryTick) {}
