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

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
