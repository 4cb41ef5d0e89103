/*
 * Checks enlisting plot residents into a squad through `ResidentSquad`: the per-player cap from
 * `residentCap()`, freeing a slot by unenlisting, and the count summed across a squad's online
 * members.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Enlisting plot residents into a squad: the per-player cap, freeing a slot, and the squad-wide count. */
class ResidentSquadTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    private PlotVillagerEntity resident(ServerPlayer owner) {
        // The resident is built in the owner's level but never added to the world, which is enough
        // for enlisting.
        return new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), owner.level());
    }

    @Test
    void enlistingStopsAtTheCapAndUnenlistingFreesASlot() {
        ServerPlayer p = host.login("enlistOwner", false);
        int cap = ResidentSquad.residentCap();
        PlotVillagerEntity first = resident(p);
        assertTrue(ResidentSquad.enlist(p, first));
        assertTrue(first.isEnlisted());
        assertEquals(p.getUUID(), first.squadOwner());
        // Enlisting someone who is already enlisted returns true and does not use a second slot.
        assertTrue(ResidentSquad.enlist(p, first), "already enlisted counts as done");
        // The loop starts at 1 because `first` already holds one slot, so after it exactly `cap`
        // residents are enlisted.
        for (int i = 1; i < cap; i++) assertTrue(ResidentSquad.enlist(p, resident(p)));
        assertEquals(cap, ResidentSquad.residentsEnlisted(server, p));
        PlotVillagerEntity extra = resident(p);
        assertFalse(ResidentSquad.enlist(p, extra));
        assertFalse(extra.isEnlisted());
        // Unenlisting `first` frees the slot that lets `extra` in.
        ResidentSquad.unenlist(server, p.getUUID(), first);
        assertFalse(first.isEnlisted());
        assertTrue(ResidentSquad.enlist(p, extra));
    }

    @Test
    void squadCountAddsOnlineMembersResidents() {
        ServerPlayer a = host.login("enlistSquadA", false), b = host.login("enlistSquadB", false);
        ResidentSquad.enlist(a, resident(a));
        ResidentSquad.enlist(b, resident(b));
        ResidentSquad.enlist(b, resident(b));
        assertEquals(1, ResidentSquad.totalInSquad(server, a), "solo: own residents only");
        SquadManager.addToSquad(a.getUUID(), b.getUUID(), 4);
        // Once b joins, a's count is 1 of a's own plus 2 of b's, giving 3.
        assertEquals(3, ResidentSquad.totalInSquad(server, a));
        // After b logs out, b's two residents drop out of the total.
        host.logout(b);
        assertEquals(1, ResidentSquad.totalInSquad(server, a), "offline members are not counted");
    }
}
