// Stand-in for Minecraft's class SoundManager: keeps the sounds played, in order (nothing is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
    }

    public List<SoundInstance> played() {
        return played;
    }
}
