// Stand-in for NeoForge's class VanillaGameEvent: a vanilla game event (vibration etc.) is about to be sent (cancellable).
package net.neoforged.neoforge.event;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class VanillaGameEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final Holder<GameEvent> vanillaEvent;
    private final Vec3 position;
    @Nullable
    private final Entity cause;

    public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Vec3 position, @Nullable Entity cause) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.position = position;
        this.cause = cause;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<GameEvent> getVanillaEvent() {
        return vanillaEvent;
    }

    public Vec3 getEventPosition() {
        return position;
    }

    @Nullable
    public Entity getCause() {
        return cause;
    }
}
