// Stand-in for Minecraft's class VillagerRenderState: a villager for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.npc.villager.VillagerData;
import org.jspecify.annotations.Nullable;

public class VillagerRenderState extends HoldingEntityRenderState {
    public boolean isUnhappy;
    public @Nullable VillagerData villagerData;
}
