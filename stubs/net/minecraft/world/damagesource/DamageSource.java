// Stand-in for Minecraft's class DamageSource: a damage type holder with the causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity == null ? null : directEntity.position();
    }

    public Vec3 sourcePositionRaw() {
        return damageSourcePosition;
    }

    public ItemStack getWeaponItem() {
        return null;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type == null ? "generic" : type.value().msgId();
    }

    public float getFoodExhaustion() {
        return type == null ? 0.0F : type.value().exhaustion();
    }

    public boolean is(TagKey<DamageType> tag) {
        return type != null && type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type != null && type.is(key);
    }

    public boolean isCreativePlayer() {
        return false;
    }

    public boolean scalesWithDifficulty() {
        return false;
    }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        // The game's translatable death.attack.<id>: the victim's name, then the killer's; without a killer of
        // its own the victim's kill credit is named in the key's .player form. The fallback only reads plainly
        // where no language file has the key.
        String key = "death.attack." + getMsgId();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        if (killer != null) {
            return Component.translatableWithFallback(key, "%1$s was killed by %2$s", victim.getDisplayName(),
                    killer.getDisplayName());
        }
        LivingEntity credit = victim.getKillCredit();
        if (credit != null) {
            return Component.translatableWithFallback(key + ".player", "%1$s died fighting %2$s", victim.getDisplayName(),
                    credit.getDisplayName());
        }
        return Component.translatableWithFallback(key, "%1$s died", victim.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
