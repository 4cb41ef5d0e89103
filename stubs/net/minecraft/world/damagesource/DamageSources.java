// Stand-in for Minecraft's class DamageSources: makes DamageSource values of the vanilla damage types.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    // The vanilla damage-type tags the stand-in binds (no damage-type tag files are read): tag -> minecraft: type paths.
    private static final Map<TagKey<DamageType>, Set<String>> VANILLA_TAGS = Map.of(
            DamageTypeTags.IS_FIRE, Set.of("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball",
                    "fireball"),
            DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of("out_of_world", "generic_kill"));

    private final Map<ResourceKey<DamageType>, Holder<DamageType>> holders = new HashMap<>();
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    public DamageSources() {
        this(null);
    }

    // The damage type registry's entry (the data packs' damage types); a key no data pack ships gets a plain type.
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return holders.computeIfAbsent(key, k -> {
            Holder.Reference<DamageType> registered = registries == null ? null : registries
                    .lookup(Registries.DAMAGE_TYPE).flatMap(r -> r.get(k)).orElse(null);
            if (registered != null) return registered;
            Holder.Reference<DamageType> ref = Holder.Reference.createStandAlone(null, k);
            // The game's own damage types tire whom they hurt by 0.1.
            ref.bindValue(new DamageType(k.identifier().getPath(),
                    "minecraft".equals(k.identifier().getNamespace()) ? 0.1F : 0.0F));
            List<TagKey<DamageType>> tags = new ArrayList<>();
            VANILLA_TAGS.forEach((tag, paths) -> {
                if ("minecraft".equals(k.identifier().getNamespace()) && paths.contains(k.identifier().getPath())) tags.add(tag);
            });
            ref.bindTags(tags);
            return ref;
        });
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource source(ResourceKey<DamageType> key, Vec3 position) {
        return new DamageSource(holder(key), position);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource inWall() {
        return source(DamageTypes.IN_WALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return source(DamageTypes.TRIDENT, trident, owner);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource fireball(Entity fireball, Entity owner) {
        return source(DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource thorns(Entity source) {
        return source(DamageTypes.THORNS, source);
    }

    public DamageSource sonicBoom(Entity attacker) {
        return source(DamageTypes.SONIC_BOOM, attacker);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource sweetBerryBush() {
        return source(DamageTypes.SWEET_BERRY_BUSH);
    }

    public DamageSource cactus() {
        return source(DamageTypes.CACTUS);
    }
}
