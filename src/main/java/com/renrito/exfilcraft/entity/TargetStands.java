package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.raid.SkyArena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/** The training dummy: an armour stand that wears a target as a hat and can be disguised as any mob type,
 *  reverted back to its armour stand, dismantled into its parts, or unmade into a plain stand.
 *
 *  The dummy's spot is an anchor (position + yaw) kept in the entity's persistent data, so it survives a save
 *  in any shape. Every tick each tracked dummy is snapped back to that anchor and its horizontal motion is
 *  cancelled, and every disguise is frozen (no AI, silent, persistent) so it stands still and can be hit.
 *
 *  A disguise is a fresh mob of the chosen type that takes the dummy's place: gear moves across (the target
 *  hat stays behind), the tags and anchor move with it. A wither disguise gets its boss bar hidden, and an
 *  ender dragon disguise needs its parts posed around the body ({@link #poseDragonParts}).
 *
 *  Mob types are found by name ({@link #mobTypeFor}): what's written on an item is matched against every
 *  registered entity type's id path, full id and translated name, so modded entities work too. */
public final class TargetStands {
    /**
     * Persistent-data key holding true on every dummy form; isTargetStand reads a missing key as
     * false.
     */
    public static final String TAG = "exfilcraft:targetStand";

    private TargetStands() {}

    /** Whether the entity carries the dummy tag in its persistent data. */
    public static boolean isTargetStand(@Nullable Entity e) {
        // Null is simply not a dummy, so callers can pass a lookup result straight in.
        return e != null && e.getPersistentData().getBooleanOr(TAG, false);
    }

