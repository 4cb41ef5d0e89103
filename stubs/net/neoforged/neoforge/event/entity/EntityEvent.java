// Stand-in for NeoForge's class EntityEvent: the base of events about one entity.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public static class EnteringSection extends EntityEvent {
        private final SectionPos oldPos;
        private final SectionPos newPos;

        public EnteringSection(Entity entity, SectionPos oldPos, SectionPos newPos) {
            super(entity);
            this.oldPos = oldPos;
            this.newPos = newPos;
        }

        public SectionPos getOldPos() {
            return oldPos;
        }

        public SectionPos getNewPos() {
            return newPos;
        }

        // True when the entity moved into another chunk column.
        public boolean didChunkChange() {
            return oldPos.x() != newPos.x() || oldPos.z() != newPos.z();
        }
    }
}
