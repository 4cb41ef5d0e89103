/*
 * Checks what happens to members standing on the leader's plot when one is kicked or the squad is
 * disbanded. A helper builds each squad through real commands and first confirms the member is in
 * the leader's plot dimension. Each test then compares dimensions against home level keys.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Kick and disband send the members standing on the leader's plot back to their own. */
class SquadKickDisbandTest {
    private final Host host = Host.shared();

    private ServerPlayer member(ServerPlayer lead, String name) {
        ServerPlayer p = host.login(name, false);
        FriendManager.addFriendship(lead.getUUID(), p.getUUID());
        assertEquals(1, host.run(lead, "exfilcraft squad add " + name));
        assertEquals(1, host.run(p, "exfilcraft squad accept " + lead.getGameProfile().name()));
        // As a squad member, the home command lands the player on the leader's plot rather than
        // their own, as the next line asserts; both tests start from that position.
        host.run(p, "exfilcraft home");
        assertEquals(ModDimensions.homeLevelKey(lead.getUUID()), p.level().dimension());
        return p;
    }

    @Test
    void aKickedMemberIsSentToOwnPlot() {
        ServerPlayer lead = host.login("sqKickLead", false);
        ServerPlayer a = member(lead, "sqKickA"), b = member(lead, "sqKickB");
        assertEquals(1, host.run(lead, "exfilcraft squad kick sqKickA"));
        assertEquals(ModDimensions.homeLevelKey(a.getUUID()), a.level().dimension());
        assertEquals(ModDimensions.homeLevelKey(lead.getUUID()), b.level().dimension(), "the others stay");
        // Disbanded here because the host is shared, so the squad would otherwise still exist for
        // later tests.
        SquadManager.disband(lead.getUUID());
    }

    @Test
    void disbandingSendsEveryOnlineMemberToOwnPlot() {
        ServerPlayer lead = host.login("sqDisbLead", false);
        ServerPlayer a = member(lead, "sqDisbA"), b = member(lead, "sqDisbB");
        assertEquals(1, host.run(lead, "exfilcraft squad disband"));
        assertNull(SquadManager.squadOf(lead.getUUID()));
        assertEquals(ModDimensions.homeLevelKey(a.getUUID()), a.level().dimension());
        assertEquals(ModDimensions.homeLevelKey(b.getUUID()), b.level().dimension());
    }
}
