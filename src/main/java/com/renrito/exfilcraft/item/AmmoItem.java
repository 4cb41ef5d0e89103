/*
 * Turns one AmmoVariant into a fired projectile, whether a bow, a crossbow or a dispenser fires
 * it. Both firing paths choose the entity class from the material (echo or other) and from the
 * form (bolt or arrow). They then apply the variant's base damage and, for phantom flight, turn
 * off gravity. The item also gives tipped variants a potion-based name, a poison default stack and
 * a damage tooltip. That tooltip appears only for forms that hit harder than a vanilla arrow.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.BoltEntity;
import com.renrito.exfilcraft.entity.EchoArrowEntity;
import com.renrito.exfilcraft.entity.EchoBoltEntity;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The ammo item class behind every generated variant. The {@link AmmoVariant} decides which
 * projectile entity is spawned, its base damage and whether it flies without gravity.
 */
public class AmmoItem extends ArrowItem {

    private final AmmoVariant variant;

    public AmmoItem(Properties properties, AmmoVariant variant) {
        super(properties);
        this.variant = variant;
    }

    public AmmoVariant variant() {
        return variant;
    }

    // --- fired from a bow or crossbow ---

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity owner,
                                     @Nullable ItemStack firedFromWeapon) {
        // The projectile carries a single-count copy, so whatever it drops or gives back on pickup
        // is one item and never the whole stack.
        ItemStack one = ammo.copyWithCount(1);
        // ECHO is the only material with its own entity classes. Plain and prismarine both fall to
        // the default branch and spawn the ordinary bolt or vanilla arrow.
        AbstractArrow arrow = switch (variant.material()) {
            case ECHO -> bolt()
                    ? new EchoBoltEntity(level, owner, one, firedFromWeapon)
                    : new EchoArrowEntity(level, owner, one, firedFromWeapon);
            default -> bolt()
                    ? new BoltEntity(level, owner, one, firedFromWeapon)
                    : new Arrow(level, owner, one, firedFromWeapon);
        };
        // The damage is set after construction, so the variant's value replaces whatever default
        // the entity class starts with.
        arrow.setBaseDamage(variant.baseDamage());
        stampFlight(arrow);
        return arrow;
    }

    // --- fired from a dispenser ---

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        ItemStack one = ammo.copyWithCount(1);
        double x = position.x();
        double y = position.y();
        double z = position.z();
        AbstractArrow arrow = switch (variant.material()) {
            case ECHO -> bolt()
                    ? new EchoBoltEntity(level, x, y, z, one)
                    : new EchoArrowEntity(level, x, y, z, one);
            default -> bolt()
                    ? new BoltEntity(level, x, y, z, one)
                    : new Arrow(level, x, y, z, one, null);
        };
        arrow.setBaseDamage(variant.baseDamage());
        // Dispensed rounds are marked ALLOWED for pickup, so players can collect them where they
        // land.
        arrow.pickup = AbstractArrow.Pickup.ALLOWED;
        stampFlight(arrow);
        return arrow;
    }

    /** Phantom rounds fly without gravity. */
    private void stampFlight(AbstractArrow arrow) {
        if (variant.phantom()) arrow.setNoGravity(true);
    }

    private boolean bolt() {
        return variant.form() == AmmoVariant.Form.BOLT;
    }

    // --- display name: show the potion type on tipped variants, like vanilla ---

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        // Only tipped variants take their name from the stack's potion. The key is built from the
        // item's description id with ".effect." added, the same pattern vanilla uses.
        if (variant.tipped()) {
            PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
            if (potion != null) name = potion.getName(this.descriptionId + ".effect.");
            // Reinforced tipped ammo keeps a gold name so it stands apart from plain tipped ammo.
            if (variant.form() == AmmoVariant.Form.REINFORCED) {
                // Wrapping the name in an empty component and styling the wrapper turns the whole
                // name gold.
                name = Component.empty().append(name).withStyle(ChatFormatting.GOLD);
            }
        }
        return name;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // A default tipped stack carries poison, so a freshly made stack already has a potion for
        // the name and the effect.
        if (variant.tipped()) stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.POISON));
        return stack;
    }

    // --- tooltip: only a damage line, and only when above a vanilla arrow ---

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        // With the form damages, ARROW at 2.0 is not above 2.0 and gets no line. REINFORCED at 2.2
        // shows +10% and BOLT at 2.5 shows +25%.
        if (variant.baseDamage() > AmmoDamage.VANILLA_ARROW) adder.accept(AmmoDamage.line(variant.baseDamage()));
    }
}
