// Stand-in for NeoForge's class RegisterSpecialModelRendererEvent: mod-bus event adding special item model renderer codecs by id.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> codecs = new LinkedHashMap<>();

    public RegisterSpecialModelRendererEvent() {
    }

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        codecs.put(id, codec);
    }

    public Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> getCodecs() {
        return codecs;
    }
}
