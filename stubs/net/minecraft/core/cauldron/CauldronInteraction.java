// Stand-in for Minecraft's interface CauldronInteraction: what using an item on a cauldron does, per cauldron kind.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface CauldronInteraction {
    InteractionMap EMPTY = newInteractionMap("empty");
    InteractionMap WATER = newInteractionMap("water");
    InteractionMap LAVA = newInteractionMap("lava");
    InteractionMap POWDER_SNOW = newInteractionMap("powder_snow");

    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    static InteractionMap newInteractionMap(String name) {
        // A plain HashMap gives null for an item with no entry, whereas Minecraft's map returns a
        // default interaction that passes.
        return new InteractionMap(name, new HashMap<>());
    }

    record InteractionMap(String name, Map<Item, CauldronInteraction> map) {
    }
}
