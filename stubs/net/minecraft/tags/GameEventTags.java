// Stand-in for Minecraft's class GameEventTags: the vanilla GameEvent tag keys (membership lives in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gameevent.GameEvent;

public final class GameEventTags {
    public static final TagKey<GameEvent> IGNORE_VIBRATIONS_SNEAKING = create("ignore_vibrations_sneaking");
    public static final TagKey<GameEvent> VIBRATIONS = create("vibrations");
    public static final TagKey<GameEvent> WARDEN_CAN_LISTEN = create("warden_can_listen");

    private GameEventTags() {
    }

    private static TagKey<GameEvent> create(String name) {
        return TagKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace(name));
    }
}
