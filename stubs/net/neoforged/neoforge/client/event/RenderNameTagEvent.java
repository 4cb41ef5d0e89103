// Stand-in for NeoForge's class RenderNameTagEvent: decides whether and with what text an entity's name tag shows.
package net.neoforged.neoforge.client.event;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final EntityRenderState renderState;
    @Nullable
    private Component content;

    protected RenderNameTagEvent(Entity entity, EntityRenderState renderState, @Nullable Component content) {
        this.entity = entity;
        this.renderState = renderState;
        this.content = content;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityRenderState getEntityRenderState() {
        return renderState;
    }

    @Nullable
    public Component getContent() {
        return content;
    }

    public void setContent(@Nullable Component content) {
        this.content = content;
    }

    public static class CanRender extends RenderNameTagEvent {
        private TriState canRender = TriState.DEFAULT;

        public CanRender(Entity entity, EntityRenderState renderState, @Nullable Component content) {
            super(entity, renderState, content);
        }

        public TriState canRender() {
            return canRender;
        }

        public void setCanRender(TriState canRender) {
            this.canRender = canRender;
        }
    }
}
