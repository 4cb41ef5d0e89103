/*
 * Two item checks against the shared server. The staff test starts a use, then calls releaseUsing
 * directly with a chosen ticks-left value to set the charge time. It then reads the targets'
 * health, the cooldown and the staff's wear. The frame test fires useOn at one wall block with
 * different faces, places and levels, and reads the action-bar text left after each refusal.
 */
package com.renrito.exfilcraft.item;

import static com.renrito.exfilcraft.RegistryAreaWorld.lastActionBar;
import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The echo staff's charged beam and the atlas frame's placement checks. */
class EchoStaffAndAtlasFrameTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Creates a golem, puts it at the given point with zero yaw and pitch, and adds it to the
     * level so the beam can find it.
     */
    static IronGolem golemAt(ServerLevel level, double x, double y, double z) {
        IronGolem golem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
        golem.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(golem);
        return golem;
    }

    @Test
    void aFullyChargedStaffBeamHitsOnlyTheNearestCreatureThenCoolsDownAndWears(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        // Both golems sit straight ahead along +z, which yaw 0 faces: one five blocks out and one
        // nine blocks out, directly behind it.
        player.teleportTo(level, 6000.5, 64, 6000.5, Set.of(), 0f, 0f, true);
        IronGolem near = golemAt(level, 6000.5, 64, 6005.5);
        IronGolem behind = golemAt(level, 6000.5, 64, 6009.5);
        float full = near.getHealth();
        ItemStack staff = new ItemStack(ModItems.ECHO_STAFF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        assertEquals(InteractionResult.CONSUME, staff.getItem().use(level, player, InteractionHand.MAIN_HAND));
        // releaseUsing takes the ticks left, so duration - 3 means only three ticks of charge.
        // Nothing fires, the golem keeps full health and no cooldown starts.
        int duration = staff.getUseDuration(player);
        assertFalse(staff.getItem().releaseUsing(staff, level, player, duration - 3), "too brief a charge fires nothing");
        assertEquals(full, near.getHealth(), 1e-4);
        assertFalse(player.getCooldowns().isOnCooldown(staff));

        // duration - FULL_CHARGE_TICKS is exactly a full charge. The beam takes 14 health from the
        // near golem only, starts the cooldown and costs one point of durability.
        assertTrue(staff.getItem().releaseUsing(staff, level, player, duration - EchoStaffItem.FULL_CHARGE_TICKS));
        assertEquals(full - 14f, near.getHealth(), 1e-4);
        assertEquals(full, behind.getHealth(), 1e-4, "the beam does not pierce");
        assertTrue(player.getCooldowns().isOnCooldown(staff));
        assertEquals(1, staff.getDamageValue());
    }

    @Test
    void theAtlasFrameHangsOnlyOnAWallInsideTheHomePlot(TestInfo info) {
        ServerPlayer player = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel home = player.level();
        assertTrue(ModDimensions.isHomeLevel(home.dimension()));
        ItemStack frame = new ItemStack(ModItems.ATLAS_FRAME.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, frame);
        // The target is one block up, one east and three south of where the player stands at home.
        BlockPos wall = player.blockPosition().offset(1, 1, 3);
        Vec3 at = Vec3.atCenterOf(wall);

        // Clicking the top face is refused with the wall_only message; a side face such as NORTH
        // is needed to hang the frame.
        assertEquals(InteractionResult.FAIL, frame.getItem().useOn(new UseOnContext(home, player, InteractionHand.MAIN_HAND,
                frame, new BlockHitResult(at, Direction.UP, wall, false))));
        assertEquals(Component.translatable("message.exfilcraft.atlas_frame.wall_only").getString(), lastActionBar(player));

        // The display entity appears in the block in front of the clicked face, wall.north(), and
        // one of the two frames is spent.
        assertEquals(InteractionResult.CONSUME, frame.getItem().useOn(new UseOnContext(home, player, InteractionHand.MAIN_HAND,
                frame, new BlockHitResult(at, Direction.NORTH, wall, false))));
        assertEquals(1, frame.getCount());
        assertTrue(StreamSupport.stream(home.getAllEntities().spliterator(), false)
                .anyMatch(e -> e instanceof AtlasDisplayEntity && e.blockPosition().equals(wall.north())));

        // Five thousand blocks east lies outside the player's home plot, so the same wall click
        // fails with plot_only.
        BlockPos far = player.blockPosition().offset(5000, 1, 0);
        assertEquals(InteractionResult.FAIL, frame.getItem().useOn(new UseOnContext(home, player, InteractionHand.MAIN_HAND,
                frame, new BlockHitResult(Vec3.atCenterOf(far), Direction.NORTH, far, false))));
        assertEquals(Component.translatable("message.exfilcraft.atlas_frame.plot_only").getString(), lastActionBar(player));

        // After the move to the overworld the click fails with home_only. The frame count is still
        // one, left from the earlier placement.
        ServerPlayer away = onOverworld(player);
        assertEquals(InteractionResult.FAIL, frame.getItem().useOn(new UseOnContext(away.level(), away, InteractionHand.MAIN_HAND,
                frame, new BlockHitResult(at, Direction.NORTH, wall, false))));
        assertEquals(Component.translatable("message.exfilcraft.atlas_frame.home_only").getString(), lastActionBar(player));
        assertEquals(1, frame.getCount(), "refused placements spend nothing");
    }
}
