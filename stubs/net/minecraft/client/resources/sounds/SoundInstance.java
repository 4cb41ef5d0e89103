// Stand-in for Minecraft's interface SoundInstance: one sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    float getVolume();

    float getPitch();
}
