// Stand-in for Minecraft's class BossHealthOverlay: the boss bars at the top of the screen, as the server sends them.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public void update(ClientboundBossEventPacket packet) {
        if (packet.isRemove()) {
            events.remove(packet.getId());
            return;
        }
        LerpingBossEvent event = events.get(packet.getId());
        if (event == null) {
            events.put(packet.getId(), new LerpingBossEvent(packet.getId(), packet.getName(), packet.getProgress(),
                    packet.getColor(), packet.getOverlay()));
            return;
        }
        event.setName(packet.getName());
        event.setProgress(packet.getProgress());
    }

    public void reset() {
        events.clear();
    }

    // The bars shown, top to bottom.
    public Collection<LerpingBossEvent> events() {
        return Collections.unmodifiableCollection(events.values());
    }
}
