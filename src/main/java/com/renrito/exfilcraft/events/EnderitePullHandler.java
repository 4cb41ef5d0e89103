package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Enderite gear behaviour.
 *
 * <p>1. The <b>vacuum aura.</b> Enderite armour drags nearby items and experience orbs toward its
 * wearer; the distance is set per piece by server rules.
 *
 * <p><b>The knockback pull:</b> an enderite weapon hit turns the victim's knockback toward the attacker.
 *
 * <p><b>Enderite tools</b> put their block drops straight into the breaker's inventory.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnderitePullHandler {

    /** Run the area pass this often, in ticks. */
    private static final int PASS_INTERVAL = 10;

    /** Within this distance of the target point the entity is left where it is. */
    private static final double MIN_PULL_DISTANCE = 0.75;
    /** Length of the push applied per pass to drops at least a block away; closer ones get less. */
    private static final double PULL_EASING = 0.28;

    private EnderitePullHandler() {}

    // ── Vacuum aura ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();

        // With PASS_INTERVAL 10, a player with id 23 gets a pass on ticks 7, 17, 27 and so on.
        // Every player gets one pass per ten ticks, at offsets spread by id.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Desynchronised by entity id, so one tick does not carry every wearer at once.
            if ((tick + player.getId()) % PASS_INTERVAL != 0) continue;
            if (player.isSpectator() || !player.isAlive()) continue;

            double pull = pullDistanceOf(player);
            // No enderite pieces, or rules that sum to zero or less, skip the entity search
            // entirely.
            if (pull <= 0.0) continue;
            if (!(player.level() instanceof ServerLevel level)) continue;

            vacuum(level, player, pull);
        }
    }

    /** Total pull (blocks) granted by the wearer's enderite pieces. Helmet and boots count as
     *  light armour. */
    private static double pullDistanceOf(LivingEntity wearer) {
        double blocks = 0.0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack worn = wearer.getItemBySlot(slot);
            if (!worn.is(ModItemTags.ENDERITE_GEAR)) continue;
            // Helmet and boots share the light rule, so a full set adds it twice. With light 1,
            // legs 2 and chest 3, a full set pulls 1 + 3 + 2 + 1 = 7 blocks. The default branch is
            // reached only for CHEST.
            blocks += switch (slot) {
                case HEAD, FEET -> ServerRules.d(ServerRules.Rule.ENDERITE_PULL_LIGHT);
                case LEGS -> ServerRules.d(ServerRules.Rule.ENDERITE_PULL_LEGS);
                default -> ServerRules.d(ServerRules.Rule.ENDERITE_PULL_CHEST);
            };
        }
        return blocks;
    }

    /**
     * Pull items and experience orbs within {@code pull} blocks of the player's bounding box
     * toward the player.
     */
    private static void vacuum(ServerLevel level, ServerPlayer player, double pull) {
        // inflate grows the box by pull on every side, so reach is measured from the box edges,
        // and vertical reach equals horizontal reach.
        AABB box = player.getBoundingBox().inflate(pull);
        Vec3 to = player.position().add(0.0, 0.35, 0.0);   // slightly above the feet

        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, box, Entity::isAlive)) {
            // Items that cannot be picked up yet are left alone.
            if (drop.hasPickUpDelay()) continue;
            pullToward(drop, to);
        }
        // Orbs have no pickup delay to check, so they are pulled as soon as they are in range.
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, box, Entity::isAlive)) {
            pullToward(orb, to);
        }
    }

    private static void pullToward(Entity entity, Vec3 target) {
        Vec3 gap = target.subtract(entity.position());
        double distanceSqr = gap.lengthSqr();
        // Squared lengths are compared: 0.75 squared is 0.5625. A drop 5 blocks away is pushed
        // 0.28; one 0.9 blocks away is pushed 0.9 × 0.28 ≈ 0.25.
        if (distanceSqr < MIN_PULL_DISTANCE * MIN_PULL_DISTANCE) return;

        // Close the gap over a few passes; the push never exceeds PULL_EASING in length.
        entity.push(gap.scale(PULL_EASING / Math.max(1.0, gap.length())));
    }

    // ── Knockback pull ────────────────────────────────────────────────────────

    /** Victim, tick and attacker position of the last enderite weapon hit, read by the matching
     *  LivingKnockBackEvent. */
    private static LivingEntity pullVictim = null;
    /**
     * A single shared record. A later enderite hit overwrites it before an earlier victim's
     * knockback is read. Long.MIN_VALUE matches no game time.
     */
    private static long pullTick = Long.MIN_VALUE;
    private static double pullFromX, pullFromZ;

    @SubscribeEvent
    public static void onDamageDealt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Self-inflicted damage never yanks.
        if (victim == attacker) return;

        ItemStack weapon = weaponOf(event.getSource(), attacker);
        if (!weapon.is(ModItemTags.ENDERITE_GEAR) || !isWeapon(weapon)) return;

        // Part-charged melee swings do not yank.
        if (event.getSource().getDirectEntity() == attacker && !WeaponWielder.fullSwing(attacker)) return;

        // Checked before recording, so a strength of zero or less leaves the record untouched and
        // the knockback vanilla.
        if (ExfilCraftConfig.ENDERITE_YANK_STRENGTH.get() <= 0.0) return;

        // Read back by onKnockBack, which must fire in the same game tick as this damage event.
        pullVictim = victim;
        pullTick = level.getGameTime();
        pullFromX = attacker.getX();
        pullFromZ = attacker.getZ();
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        LivingEntity victim = event.getEntity();
        // Knockback on any other entity is ignored and leaves the record in place.
        if (victim != pullVictim) return;
        // Only the knockback from the same tick as the recorded hit; otherwise drop the stale record.
        if (victim.level().getGameTime() != pullTick) {
            pullVictim = null;
            return;
        }

        // A matching record is not cleared, so every knockback on this victim in the same tick is
        // turned.
        double dx = victim.getX() - pullFromX;
        double dz = victim.getZ() - pullFromZ;
        // 1.0E-4 is 0.01 squared: the attacker stands within 0.01 blocks horizontally.
        if (dx * dx + dz * dz < 1.0E-4) return;   // too close to give a direction; keep vanilla's

        // Knockback pushes against the ratio, so pointing it from attacker to victim drags the
        // victim toward the attacker.
        event.setRatioX(dx);
        event.setRatioZ(dz);
        // The configured strength replaces vanilla's, including any knockback it had computed.
        event.setStrength(ExfilCraftConfig.ENDERITE_YANK_STRENGTH.get().floatValue());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Items counted as weapons for the knockback pull. */
    public static boolean isWeapon(ItemStack stack) {
        // Axes are in both lists, so an enderite axe both yanks and auto-picks-up.
        return stack.is(ModItemTags.WEAPONS) || stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.SPEARS) || stack.is(ItemTags.AXES);
    }

    /** Items counted as tools for drop pickup. */
    public static boolean isTool(ItemStack stack) {
        return stack.is(ModItemTags.TOOLS) || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    /**
     * The weapon behind an attack: the projectile's weapon item for projectile hits, otherwise
     * the attacker's main-hand item.
     */
    private static ItemStack weaponOf(DamageSource source, LivingEntity attacker) {
        Entity direct = source.getDirectEntity();
        // Melee hits and damage with no direct entity use the main hand.
        if (direct == null || direct == attacker) {
            return attacker.getMainHandItem();
        }
        if (direct instanceof Projectile projectile) {
            ItemStack thrown = projectile.getWeaponItem();
            // A projectile with no weapon item yields EMPTY, which fails the enderite check, so it
            // does not yank.
            return thrown == null ? ItemStack.EMPTY : thrown;
        }
        // Any other direct entity: fall back to the attacker's main hand.
        return attacker.getMainHandItem();
    }

    // ── Auto-pickup ───────────────────────────────────────────────────────────

    /**
     * Blocks broken with an enderite tool by a non-creative player put their drops straight into
     * the player's inventory; whatever does not fit stays in the drop list.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        // Creative breakers keep the normal drops.
        if (player.isCreative()) return;
        ItemStack tool = player.getMainHandItem();
        if (!tool.is(ModItemTags.ENDERITE_GEAR) || !isTool(tool)) return;

        // Returning true removes the drop from the list, so it never spawns in the world.
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) return true;
            // add moves into the inventory whatever fits, shrinking the stack it is given.
            boolean added = player.getInventory().add(stack);
            if (stack.isEmpty()) return true;                        // fully in the inventory
            // Storing the shrunken stack back keeps the drop holding only the remainder.
            drop.setItem(stack);                                     // the remainder stays a drop
            return added && stack.isEmpty();
        });
    }
}
