package com.renrito.exfilcraft.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mod's language file: a message a command sends reaches the player as English, not as its key. */
class LangKeysTest {
    private final Host host = Host.shared();

    @Test
    void afkMessageReplyReadsAsTextWithTheMessageInPlace() {
        ServerPlayer p = host.login("langAfkMsg", false);
        assertEquals(1, host.run(p, "exfilcraft afk message brb in five"));
        List<Component> sent = p.getSystemMessages();
        String reply = sent.get(sent.size() - 1).getString();
        assertEquals("AFK message set to: brb in five", reply);
    }
}
