package com.renrito.exfilcraft.friend;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.example.Host;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** An accepted friend request grants friends_in_low_places to both sides; a declined one to neither. */
class FriendAcceptAdvancementTest {
    private final Host host = Host.shared();

    private boolean has(ServerPlayer p) {
        AdvancementHolder h = host.server().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("exfilcraft", Achievements.FRIENDS_IN_LOW_PLACES));
        return p.getAdvancements().getOrStartProgress(h).isDone();
    }

    @Test
    void acceptingGrantsBothSidesTheAdvancement() {
        ServerPlayer a = host.login("frAdvA", false), b = host.login("frAdvB", false), c = host.login("frAdvC", false);
        host.run(c, "exfilcraft friend add frAdvA");
        host.run(a, "exfilcraft friend decline frAdvC");
        assertFalse(has(a) || has(c));
        host.run(a, "exfilcraft friend add frAdvB");
        assertEquals(1, host.run(b, "exfilcraft friend accept frAdvA"));
        assertTrue(has(a) && has(b));
        assertFalse(has(c));
    }
}
