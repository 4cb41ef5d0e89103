/*
 * Loops over every variant in AmmoCatalog.GENERATED and finds its registered item by full id. Each
 * item is fired two ways: through createArrow as a shooter would, and through asProjectile with an
 * upward facing as a dispenser would. Each resulting projectile is then checked for its class,
 * base damage, gravity and pickup stack.
 */
package com.renrito.exfilcraft.item;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.BoltEntity;
import com.renrito.exfilcraft.entity.EchoArrowEntity;
import com.renrito.exfilcraft.entity.EchoBoltEntity;
import com.renrito.exfilcraft.example.Host;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Every generated ammo item fires and dispenses its own projectile with the form's damage and flight. */
class AmmoFiringTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    @Test
    void eachGeneratedRoundSpawnsItsEntityWithItsFormsDamageOneItemAndPhantomFlight(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        // Pins the catalog at 29 variants, so adding or dropping one means updating this count.
        assertEquals(29, AmmoCatalog.GENERATED.size());
        for (AmmoVariant variant : AmmoCatalog.GENERATED) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(variant.fullId()));
            AmmoItem ammo = assertInstanceOf(AmmoItem.class, item, variant.fullId());
            // A stack of seven lets the check after the inner loop show that neither path takes
            // items from the source stack. Meanwhile, each pickup stack holds exactly one.
            ItemStack stack = new ItemStack(ammo, 7);
            for (AbstractArrow arrow : new AbstractArrow[] {
                    ammo.createArrow(player.level(), stack, player, null),
                    (AbstractArrow) ammo.asProjectile(player.level(), new Vec3(1, 64, 1), stack, Direction.UP)}) {
                // Echo bolts expect EchoBoltEntity, echo arrows EchoArrowEntity and plain bolts
                // BoltEntity. Plain arrows only need to be some AbstractArrow.
                Class<?> expected = variant.echo()
                        ? (variant.form() == AmmoVariant.Form.BOLT ? EchoBoltEntity.class : EchoArrowEntity.class)
                        : (variant.form() == AmmoVariant.Form.BOLT ? BoltEntity.class : AbstractArrow.class);
                assertTrue(expected.isInstance(arrow), variant.id() + " -> " + arrow.getClass().getSimpleName());
                assertEquals(variant.baseDamage(), arrow.getBaseDamage(), 1e-9, variant.id());
                // Phantom variants fly with gravity off; every other variant flies with it on.
                assertEquals(variant.phantom(), arrow.isNoGravity(), variant.id());
                assertEquals(1, arrow.getPickupItemStackOrigin().getCount());
            }
            assertEquals(7, stack.getCount());
        }
    }
}
