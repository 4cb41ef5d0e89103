// Stand-in for Minecraft's class LocalPlayer: the player this client controls, with its input and connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import org.jspecify.annotations.Nullable;

public class LocalPlayer extends AbstractClientPlayer {
    public final @Nullable ClientPacketListener connection;
    public ClientInput input = new ClientInput();
    public float portalEffectIntensity;

    public LocalPlayer(ClientLevel level, GameProfile profile, @Nullable ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    // The client's tick of its player. Outside a portal the warp fades by 0.05 a tick, as the game's does; the
    // stand-in has no portal of the game's own for the player to be inside, so it always fades.
    @Override
    public void tick() {
        super.tick();
        portalEffectIntensity = Math.max(0F, portalEffectIntensity - 0.05F);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