    /** Make a placed armour stand a dummy: the target hat, the tag, silence, and an anchor at its current spot. */
    public static void make(ServerLevel level, ArmorStand stand) {
        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.TARGET));
        stand.getPersistentData().putBoolean(TAG, true);
        stand.setSilent(true);
        // Anchor before track, so track finds an anchor and keeps it rather than taking a later
        // spot.
        anchorHere(stand);
        track(stand);
        level.playSound(null, stand.getX(), stand.getY(), stand.getZ(), SoundEvents.ARMOR_STAND_PLACE, SoundSource.BLOCKS, 1f, 1f);
    }

    /** DISGUISE: a fresh mob of `type` takes the dummy's place at its anchor and yaw. Gear carries over
     *  (except the head slot) with drop chances zeroed, the new mob is tagged, frozen and anchored, and the
     *  old form is discarded. Returns the new form, or null if the type isn't a mob or it couldn't be added
     *  to the level. */
    @Nullable
    public static LivingEntity disguiseAs(ServerLevel level, LivingEntity pseudo, EntityType<?> type) {
        // A type that isn't a Mob returns null before the old form is touched.
        if (!(type.create(level, EntitySpawnReason.COMMAND) instanceof Mob fresh)) return null;
        Vec3 a = anchorOf(pseudo);
        // Without a stored yaw the form's current rotation is used.
        float yaw = pseudo.getPersistentData().getFloatOr(ANCHOR_YAW, pseudo.getYRot());
        fresh.snapTo(a.x, a.y, a.z, yaw, 0f);
        fresh.setYHeadRot(yaw);
        fresh.setYBodyRot(yaw);
        // The head slot is not carried over; a later revert puts a fresh target on the new armour
        // stand.
        moveGear(pseudo, fresh, true);
        fresh.getPersistentData().putBoolean(TAG, true);
        freeze(fresh);
        anchorAt(fresh, a, yaw);
        // The old form is untracked and discarded only after the new one is in the level, so a
        // failed add leaves the old form in place and still pinned.
        if (!level.addFreshEntity(fresh)) return null;
        untrack(pseudo);
        pseudo.discard();
        track(fresh);
        return fresh;
    }

    /** Turn a dummy back into an armour stand. An armour stand just gets its target hat back and its name
     *  cleared; any other form is replaced by a new tagged, silent armour stand at the anchor that takes over
     *  all its gear and wears the target hat. Returns null if the stand couldn't be created or added. */
    @Nullable
    public static ArmorStand revert(ServerLevel level, LivingEntity current) {
        // The same entity is kept, so its tag, anchor and tracking are left as they are.
        if (current instanceof ArmorStand stand) {
            stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.TARGET));
            stand.setCustomName(null);
            return stand;
        }
        ArmorStand built = EntityTypes.ARMOR_STAND.create(level, EntitySpawnReason.COMMAND);
        if (built == null) return null;
        Vec3 a = anchorOf(current);
        float yaw = current.getPersistentData().getFloatOr(ANCHOR_YAW, current.getYRot());
        built.snapTo(a.x, a.y, a.z, yaw, 0f);
        // All six slots move, then the target is set on the head, so the target always ends up in
        // the head slot.
        moveGear(current, built, false);
        built.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.TARGET));
        built.getPersistentData().putBoolean(TAG, true);
        built.setSilent(true);
        anchorAt(built, a, yaw);
        if (!level.addFreshEntity(built)) return null;
        untrack(current);
        current.discard();
        track(built);
        return built;
    }

    /** DISMANTLE a dummy in any form: every gear slot drops its item, an armour stand item drops, a target
     *  drops too when the form isn't an armour stand (an armour stand's hat already dropped with its gear),
     *  and the entity is discarded. */
    public static void dismantle(ServerLevel level, LivingEntity pseudo) {
        // Each slot is cleared after its copy drops, so nothing in it can drop a second time.
        for (EquipmentSlot es : GEAR_SLOTS) {
            ItemStack s = pseudo.getItemBySlot(es);
            if (!s.isEmpty()) pseudo.spawnAtLocation(level, s.copy());
            pseudo.setItemSlot(es, ItemStack.EMPTY);
        }
        pseudo.spawnAtLocation(level, new ItemStack(Items.ARMOR_STAND));
        if (!(pseudo instanceof ArmorStand)) pseudo.spawnAtLocation(level, new ItemStack(Items.TARGET));
        untrack(pseudo);
        pseudo.discard();
    }

    /** Unmake: a disguised form first returns to its armour stand ({@link #revert}), then the head item goes
     *  back into the player's inventory (or drops when there is none), the dummy and anchor tags are removed,
     *  the stand stops being tracked and is no longer silent. */
    @Nullable
    public static LivingEntity unmake(ServerLevel level, LivingEntity pseudo, @Nullable Player to) {
        // If the revert fails, unmake returns null and nothing on the form has changed.
        LivingEntity stand = pseudo instanceof ArmorStand ? pseudo : revert(level, pseudo);
        if (stand == null) return null;
        ItemStack s = stand.getItemBySlot(EquipmentSlot.HEAD);
        if (!s.isEmpty()) {
            ItemStack back = s.copy();
            if (to != null) to.getInventory().placeItemBackInInventory(back);
            else stand.spawnAtLocation(level, back);
            stand.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
        CompoundTag t = stand.getPersistentData();
        // The anchor keys go too; otherwise a later track would pin the stand back to the old
        // spot.
        t.remove(TAG); t.remove(ANCHOR_X); t.remove(ANCHOR_Y); t.remove(ANCHOR_Z); t.remove(ANCHOR_YAW);
        untrack(stand);
        stand.setSilent(false);
        return stand;
    }

    /**
     * The six hand and armour slots; no other slot is moved, dropped or given a drop chance.
     */
    private static final EquipmentSlot[] GEAR_SLOTS = { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /**
     * Only non-empty source slots are copied, so an empty one leaves the target's item in that
     * slot untouched.
     */
    private static void moveGear(LivingEntity from, LivingEntity to, boolean dropHat) {
        for (EquipmentSlot es : GEAR_SLOTS) {
            if (dropHat && es == EquipmentSlot.HEAD) continue;   // the target hat stays on the old form
            ItemStack s = from.getItemBySlot(es);
            if (!s.isEmpty()) {
                to.setItemSlot(es, s.copy());
                from.setItemSlot(es, ItemStack.EMPTY);
            }
        }
        // Zero drop chance on every gear slot, so killing a disguise drops none of the gear it
        // carries.
        if (to instanceof Mob m) for (EquipmentSlot es : GEAR_SLOTS) m.setDropChance(es, 0f);
    }

    /** Pin a living form still: silent, and for mobs no AI, no despawning and no target.
     *  A wither also gets its boss bar hidden via {@link SkyArena#hideBossBar}. */
    public static void freeze(LivingEntity e) {
        e.setSilent(true);
        if (e instanceof Mob m) {
            m.setNoAi(true);
            // Without persistence a frozen mob could despawn with the player far away, taking its
            // gear with it.
            m.setPersistenceRequired();
            m.setTarget(null);
        }
        if (e instanceof WitherBoss w) SkyArena.hideBossBar(w);
    }

    /** Place a frozen ender dragon's parts around its body, so the hitboxes line up with the model.
     *  Part order is head, neck, body, three tail segments, two wings. */
    public static void poseDragonParts(EnderDragon pseudo) {
        EnderDragonPart[] parts = pseudo.getSubEntities();
        // With fewer than eight parts nothing is posed.
        if (parts.length < 8) return;
        // Offsets are rotated by the dragon's yaw so the rig faces wherever the dummy faces.
        double rad = Math.toRadians(pseudo.getYRot());
        double sin = Math.sin(rad), cos = Math.cos(rad);
        // Used only for the neck, which sits 7.0 - 1.5 = 5.5 ahead, one block behind the head.
        double headFwd = 7.0;
        place(parts[0], pseudo.getX() + sin * 6.5,              pseudo.getY() + 1.0, pseudo.getZ() - cos * 6.5);   // head
        place(parts[1], pseudo.getX() + sin * (headFwd - 1.5),  pseudo.getY() + 1.0, pseudo.getZ() - cos * (headFwd - 1.5));   // neck
        place(parts[2], pseudo.getX() + sin * 0.5,              pseudo.getY(),       pseudo.getZ() - cos * 0.5);   // body
        for (int i = 0; i < 3; i++) {  // tail segments, 2 blocks apart
            double b = (i + 1) * 2.0 + 1.5;
            place(parts[3 + i], pseudo.getX() - sin * b,    pseudo.getY() + 1.5, pseudo.getZ() + cos * b);
        }
        place(parts[6], pseudo.getX() + cos * 4.5, pseudo.getY() + 2.0, pseudo.getZ() + sin * 4.5); // right wing
        place(parts[7], pseudo.getX() - cos * 4.5, pseudo.getY() + 2.0, pseudo.getZ() - sin * 4.5); // left wing
    }

    private static void place(PartEntity<?> part, double x, double y, double z) {
        part.setPos(x, y, z);
        part.setOldPosAndRot();   // no interpolation from the previous spot
    }

    /* ----- anchoring ----- */

    private static void anchorHere(LivingEntity e) { anchorAt(e, e.position(), e.getYRot()); }

    /**
     * Overwrites all four anchor keys.
     */
    private static void anchorAt(LivingEntity e, Vec3 pos, float yaw) {
        CompoundTag t = e.getPersistentData();
        t.putDouble(ANCHOR_X, pos.x);
        t.putDouble(ANCHOR_Y, pos.y);
        t.putDouble(ANCHOR_Z, pos.z);
        t.putFloat(ANCHOR_YAW, yaw);
    }

    /**
     * Each missing axis falls back to the entity's current coordinate on that axis.
     */
    private static Vec3 anchorOf(LivingEntity e) {
        CompoundTag t = e.getPersistentData();
        return new Vec3(
                t.getDoubleOr(ANCHOR_X, e.getX()),
                t.getDoubleOr(ANCHOR_Y, e.getY()),
                t.getDoubleOr(ANCHOR_Z, e.getZ()));
    }

    private static final String ANCHOR_X = "exfilcraft:targetStandX";
    private static final String ANCHOR_Y = "exfilcraft:targetStandY";
    private static final String ANCHOR_Z = "exfilcraft:targetStandZ";
    private static final String ANCHOR_YAW = "exfilcraft:targetStandYaw";
    /**
     * Squared distance: 0.0004 allows 0.02 blocks of drift before a snap back.
     */
    private static final double DRIFT_SQ = 0.0004;

    /* ----- tick pin: a dummy holds its ground ----- */

    private static final List<LivingEntity> LOADED = new ArrayList<>();

    /** Start pinning a dummy form (once); anchors it at its current spot if it has no anchor yet. */
    public static void track(LivingEntity e) {
        // Checks by identity, so the same entity is never listed twice.
        for (LivingEntity l : LOADED) if (l == e) return;
        if (!e.getPersistentData().contains(ANCHOR_X)) anchorHere(e);
        LOADED.add(e);
    }

    private static void untrack(LivingEntity e) { LOADED.remove(e); }

    /**
     * Walks backwards so removing by index doesn't skip the next entry.
     */
    public static void tick(MinecraftServer server) {
        if (LOADED.isEmpty()) return;
        for (int i = LOADED.size() - 1; i >= 0; i--) {
            LivingEntity e = LOADED.get(i);
            if (e.isRemoved()) { LOADED.remove(i); continue; }
            // Snap back to the anchor, with the anchor's yaw, once it has drifted.
            Vec3 a = anchorOf(e);
            // Yaw is restored only together with the position, once the drift goes past 0.02
            // blocks.
            if (e.position().distanceToSqr(a) > DRIFT_SQ) {
                e.snapTo(a.x, a.y, a.z, e.getPersistentData().getFloatOr(ANCHOR_YAW, e.getYRot()), 0f);
            }
            // Cancel horizontal and upward motion; downward motion is kept.
            Vec3 m = e.getDeltaMovement();
            // Only when there is horizontal motion: (0, 0.4, 0) is left alone, while (0.1, 0.4, 0)
            // becomes (0, 0, 0).
            if (m.x != 0 || m.z != 0) e.setDeltaMovement(0, Math.min(m.y, 0), 0);
        }
    }

    /** Forget every tracked form. */
    public static void clear() { LOADED.clear(); }

    /* ----- name → entity type ----- */

    /** The entity type a name spells, matched against every registered type's id path, full id and
     *  translated name. Case, spaces, underscores and other non-alphanumerics are ignored. Returns null
     *  when nothing matches. */
    @Nullable
    public static EntityType<?> mobTypeFor(String name) {
        String key = normalise(name);
        // A name with no letters or digits, such as "!!!", never matches.
        if (key.isEmpty()) return null;
        // The index is built once, on the first lookup, and never rebuilt.
        if (byName == null) byName = buildNameIndex();
        return byName.get(key);
    }

    @Nullable private static Map<String, EntityType<?>> byName;

    private static Map<String, EntityType<?>> buildNameIndex() {
        Map<String, EntityType<?>> m = new HashMap<>();
        for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
            // Players are never a disguise.
            if (t == EntityTypes.PLAYER) continue;
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            if (id == null) continue;
            // On a collision, a vanilla type wins over a modded one.
            boolean vanilla = "minecraft".equals(id.getNamespace());
            // Each type enters under three spellings: the id path, the full id and the translated
            // name.
            put(m, normalise(id.getPath()), t, vanilla);
            put(m, normalise(id.toString()), t, vanilla);
            String trName = Component.translatable(t.getDescriptionId()).getString();
            put(m, normalise(trName), t, vanilla);
        }
        return m;
    }

    /** Register a spelling unless it's taken; a vanilla type replaces a modded one holding it. */
    private static void put(Map<String, EntityType<?>> m, String key, EntityType<?> t, boolean vanilla) {
        if (key.isEmpty()) return;
        EntityType<?> held = m.get(key);
        // The first type to claim a spelling keeps it; only a vanilla type can replace a modded
        // holder.
        if (held == null) m.put(key, t);
        else if (vanilla && !"minecraft".equals(BuiltInRegistries.ENTITY_TYPE.getKey(held).getNamespace())) {
            m.put(key, t);
        }
    }

    /** Lowercase letters + digits only: "Ender Dragon" / "ender_dragon" / "minecraft:ender_dragon" all meet as "enderdragon". */
    private static String normalise(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit also keeps non-ASCII letters and digits.
            if (Character.isLetterOrDigit(c)) b.append(Character.toLowerCase(c));
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /** The custom name on an item, trimmed — or null when it has none or it's blank. */
    @Nullable
    public static String nameOn(ItemStack card) {
        Component n = card.get(DataComponents.CUSTOM_NAME);
        if (n == null) return null;
        // The name is trimmed, so a name of spaces counts as none.
        String s = n.getString().trim();
        return s.isEmpty() ? null : s;
    }

}
