package com.renrito.exfilcraft.entity;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Projectiles through their hit paths: soul fireball, venom and web globs, echo arrows and bolts. */
class ProjectileHitsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static ServerPlayer login(TestInfo info) {
        return onOverworld(host.login(info.getTestMethod().get().getName(), false));
    }

    static Animal cowAt(ServerLevel level, double x, double y, double z) {
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(cow);
        return cow;
    }

    @Test
    void aSoulFireballHitsHardAndLeavesASoulBurn(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        Animal cow = cowAt(level, 3000.5, 64, 3000.5);
        float before = cow.getHealth();
        SoulFireballEntity ball = new SoulFireballEntity(level, player, new Vec3(3, 0, 4));
        ball.onHitEntity(new EntityHitResult(cow));
        assertEquals(before - 10f, cow.getHealth(), 1e-4);
        assertTrue(SoulBurn.isSoulBurning(cow));
        assertTrue(cow.getRemainingFireTicks() > 0);

        BlockPos wall = new BlockPos(3005, 64, 3000);
        level.setBlock(wall.west(), Blocks.FIRE.defaultBlockState(), 3);
        ball.onHitBlock(new BlockHitResult(Vec3.atCenterOf(wall), Direction.WEST, wall, false));
        assertTrue(level.getBlockState(wall.west()).is(ModBlocks.SOUL_BLAZE_FIRE.get()), "its fire burns as soul fire");
        for (int i = 0; i < 160; i++) level.tick();
        assertTrue(level.getBlockState(wall.west()).isAir(), "and goes out by itself");
        ball.onHitBlock(new BlockHitResult(Vec3.atCenterOf(wall), Direction.UP, wall, false));
        assertTrue(level.getBlockState(wall.above()).isAir());
    }

    @Test
    void aSpectralBoltThatWoundsMakesItsTargetGlow(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        Animal cow = cowAt(level, 3400.5, 64, 3400.5);
        SpectralBoltEntity bolt = new SpectralBoltEntity(level, player, new ItemStack(ModItems.SPECTRAL_BOLT.get(), 3), null);
        assertEquals(BoltEntity.BASE_DAMAGE, bolt.getBaseDamage());
        bolt.doPostHurtEffects(cow);
        assertTrue(cow.hasEffect(MobEffects.GLOWING));
    }

    @Test
    void aVenomGlobPoisonsAndPoolsAndAWebGlobEnsnares(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        Animal cow = cowAt(level, 3100.5, 64, 3100.5);
        float before = cow.getHealth();
        VenomGlobEntity venom = new VenomGlobEntity(level, player, false);
        assertFalse(venom.isWeb());
        venom.onHitEntity(new EntityHitResult(cow));
        assertEquals(before - 5f, cow.getHealth(), 1e-4);
        assertTrue(cow.hasEffect(MobEffects.POISON));
        venom.onHit(new EntityHitResult(cow));
        assertTrue(venom.isRemoved());
        assertTrue(StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .anyMatch(e -> e instanceof AreaEffectCloud));

        Animal other = cowAt(level, 3110.5, 64, 3110.5);
        float whole = other.getHealth();
        VenomGlobEntity web = new VenomGlobEntity(level, player, true);
        assertTrue(web.isWeb());
        web.onHitEntity(new EntityHitResult(other));
        assertEquals(whole, other.getHealth(), 1e-4, "a web glob does no damage");
        BlockPos feet = other.blockPosition();
        assertTrue(level.getBlockState(feet).is(Blocks.COBWEB));
        assertTrue(level.getBlockState(feet.offset(1, 1, -1)).is(Blocks.COBWEB));
    }

    @Test
    void anEchoArrowFromAnEchoLauncherMakesMobsInItsWideBurstGlowOnce(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        Animal near = cowAt(level, 3203.5, 64, 3200.5);
        ItemStack launcher = new ItemStack(ModItems.ECHO_CROSSBOW.get());
        EchoArrowEntity arrow = new EchoArrowEntity(level, player, new ItemStack(ModItems.ECHO_ARROW.get(), 5), launcher);
        assertEquals(1, arrow.getPickupItemStackOrigin().getCount());
        assertTrue(arrow.getWeaponItem() != null && arrow.getWeaponItem().is(ModItems.ECHO_CROSSBOW.get()),
                "the launcher is its firing weapon, whose enchantments then apply");
        BlockPos hit = new BlockPos(3200, 63, 3200);
        arrow.onHitBlock(new BlockHitResult(new Vec3(3200.5, 64, 3200.5), Direction.UP, hit, false));
        assertTrue(near.hasEffect(MobEffects.GLOWING));

        Animal plainFar = cowAt(level, 3303.5, 64, 3300.5);
        EchoArrowEntity plain = new EchoArrowEntity(level, player, new ItemStack(ModItems.ECHO_ARROW.get()), null);
        plain.onHitBlock(new BlockHitResult(new Vec3(3300.5, 64, 3300.5), Direction.UP, hit, false));
        assertFalse(plainFar.hasEffect(MobEffects.GLOWING), "a plain shot bursts at radius 1");
        Animal late = cowAt(level, 3300.5, 64, 3300.5);
        plain.onHitBlock(new BlockHitResult(new Vec3(3300.5, 64, 3300.5), Direction.UP, hit, false));
        assertFalse(late.hasEffect(MobEffects.GLOWING), "the burst fires once");
    }

    @Test
    void aBoltCarriesItsBaseDamageAndOneItemAndIntangibleAmmoIsCreativeOnly(TestInfo info) {
        ServerPlayer player = login(info);
        ServerLevel level = player.level();
        BoltEntity bolt = new BoltEntity(level, player, new ItemStack(ModItems.BOLT.get(), 8), null);
        assertEquals(BoltEntity.BASE_DAMAGE, bolt.getBaseDamage());
        assertEquals(1, bolt.getPickupItemStackOrigin().getCount());
        ItemStack intangible = new ItemStack(ModItems.BOLT.get());
        intangible.set(net.minecraft.core.component.DataComponents.INTANGIBLE_PROJECTILE, net.minecraft.util.Unit.INSTANCE);
        assertEquals(AbstractArrow.Pickup.CREATIVE_ONLY, new BoltEntity(level, player, intangible, null).pickup);
    }
}
