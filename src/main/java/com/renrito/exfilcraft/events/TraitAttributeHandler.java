package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitScales;
import com.renrito.exfilcraft.schematic.trait.TraitContext;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Applies equipped trait effects: while an item carrying a valid trait is in one
 * of the equipment slots and its {@link TraitCondition} holds, the trait's
 * attribute modifier is applied; when either stops holding, it is removed.
 *
 * <p>Players, tracked mobs and plot residents are re-evaluated periodically. A
 * snapshot of the inputs conditions read (coarse position, time bucket, weather,
 * dimension, gear) skips the evaluation when nothing relevant has changed.
 *
 * <p>Besides attribute modifiers, the handler caches per-entity visibility,
 * silenced noises, projectile, area-blow and PvP bonuses so other code can read
 * them without scanning equipment.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TraitAttributeHandler {

    private TraitAttributeHandler() {
        // static utility
    }

    /** Ticks between refreshes of each player or tracked mob. */
    public static final int PERIOD = 20;

    /** Ticks of level clock time per snapshot time bucket. */
    private static final int TIME_BUCKET = 200;

    /** The slots whose items carry traits and thus drive attribute modifiers. */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /**
     * The modifiers this handler has applied to each holder, so changes are applied
     * as the difference between what the gear asks for and what is already there.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<net.minecraft.resources.Identifier, Holder<Attribute>>> APPLIED = new java.util.HashMap<>();

    /** The snapshot each holder was last evaluated at. */
    private static final java.util.Map<java.util.UUID, Snapshot> SEEN = new java.util.HashMap<>();

    /** Worn visibility factor below 1.0; absent means fully visible. */
    private static final java.util.Map<java.util.UUID, Double> VISIBILITY = new java.util.HashMap<>();

    /** The cached visibility factor for this entity, 1.0 when none applies. */
    public static double visibilityFactor(java.util.UUID id) {
        return VISIBILITY.getOrDefault(id, 1.0);
    }

    /** The noises silenced by worn traits. Absent when none. */
    private static final java.util.Map<java.util.UUID, java.util.Set<com.renrito.exfilcraft.schematic.trait.NoiseKind>> SILENCED = new java.util.HashMap<>();

    public static java.util.Set<com.renrito.exfilcraft.schematic.trait.NoiseKind> silenced(java.util.UUID id) {
        return SILENCED.getOrDefault(id, java.util.Set.of());
    }

    /** The projectile bonus of held traits. Zero for none. */
    private static final java.util.Map<java.util.UUID, Double> PROJECTILE = new java.util.HashMap<>();

    public static double projectileBonus(java.util.UUID id) {
        return PROJECTILE.getOrDefault(id, 0.0);
    }

    /** The area-blow bonus of held traits. Zero for none. */
    private static final java.util.Map<java.util.UUID, Double> AREA_BLOW = new java.util.HashMap<>();

    public static double areaBlowBonus(java.util.UUID id) {
        return AREA_BLOW.getOrDefault(id, 0.0);
    }

    /**
     * The PvP melee and ranged bonuses of held traits, cached so a hit reads a map
     * rather than scanning six slots. Zero for none.
     */
    private static final java.util.Map<java.util.UUID, Double> PVP_MELEE = new java.util.HashMap<>();
    private static final java.util.Map<java.util.UUID, Double> PVP_RANGED = new java.util.HashMap<>();

    public static double pvpMeleeBonus(java.util.UUID id) {
        return PVP_MELEE.getOrDefault(id, 0.0);
    }

    public static double pvpRangedBonus(java.util.UUID id) {
        return PVP_RANGED.getOrDefault(id, 0.0);
    }

    /** The PvP trait resistance worn right now, cached like the rest. Zero for none. */
    private static final java.util.Map<java.util.UUID, Double> PVP_RESIST = new java.util.HashMap<>();

    public static double pvpResist(java.util.UUID id) {
        return PVP_RESIST.getOrDefault(id, 0.0);
    }

    /**
     * The inputs trait conditions read, at the precision they are compared: block
     * position in X/Z cells of eight, exact Y, a time bucket, weather, dimension,
     * a hash of the equipped gear, and the game time when a worn condition asks to
     * be rechecked every pass.
     */
    private record Snapshot(int x, int y, int z, long timeBucket, boolean raining, boolean thundering, String dimension, int gear, long recheck) {
    }

    /** Non-player mobs currently wearing a valid trait. */
    private static final java.util.Map<java.util.UUID, LivingEntity> TRACKED_MOBS = new java.util.HashMap<>();
    /**
     * Starts false, so the first tick with the option enabled adopts mobs that are already loaded.
     */
    private static boolean mobsEnabled = false;

    /** Does any tracked mob currently wear a trait? */
    public static boolean tracksMobs() {
        return !TRACKED_MOBS.isEmpty();
    }

    /**
     * Refreshes players every {@link #PERIOD} ticks, staggered by entity id, and
     * tracked mobs the same way while mob gear effects are enabled.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int tick = event.getServer().getTickCount();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // Staggering spreads the work across ticks. A player with id 7 refreshes when the tick
            // count ends in 13 or 33 modulo 40, which is once every 20 ticks.
            if ((tick + player.getId()) % PERIOD != 0) continue;
            refreshAttributes(player);
        }

        // A live config toggle starts or stops mob tracking here.
        boolean wanted = ExfilCraftConfig.MOB_GEAR_EFFECTS.get();
        if (wanted != mobsEnabled) {
            mobsEnabled = wanted;
            if (wanted) adoptLoadedMobs(event.getServer());
            else releaseMobs();
        }
        if (!wanted) return;

        Iterator<Map.Entry<java.util.UUID, LivingEntity>> it = TRACKED_MOBS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, LivingEntity> entry = it.next();
            LivingEntity mob = entry.getValue();
            // Removed or unloaded mobs are dropped together with all their cached state.
            if (mob.isRemoved() || !(mob.level() instanceof ServerLevel)) {
                it.remove();
                forget(entry.getKey());
                continue;
            }
            if ((tick + mob.getId()) % PERIOD != 0) continue;
            refreshAttributes(mob);
        }
    }

    /**
     * Track a mob when it equips a trait, and drop it and clear its effects when it
     * no longer wears one.
     */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel)) return;
        // Players are refreshed by the tick loop; plot residents through refreshResident.
        if (entity instanceof ServerPlayer || entity instanceof PlotVillagerEntity) return;
        // Changes made while the option is off are ignored. adoptLoadedMobs picks up such mobs
        // when the option is turned on again.
        if (!ExfilCraftConfig.MOB_GEAR_EFFECTS.get()) return;
        track(entity);
    }

    /**
     * Calling this again for a mob that still wears a trait just overwrites the same entry.
     */
    private static void track(LivingEntity mob) {
        if (carriesTrait(mob)) {
            TRACKED_MOBS.put(mob.getUUID(), mob);
        } else if (TRACKED_MOBS.remove(mob.getUUID()) != null) {
            // Order matters here: reconcile reads APPLIED to know what to remove, and forget
            // erases APPLIED.
            reconcile(mob, Map.of());
            forget(mob.getUUID());
        }
    }

    /** Whether any equipped stack carries a valid trait. */
    private static boolean carriesTrait(LivingEntity mob) {
        for (EquipmentSlot slot : SLOTS) {
            RolledTrait rolled = RolledTrait.of(mob.getItemBySlot(slot));
            if (rolled != null && rolled.valid()) return true;
        }
        return false;
    }

    /** Start tracking every loaded non-player mob that already wears a trait. */
    private static void adoptLoadedMobs(net.minecraft.server.MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LivingEntity mob
                        && !(mob instanceof ServerPlayer) && !(mob instanceof PlotVillagerEntity)
                        && carriesTrait(mob)) TRACKED_MOBS.put(mob.getUUID(), mob);
            }
        }
    }

    /** Remove applied modifiers from every tracked mob, then stop tracking them. */
    private static void releaseMobs() {
        for (Map.Entry<java.util.UUID, LivingEntity> entry : TRACKED_MOBS.entrySet()) {
            // Removed entities skip modifier removal, but their cached state is still cleared.
            if (!entry.getValue().isRemoved()) reconcile(entry.getValue(), Map.of());
            forget(entry.getKey());
        }
        // The map is cleared after the loop rather than during it, so the iteration is not
        // disturbed.
        TRACKED_MOBS.clear();
    }

    /**
     * Re-evaluates the holder's traits unless its snapshot is unchanged since the
     * last pass. Returns whether an evaluation happened.
     */
    private static boolean refreshAttributes(LivingEntity holder) {
        if (!(holder.level() instanceof ServerLevel level)) return false;

        Snapshot now = snapshot(holder, level);
        // The first call finds no stored snapshot, so every holder is evaluated at least once.
        if (now.equals(SEEN.get(holder.getUUID()))) return false;
        SEEN.put(holder.getUUID(), now);

        boolean hasSky = level.dimensionType().hasSkyLight();
        java.util.Map<net.minecraft.resources.Identifier, Pending> wanted = new java.util.HashMap<>();
        // The loot context is built lazily, only once some trait reaches its condition test.
        net.minecraft.world.level.storage.loot.LootContext ctx = null;

        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = holder.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            RolledTrait rolled = RolledTrait.of(stack);
            if (rolled == null || !rolled.valid()) continue;
            TraitCondition c = rolled.condition();
            // The cheap sky check runs before any context is built.
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = TraitContext.of(level, holder);
            if (!c.requirements().test(ctx)) continue;
            double scale = TraitScales.factor(c.scale(), level, holder);
            AttributeModifier mod = rolled.modifier(scale);
            // Modifiers are keyed by id. When two slots yield the same id, the later slot in SLOTS
            // wins.
            if (mod != null) wanted.put(mod.id(), new Pending(rolled.stat().attribute(), mod));
        }

        reconcile(holder, wanted);

        double vis = RolledTrait.wornVisibilityFactor(holder);
        // Only factors below 1.0 are stored, so visibilityFactor falls back to 1.0.
        if (vis >= 1.0) VISIBILITY.remove(holder.getUUID());
        else VISIBILITY.put(holder.getUUID(), vis);
        pushStealth(holder, vis);

        // Tell a player's client when its silenced noises change.
        java.util.Set<com.renrito.exfilcraft.schematic.trait.NoiseKind> quiet =
                RolledTrait.wornSilences(holder);
        // put() and remove() return the previous set, so one map operation updates the cache and
        // yields the old value. A null previous value counts as empty.
        java.util.Set<com.renrito.exfilcraft.schematic.trait.NoiseKind> wasQuiet =
                quiet.isEmpty() ? SILENCED.remove(holder.getUUID()) : SILENCED.put(holder.getUUID(), quiet);
        // Only players receive the packet, and only when their silenced set has actually changed.
        if (holder instanceof ServerPlayer player && !quiet.equals(wasQuiet == null ? java.util.Set.<com.renrito.exfilcraft.schematic.trait.NoiseKind>of() : wasQuiet)) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.renrito.exfilcraft.network.NoiseSilencePayload(
                            com.renrito.exfilcraft.schematic.trait.NoiseKind.mask(quiet)));
        }
        double shot = RolledTrait.heldProjectileBonus(holder);
        // Zero bonuses are removed rather than stored, so each map holds only non-zero values.
        if (shot == 0.0) PROJECTILE.remove(holder.getUUID()); else PROJECTILE.put(holder.getUUID(), shot);
        double arc = RolledTrait.heldAreaBlowBonus(holder);
        if (arc == 0.0) AREA_BLOW.remove(holder.getUUID()); else AREA_BLOW.put(holder.getUUID(), arc);
        double duel = RolledTrait.heldPvpDamageBonus(holder);
        if (duel == 0.0) PVP_MELEE.remove(holder.getUUID()); else PVP_MELEE.put(holder.getUUID(), duel);
        double hunt = RolledTrait.heldPvpProjectileBonus(holder);
        if (hunt == 0.0) PVP_RANGED.remove(holder.getUUID()); else PVP_RANGED.put(holder.getUUID(), hunt);
        double ward = RolledTrait.wornPvpResist(holder);
        if (ward == 0.0) PVP_RESIST.remove(holder.getUUID()); else PVP_RESIST.put(holder.getUUID(), ward);
        return true;
    }

    /**
     * Syncs the stealth attachment with the visibility factor, adjusted by leather
     * stealth where it applies (never below 0.5). No attachment is created for a
     * factor of 1.0 or more, and an unchanged factor is not written again.
     */
    private static void pushStealth(LivingEntity holder, double vis) {
        double mended = vis;
        if (com.renrito.exfilcraft.item.LeatherStealth.appliesTo(holder)) {
            // When leather stealth applies, the result is raised to at least 0.5 even if vis alone
            // was lower. For example, 0.6 × 0.5 = 0.3 is stored as 0.5.
            mended = Math.max(0.5, vis * com.renrito.exfilcraft.item.LeatherStealth.factor(holder));
        }
        // The factor is narrowed to float so the equality check below compares it with the stored
        // value.
        float now = (float) mended;
        net.neoforged.neoforge.attachment.AttachmentType<com.renrito.exfilcraft.data.StealthData> type =
                com.renrito.exfilcraft.registry.ModAttachments.STEALTH.get();
        if (!holder.hasData(type)) {
            if (now >= 1.0f) return;      // absent already means no change
            holder.setData(type, new com.renrito.exfilcraft.data.StealthData(now));
            return;
        }
        // Once created, the attachment stays. When full visibility returns, it is rewritten with
        // 1.0 instead of being removed.
        if (holder.getData(type).factor == now) return;
        holder.setData(type, new com.renrito.exfilcraft.data.StealthData(now));
    }

    /** Refresh a plot resident's trait effects now, outside the periodic pass. */
    public static void refreshResident(LivingEntity resident) {
        // The snapshot check still applies, so nothing happens if none of the resident's inputs
        // changed.
        refreshAttributes(resident);
    }

    /**
     * Clears cached state only. Modifiers already on a living holder stay, so reconcile it with an
     * empty map first, as track does.
     */
    public static void forget(java.util.UUID id) {
        APPLIED.remove(id);
        SEEN.remove(id);
        VISIBILITY.remove(id);
        SILENCED.remove(id);
        PROJECTILE.remove(id);
        AREA_BLOW.remove(id);
        PVP_MELEE.remove(id);
        PVP_RANGED.remove(id);
        PVP_RESIST.remove(id);
    }

    /**
     * Make the holder's applied modifiers match the wanted set: remove those no
     * longer wanted, add those not yet applied, and leave the rest untouched.
     */
    private static void reconcile(LivingEntity player, java.util.Map<net.minecraft.resources.Identifier, Pending> wanted) {
        java.util.Map<net.minecraft.resources.Identifier, Holder<Attribute>> applied =
                APPLIED.computeIfAbsent(player.getUUID(), id -> new java.util.HashMap<>());

        // Unwanted modifiers are removed before new ones are added.
        applied.entrySet().removeIf(entry -> {
            if (wanted.containsKey(entry.getKey())) return false;
            var instance = player.getAttributes().getInstance(entry.getValue());
            if (instance != null) instance.removeModifier(entry.getKey());
            return true;
        });
        for (var e : wanted.entrySet()) {
            var inst = player.getAttributes().getInstance(e.getValue().attribute());
            // An absent attribute is not recorded, so it is tried again on the next evaluation.
            if (inst == null) continue; // attribute absent on this holder
            if (applied.containsKey(e.getKey()) && e.getValue().modifier().equals(inst.getModifier(e.getKey()))) continue; // already applied
            inst.addOrUpdateTransientModifier(e.getValue().modifier());
            applied.put(e.getKey(), e.getValue().attribute());
        }
    }

    /**
     * The gear hash covers each slot's item and its rolled trait. Other changes to a stack, such
     * as its count, do not alter the snapshot. The int arithmetic may wrap, which only affects the
     * hash value.
     */
    private static Snapshot snapshot(LivingEntity player, ServerLevel level) {
        net.minecraft.core.BlockPos pos = player.blockPosition();
        int gear = 0;
        boolean recheck = false;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // Items are shared instances, so their identity hash stays stable for the whole run.
            gear = gear * 31 + System.identityHashCode(stack.getItem());
            RolledTrait rolled = RolledTrait.of(stack);
            gear = gear * 31 + (rolled == null ? 0 : rolled.hashCode());
            if (rolled != null && rolled.valid()) {
                TraitCondition c = rolled.condition();
                // A recheck condition puts the game time into the snapshot. That value differs on
                // every pass, so evaluation always runs.
                if (c != null && c.recheck()) recheck = true;
            }
        }
        // The arithmetic shift floors toward negative infinity: x = 100 gives cell 12 and x = -1
        // gives cell -1. The time bucket floors as well: clock time 6150 / 200 gives bucket 30, so
        // time conditions are re-read at most once per 200 ticks.
        return new Snapshot(
                pos.getX() >> 3, pos.getY(), pos.getZ() >> 3,
                level.getDefaultClockTime() / TIME_BUCKET,
                level.isRaining(),
                level.isThundering(),
                level.dimension().identifier().toString(),
                gear,
                recheck ? level.getGameTime() : 0L);
    }

    @SubscribeEvent
    public static void onServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
        TRACKED_MOBS.clear();
        // Resetting mobsEnabled makes the next server start adopt loaded mobs again.
        mobsEnabled = false;
        APPLIED.clear();
        SEEN.clear();
        VISIBILITY.clear();
        SILENCED.clear();
        PROJECTILE.clear();
        AREA_BLOW.clear();
        PVP_MELEE.clear();
        PVP_RANGED.clear();
        PVP_RESIST.clear();
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawned player is a new entity without the old one's modifiers.
        forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Transient modifiers are not saved with the player, so only the caches need clearing on
        // logout.
        forget(event.getEntity().getUUID());
    }

    /** A wanted modifier plus the attribute it applies to. */
    private record Pending(Holder<Attribute> attribute, AttributeModifier modifier) {
    }
}
