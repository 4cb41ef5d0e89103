package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.pet.Companions;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.UUID;

import net.minecraft.core.particles.VibrationParticleOption;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

import org.jspecify.annotations.Nullable;

// The Echo effects: a share of the damage taken in Echo armour, dealt with an Echo weapon,
// or blocked with the Echo Shield rings out as sonic-boom damage to everything within a
// block of the hit, sparing the source's own side.
//
// Three triggers, one ripple: **taking** a hit in tagged armour (a percent per piece),
// **dealing** one with a tagged weapon, and **blocking** with the Echo Shield (a percentage
// of what the block turned away).
@EventBusSubscriber(modid = "exfilcraft")
public final class EchoHandler
{
    // Below this the echo is too faint to play the boom sound.
    private static final float SOUND_MIN = 0.5F;

    // How far past the centre's bounding box the echo reaches.
    private static final double RADIUS = 1.0;

    // Ticks the vibration particle takes to reach its target.
    private static final int ARRIVAL_TICKS = 5;

    private EchoHandler() {}

    // Set while the echo applies its own damage, so that damage doesn't trigger further
    // echoes.
    private static boolean echoing = false;

    // Armour: being struck echoes a share of the hit onto whatever is close by.
    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Post event)
    {
        // Damage dealt by the echo itself arrives here while the flag is set and is ignored, so
        // echoes never chain.
        if (echoing) return;
        LivingEntity wearer = event.getEntity();
        if (!(wearer.level() instanceof ServerLevel level)) return;
        if (event.getHealthDamage() <= 0.0F) return; // it didn't land; nothing to ring from
        // The share is taken from the original damage, but only once some health was actually
        // lost.
        float taken = event.getOriginalDamage();
        if (taken <= 0.0F) return; // nothing to echo

        // Sum a percent for every tagged piece worn.
        double percent = 0.0;
        // BODY is checked too. A tagged piece there falls to the default case below.
        for (EquipmentSlot slot : new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.BODY
        })
        {
            ItemStack worn = wearer.getItemBySlot(slot);
            if (worn.is(ModItemTags.ECHO_GEAR))
            {
                percent += switch (slot)
                {
                    case HEAD, FEET -> ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_LIGHT);
                    case LEGS -> ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_LEGS);
                    // The default case covers both CHEST and BODY, so tagged body armour echoes at
                    // the chest rate.
                    default -> ServerRules.d(ServerRules.Rule.ECHO_ARMOUR_PERCENT_CHEST);
                };
            }
        }
        if (percent <= 0.0) return;
        // Example: with the chest rule at 10 and the legs rule at 5, percent is 15, and a 20-point
        // hit echoes 3.
        echo(level, wearer, wearer, (float) (taken * percent / 100.0));
    }

    // Weapons: the hit resonates out onto whatever else is standing close by.
    @SubscribeEvent
    public static void onDamageDealt(LivingIncomingDamageEvent event)
    {
        if (echoing) return;
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;

        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof LivingEntity living)) return;

        ItemStack weapon = weaponOf(event.getSource(), living);
        // Only tagged Echo gear echoes from here; Echo launchers and barding don't.
        if (weapon.is(ModItemTags.ECHO_GEAR)
            && !weapon.is(ModItemTags.ECHO_LAUNCHERS)
            && !weapon.is(ModItemTags.ECHO_BARDING))
        {
            // A player's direct melee swing only echoes when it is a full swing.
            boolean aimed = event.getSource().getDirectEntity() != attacker;
            if (!aimed && !WeaponWielder.fullSwing(living))
            {
                return;
            }
            double percent = ServerRules.d(ServerRules.Rule.ECHO_WEAPON_PERCENT);
            if (percent <= 0.0) return; // muted
            // The victim is the centre, so it is never struck twice. The attacker's side is
            // spared. The share comes from the incoming amount, not from what the victim ends up
            // losing.
            echo(level, victim, living, (float) (event.getAmount() * percent / 100.0));
            return;
        }
    }

    // Shield block: the Echo Shield rings out a share of the damage it blocked.
    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event)
    {
        if (echoing) return;
        if (!event.getBlocked()) return; // nothing turned away
        LivingEntity blocker = event.getEntity();
        if (!(blocker.level() instanceof ServerLevel level)) return;

        // An Echo Shield in either hand counts.
        boolean echoShield = blocker.getMainHandItem().is(ModItems.ECHO_SHIELD.get())
            || blocker.getOffhandItem().is(ModItems.ECHO_SHIELD.get());
        if (!echoShield) return;

        double percent = ExfilCraftConfig.ECHO_SHIELD_PERCENT.get();
        if (percent <= 0.0) return; // muted: the block still works
        float blocked = event.getBlockedDamage();
        if (blocked <= 0.0F) return;
        // Example: with the rule at 50, a block that turned away 8 damage echoes 4.
        echo(level, blocker, blocker, (float) (blocked * percent / 100.0));
    }

    // The weapon in the attacking hand, or — for a projectile — the weapon it came from.
    private static ItemStack weaponOf(DamageSource source, LivingEntity attacker)
    {
        Entity direct = source.getDirectEntity();
        // A projectile with no weapon item yields EMPTY, which carries no tag, so it never echoes.
        if (direct != null && direct != attacker && direct instanceof Projectile projectile)
        {
            ItemStack thrown = projectile.getWeaponItem();
            return thrown == null ? ItemStack.EMPTY : thrown;
        }
        return attacker.getMainHandItem();
    }

    // A vibration particle from the echo's centre to the struck target.
    private static void beam(ServerLevel level, Entity from, Entity to)
    {
        level.sendParticles(
            new VibrationParticleOption(
                new EntityPositionSource(to, to.getBbHeight() * 0.5F), ARRIVAL_TICKS),
            from.getX(),
            from.getY() + from.getBbHeight() * 0.5,
            from.getZ(),
            1, 0.0, 0.0, 0.0, 0.0);
    }

    // Whether the echo spares this target: the source's own player, their squadmates, and
    // companions on the same side.
    private static boolean spares(Entity source, LivingEntity target)
    {
        UUID side = sideOf(source);
        // With no side, nothing is spared, and that includes players.
        if (side == null) return false; // wild mob or anonymous source: strikes everyone
        if (target instanceof Player p)
        {
            UUID id = p.getUUID();
            return side.equals(id) || SquadManager.sameSquad(side, id);
        }
        // A non-player is spared only when Companions places it on the source's side.
        return Companions.sameSide(side, target);
    }

    // Who a thing sides with: the player, or a companion's owner.
    private static @Nullable UUID sideOf(Entity source)
    {
        if (source instanceof Player p) return p.getUUID();
        return Companions.ownerOf(source);
    }

    // The echo itself: sonic-boom damage to everything around the centre.
    private static void echo(ServerLevel level, Entity centre, Entity source, float damage)
    {
        if (damage <= 0.0F) return;

        // Inflating by RADIUS grows the box by one block in every direction.
        AABB box = centre.getBoundingBox().inflate(RADIUS);
        boolean hitSomething = false;

        // The flag is reset in finally. If a hurt call threw and the flag stayed set, every later
        // echo would be skipped.
        echoing = true;
        try
        {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box))
            {
                // The centre and source are never struck. For armour and shield echoes they are
                // the same entity.
                if (target == centre || target == source) continue;
                if (spares(source, target)) continue;
                // The sonic-boom source names the echo's source as the attacker.
                target.hurtServer(level, level.damageSources().sonicBoom(source), damage);
                beam(level, centre, target);
                hitSomething = true;
            }
        }
        finally
        {
            echoing = false;
        }

        // Only if it struck something: no lonely booms ringing into empty air.
        if (hitSomething && damage >= SOUND_MIN)
        {
            level.playSound(null, centre.blockPosition(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.35F, 1.6F);
        }
    }
}
