// Stand-in for Minecraft's record Instrument: a goat horn sound.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record Instrument(Holder<SoundEvent> soundEvent, float useDuration, float range, Component description) {
}
