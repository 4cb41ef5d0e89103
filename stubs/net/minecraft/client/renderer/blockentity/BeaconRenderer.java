// Stand-in for Minecraft's class BeaconRenderer: holds the beacon beam texture.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.resources.Identifier;

public final class BeaconRenderer {
    public static final Identifier BEAM_LOCATION = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }
}
