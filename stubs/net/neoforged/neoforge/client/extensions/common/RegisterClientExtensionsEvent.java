// Stand-in for NeoForge's class RegisterClientExtensionsEvent: mod-bus event attaching client extensions to mob effects.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Repeated or empty registrations pass silently here, whereas NeoForge throws for both.
 */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    @SafeVarargs
    public final void registerMobEffect(IClientMobEffectExtensions extensions, Holder<MobEffect>... effects) {
        for (Holder<MobEffect> effect : effects) {
            IClientMobEffectExtensions.REGISTERED.put(effect.value(), extensions);
        }
    }
}
