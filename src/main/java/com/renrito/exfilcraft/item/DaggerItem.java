package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.ThrownDaggerEntity;
import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A dagger: a bundle of {@link #BLADES} throwing blades that is also a quick melee weapon. Each
 * throw spends one blade (counted in {@code BLADES_SPENT}); a caught blade goes back into a
 * partly spent bundle of the same kind. A bundle with every blade spent is depleted: it still
 * stabs but cannot throw until it is refilled (Repairsmith) or merged with another bundle
 * (anvil, enchanting bench). Hits from behind do double damage (BackstabHandler).
 */
public class DaggerItem extends Item implements ThrownWeapon {

    /** Blades in a full bundle. */
    public static final int BLADES = 16;

    /** A dagger is fast in the hand: 4.0 - 1.8 gives 2.2 swings a second. */
    private static final float ATTACK_SPEED = -1.8F;

    /** Flight speed of a thrown blade before Propel. */
    private static final float THROW_SPEED = 2.0F;

    /** Ticks between two throws. */
    private static final int THROW_COOLDOWN = 10;

    public DaggerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Dagger properties of a tier: sword-like melee on {@code material} with
     * {@code attackDamage} on top of the material's bonus, and {@code durability} uses.
     * Durability also keeps the bundle to a stack of one.
     */
    public static Item.Properties materialProperties(Item.Properties p, ToolMaterial material,
                                                     double attackDamage, int durability) {
        return p.sword(material, (float) attackDamage, ATTACK_SPEED).durability(durability);
    }

    /** The throw is quick; it does not wind up. */
    @Override
    public boolean windsUp() {
        return false;
    }

    // ── Blades ───────────────────────────────────────────────────────────────

    /** Blades thrown and not yet returned, 0 to {@link #BLADES}. */
    public static int bladesSpent(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof DaggerItem)) return 0;
        // The component accepts any int; out-of-range values are read as the nearest bound.
        return Math.clamp(stack.getOrDefault(ModDataComponents.BLADES_SPENT.get(), 0), 0, BLADES);
    }

    /** Blades still in the bundle. */
    public static int bladesLeft(ItemStack stack) {
        return BLADES - bladesSpent(stack);
    }

    /** True when every blade is spent, so the bundle cannot throw. */
    public static boolean isDepleted(ItemStack stack) {
        return bladesLeft(stack) <= 0;
    }

    /** Puts every blade back, as the Repairsmith does. */
    public static void refill(ItemStack stack) {
        stack.remove(ModDataComponents.BLADES_SPENT.get());
    }

    /**
     * {@code left} holding {@code total} blades (0 to {@link #BLADES}), as one item: the merge of
     * two bundles. Empty when that gains {@code left} nothing.
     */
    public static ItemStack combine(ItemStack left, ItemStack right, int total) {
        if (left.isEmpty() || right.isEmpty()) return ItemStack.EMPTY;
        int blades = Math.clamp(total, 0, BLADES);
        if (blades <= bladesLeft(left)) return ItemStack.EMPTY;
        ItemStack merged = left.copyWithCount(1);
        setSpent(merged, BLADES - blades);
        return merged;
    }

    /**
     * Takes the blades a caught dagger carries back into {@code bundle}. False, and nothing
     * changed, when the bundle has fewer spent blades than that.
     */
    public static boolean returnBlade(ItemStack bundle, ItemStack caught) {
        int back = Math.max(1, bladesLeft(caught));
        int spent = bladesSpent(bundle);
        if (spent < back) return false;
        setSpent(bundle, spent - back);
        return true;
    }

    /** A thrown blade's damage: the dagger's melee damage. */
    public static float throwDamage(ItemStack blade) {
        ItemAttributeModifiers mods = blade.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // 1.0 is a player's own base attack damage, the base a held weapon's modifiers add to.
        return (float) mods.compute(Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
    }

    private static void setSpent(ItemStack stack, int spent) {
        if (spent <= 0) stack.remove(ModDataComponents.BLADES_SPENT.get());
        else stack.set(ModDataComponents.BLADES_SPENT.get(), spent);
    }

    // ── Throwing ─────────────────────────────────────────────────────────────

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // With a shield in the other hand the click blocks instead, unless the player sneaks.
        if (ThrowInput.shieldTakesTheClick(player, hand)) return InteractionResult.PASS;
        ItemStack bundle = player.getItemInHand(hand);
        if (isDepleted(bundle)) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            // The thrown blade is the bundle with one blade in it, so if it is picked up with no
            // bundle to go back into, it is a one-blade dagger.
            ItemStack blade = bundle.copyWithCount(1);
            setSpent(blade, BLADES - 1);
            ThrownDaggerEntity thrown = new ThrownDaggerEntity(server, player, blade);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F,
                    THROW_SPEED * ThrowEnchants.propelMultiplier(server, bundle), 1.0F);
            if (player.hasInfiniteMaterials()) {
                thrown.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            } else {
                // Picked up again, the blade goes back into a bundle (ThrownDaggerEntity.tryPickup).
                thrown.pickup = AbstractArrow.Pickup.ALLOWED;
                setSpent(bundle, bladesSpent(bundle) + 1);
            }
            server.addFreshEntity(thrown);
            server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_THROW,
                    SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        player.getCooldowns().addCooldown(bundle, THROW_COOLDOWN);
        return InteractionResult.SUCCESS;
    }
}
