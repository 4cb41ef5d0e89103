// Stand-in for Minecraft's class LivingEntity: an entity with health, attributes, equipment and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private AttributeMap attributes;
    private float health;
    private float absorption;
    private float lastHurt;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private Entity lastHurtMob;
    private ItemStack useItem;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private int airSupply = 300;
    private boolean jumping;
    private float speed;
    private Brain<?> brain;
    private CombatTracker combatTracker;
    private BlockPos sleepingPos;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected boolean dead;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float attackAnim;
    public int removeStuckArrowTime;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Health", health);
        // The active effects are kept with the entity, as the game keeps them.
        if (!activeEffects.isEmpty()) {
            output.store("active_effects", MobEffectInstance.CODEC.listOf(), List.copyOf(activeEffects.values()));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        health = input.getFloatOr("Health", health);
        // Read back on, with their attribute modifiers (the attributes themselves are not kept).
        input.read("active_effects", MobEffectInstance.CODEC.listOf())
                .ifPresent(effects -> effects.forEach(effect -> forceAddEffect(effect, null)));
    }

    // ---- attributes and health ----
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    @SuppressWarnings("unchecked")
    public AttributeMap getAttributes() {
        if (attributes == null) {
            AttributeSupplier supplier = getType() == null ? null
                    : DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) getType());
            attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        }
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return getAttributes().getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttributes().getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttributes().getBaseValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    // LivingHealEvent may cancel or change the amount.
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (health > 0.0F) setHealth(health + event.getAmount());
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    // A living entity is what the crosshair (the use key) can aim at.
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    // Absorption reaches no higher than the max absorption attribute (the absorption effect raises it).
    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0.0F, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    public int getArmorValue() {
        return (int) getAttributeValue(Attributes.ARMOR);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    // A living entity's box (and so its eye height) grows with its scale attribute.
    @Override
    public float getBbWidth() {
        return super.getBbWidth() * getScale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * getScale();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // ---- damage and death ----
    // The damage events in the game's order, each read back: incoming (cancel: no hit), the shield's block, then the
    // hurt cooldown: for half a second after a hit (invulnerableTime above 10 of its 20) a new hit lands only by what
    // it adds above the last, and without knockback. The armour and its toughness take their share, absorption takes
    // what it can, then the damage about to land (Pre), recorded in the combat tracker, and what landed (Post); health
    // at 0 dies.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        float blocked = 0.0F;
        if (container.getNewDamage() > 0.0F && isBlocking()) {
            LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(
                    new LivingShieldBlockEvent(this, source, container.getNewDamage(), true));
            if (!block.isCanceled() && block.getBlocked()) {
                blocked = Math.min(block.getBlockedDamage(), container.getNewDamage());
                container.setNewDamage(container.getNewDamage() - blocked);
                if (this instanceof Player) wearShield(block.shieldDamage(), blocked);
            }
        }
        if (blocked > 0.0F && container.getNewDamage() <= 0.0F) return false;
        float landing = container.getNewDamage();
        boolean fresh = invulnerableTime <= 10;
        if (!fresh) {
            if (landing <= lastHurt) return false;
            container.setReduction(DamageContainer.Reduction.INVULNERABILITY, lastHurt);
            container.setNewDamage(landing - lastHurt);
        } else {
            invulnerableTime = 20;
        }
        lastHurt = landing;
        if (source == null || !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            float damage = container.getNewDamage();
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float armor = Math.max(getArmorValue() * 0.2F,
                    Math.min(getArmorValue() - damage / (2.0F + toughness / 4.0F), 20.0F));
            container.setReduction(DamageContainer.Reduction.ARMOR, damage * armor / 25.0F);
            container.setNewDamage(damage * (1.0F - armor / 25.0F));
        }
        float absorbed = Math.min(absorption, Math.max(0.0F, container.getNewDamage()));
        if (absorbed > 0.0F) {
            container.setReduction(DamageContainer.Reduction.ABSORPTION, absorbed);
            container.setNewDamage(container.getNewDamage() - absorbed);
            setAbsorptionAmount(absorption - absorbed);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float dealt = Math.max(0.0F, container.getNewDamage());
        if (dealt > 0.0F) getCombatTracker().recordDamage(source, dealt);
        setHealth(health - dealt);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, container.getOriginalDamage(), dealt, blocked,
                0.0F));
        gameEvent(net.minecraft.world.level.gameevent.GameEvent.ENTITY_DAMAGE);
        if (source != null && source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        if (fresh) knockBackFrom(source, dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    // A living entity is killed by damage that nothing stops, so it dies as any other death.
    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    // A player's blocking shield wears by the event's shield damage, or by its own rule when the event set none.
    private void wearShield(int shieldDamage, float blocked) {
        ItemStack shield = getItemBlockingWith();
        net.minecraft.world.item.component.BlocksAttacks rule = shield == null ? null
                : shield.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS);
        if (rule == null) return;
        int wear = shieldDamage >= 0 ? shieldDamage : rule.itemDamage().apply(blocked);
        if (wear > 0) shield.hurtAndBreak(wear, this, getUsedItemHand());
    }

    // LivingDeathEvent (cancel: no death); then the drops and experience.
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        this.dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    // What the entity drops is gathered for LivingDropsEvent (cancel: nothing dropped), then added to the level.
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean playerKill = lastHurtByPlayer != null;
        captureDrops(new ArrayList<>());
        if (shouldDropLoot(level)) {
            dropFromLootTable(level, source, playerKill);
            dropCustomDeathLoot(level, source, playerKill);
        }
        dropEquipment(level);
        dropExperience(level, source == null ? null : source.getEntity());
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, playerKill)).isCanceled()) {
            for (ItemEntity drop : drops) level.addFreshEntity(drop);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    // Experience drops when a player had hit it (or it always drops), through LivingExperienceDropEvent.
    protected void dropExperience(ServerLevel level, Entity killer) {
        if (!shouldDropExperience() || !(isAlwaysExperienceDropper() || lastHurtByPlayer != null)) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, lastHurtByPlayer, getBaseExperienceReward(level)));
        if (!event.isCanceled()) ExperienceOrb.award(level, position(), event.getDroppedExperience());
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean isAffectedByPotions() {
        return true;
    }

    public boolean isInvertedHealAndHarm() {
        return getType().is(net.minecraft.tags.EntityTypeTags.INVERTED_HEALING_AND_HARM);
    }

    public boolean canAttack(LivingEntity target) {
        return true;
    }

    public boolean hasLineOfSight(Entity entity) {
        return true;
    }

    // How much of it a looker sees: 0.8 while discreet (sneaking); LivingVisibilityEvent then scales that.
    public double getVisibilityPercent(@org.jetbrains.annotations.Nullable Entity lookingEntity) {
        double seen = isDiscrete() ? 0.8 : 1.0;
        return seen * NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingVisibilityEvent(
                this, lookingEntity)).getVisibilityModifier();
    }

    // Knockback posts LivingKnockBackEvent (cancelled: none); the push, less the knockback resistance, goes against
    // the ratio (toward the attacker) and lifts a target standing on the ground.
    public void knockback(double strength, double x, double z) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this,
                (float) strength, x, z));
        if (event.isCanceled()) return;
        double push = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        Vec3 toward = new Vec3(event.getRatioX(), 0.0, event.getRatioZ());
        if (push <= 0.0 || toward.lengthSqr() < 1.0E-5) return;
        Vec3 away = toward.normalize().scale(-push);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2.0 + away.x, onGround() ? Math.min(0.4, v.y / 2.0 + push) : v.y, v.z / 2.0 + away.z);
        hurtMarked = true;
    }

    // The knockback taken from a hit, with its source and damage (overridden by the mod's piglins).
    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        knockback(strength, x, z);
    }

    // Damage with an attacker behind it knocks the target back from where the hit came.
    private void knockBackFrom(DamageSource source, float damage) {
        Vec3 from = source == null || source.getEntity() == null || source.getEntity() == this ? null
                : source.getSourcePosition() != null ? source.getSourcePosition() : source.getEntity().position();
        if (from != null) knockback(0.4, from.x - getX(), from.z - getZ(), source, damage);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount; // a hurt-by target goal answers each new hurt once
        if (mob instanceof Player p) lastHurtByPlayer = p;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer;
    }

    public void setLastHurtByPlayer(Player player, int memoryTime) {
        this.lastHurtByPlayer = player;
    }

    public Entity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
    }

    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    public CombatTracker getCombatTracker() {
        if (combatTracker == null) combatTracker = new CombatTracker(this);
        return combatTracker;
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return getType() == null ? Optional.empty() : getType().getDefaultLootTable();
    }

    protected boolean shouldDropLoot(ServerLevel level) {
        return true;
    }

    public boolean shouldDropExperience() {
        return true;
    }

    protected void doHurtEquipment(DamageSource source, float damage, EquipmentSlot... slots) {
    }

    protected void hurtArmor(DamageSource source, float damage) {
    }

    protected void playHurtSound(DamageSource source) {
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    // As the game does each server tick: a slot whose stack changed since the last look posts
    // LivingEquipmentChangeEvent.
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack was = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(was, now)) continue;
            lastEquipment.put(slot, now.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, was, now));
            equipmentModifiers(was, slot, false);
            equipmentModifiers(now, slot, true);
        }
    }

    // What a stack gives in that slot (its ATTRIBUTE_MODIFIERS for the slot's group) goes on or comes off.
    private void equipmentModifiers(ItemStack stack, EquipmentSlot slot, boolean on) {
        var modifiers = stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        for (var entry : modifiers.modifiers()) {
            if (!entry.slot().test(slot)) continue;
            AttributeInstance instance = getAttribute(entry.attribute());
            if (on) instance.addOrUpdateTransientModifier(entry.modifier());
            else instance.removeModifier(entry.modifier().id());
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, stack);
    }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public boolean isHolding(Predicate<ItemStack> test) {
        return test.test(getMainHandItem()) || test.test(getOffhandItem());
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemHeldByArm(HumanoidArm arm) {
        return arm == getMainArm() ? getMainHandItem() : getOffhandItem();
    }

    public Iterable<ItemStack> getArmorSlots() {
        ArrayList<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) out.add(getItemBySlot(slot));
        }
        return out;
    }

    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    protected void triggerOnDeathMobEffects(ServerLevel level, RemovalReason reason) {
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        net.minecraft.world.item.equipment.Equippable eq = stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        return eq != null ? eq.slot() : EquipmentSlot.MAINHAND;
    }

    public net.minecraft.world.item.component.AttackRange getAttackRangeWith(ItemStack stack) {
        return new net.minecraft.world.item.component.AttackRange(0.0F, 3.0F, 0.0F, 5.0F, 0.3F, 1.0F);
    }

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
    }

    @Override
    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public boolean isBlocking() {
        return getItemBlockingWith() != null;
    }

    // The item in use blocks when it carries BLOCKS_ATTACKS (no block delay is kept here).
    public ItemStack getItemBlockingWith() {
        ItemStack using = getUseItem();
        return isUsingItem() && !using.isEmpty() && using.has(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS) ? using : null;
    }

    public boolean attackable() {
        return true;
    }

    // The table rolled for the dead entity where it fell, with what killed it (and the player, on a player's kill).
    public void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill,
            ResourceKey<LootTable> lootTable, java.util.function.Consumer<ItemStack> output) {
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withOptionalParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source == null ? null : source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source == null ? null : source.getDirectEntity());
        if (playerKill && lastHurtByPlayer != null) {
            params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer).withLuck(lastHurtByPlayer.getLuck());
        }
        level.getServer().reloadableRegistries().getLootTable(lootTable).getRandomItems(
                params.create(LootContextParamSets.ENTITY), output);
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill) {
        getLootTable().ifPresent(table -> dropFromLootTable(level, source, playerKill, table,
                stack -> spawnAtLocation(level, stack)));
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    // A new effect starts (MobEffectEvent.Added, its attribute modifiers on); a present one takes a longer or
    // stronger one.
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance present = activeEffects.get(effect.getEffect());
        if (present == null) {
            activeEffects.put(effect.getEffect(), effect);
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
            effectModifiers(effect, true);
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
            return true;
        }
        if (!present.update(effect)) return false;
        effectModifiers(present, true);
        return true;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.put(effect.getEffect(), effect);
        if (old != null) effectModifiers(old, false);
        effectModifiers(effect, true);
    }

    // Puts the effect's attribute modifiers on (replacing any with the same id) or takes them off.
    private void effectModifiers(MobEffectInstance effect, boolean on) {
        effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance == null) return;
            instance.removeModifier(modifier.id());
            if (on) instance.addTransientModifier(modifier);
        });
        if (!on) setAbsorptionAmount(absorption); // a max absorption lowered takes the absorption above it
    }

    // Each effect ticks when it asks to (an effect whose tick says stop ends), then counts down; one that runs
    // out posts MobEffectEvent.Expired and comes off.
    protected void tickEffects(ServerLevel level) {
        for (Holder<MobEffect> key : List.copyOf(activeEffects.keySet())) {
            MobEffectInstance effect = activeEffects.get(key);
            if (effect == null) continue;
            boolean going = !effect.endsWithin(0)
                    && (!key.value().shouldApplyEffectTickThisTick(effect.getDuration(), effect.getAmplifier())
                    || key.value().applyEffectTick(level, this, effect.getAmplifier()));
            if (going && effect.tickDown()) continue;
            if (activeEffects.get(key) != effect) continue;
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
            activeEffects.remove(key);
            effectModifiers(effect, false);
        }
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    // MobEffectEvent.Remove may keep the effect on.
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance present = activeEffects.get(effect);
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, present, effect)).isCanceled()) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effectModifiers(removed, false);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> effect : List.copyOf(activeEffects.keySet())) any |= removeEffect(effect);
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    // ---- using items ----
    // The ammunition for a ranged weapon; a player and a monster have theirs.
    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    public boolean isUsingItem() {
        return useItem != null && !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem == null ? ItemStack.EMPTY : useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    // Starting a use posts LivingEntityUseItemEvent.Start (cancelled: not used); the use then counts down from the
    // event's duration, and one that reaches 0 completes (an item with no duration is used until released).
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return;
        var start = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start(
                this, stack, stack.getUseDuration(this)));
        if (start.isCanceled()) return;
        this.usedItemHand = hand;
        this.useItem = stack;
        this.useItemRemaining = start.getDuration();
    }

    // One tick of a use: it stops when the hand no longer holds the item; else the item's use tick, then the count.
    private void tickUsingItem() {
        ItemStack held = getItemInHand(usedItemHand);
        if (!held.is(useItem.getItem())) {
            stopUsingItem();
            return;
        }
        useItem = held;
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        // Eating or drinking is heard every fourth tick of it, as its sound goes.
        var eaten = useItem.get(net.minecraft.core.component.DataComponents.CONSUMABLE);
        if (eaten != null && useItemRemaining % 4 == 0) {
            gameEvent(eaten.animation() == net.minecraft.world.item.ItemUseAnimation.DRINK
                    ? net.minecraft.world.level.gameevent.GameEvent.DRINK : net.minecraft.world.level.gameevent.GameEvent.EAT);
        }
        // An item used on release (a charged crossbow) stays in use until let go.
        if (isUsingItem() && --useItemRemaining == 0 && level() instanceof ServerLevel
                && !useItem.getItem().useOnRelease(useItem)) completeUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = null;
        this.useItemRemaining = 0;
    }

    // Letting go of the use: the item's release (a bow shoots), then the use ends.
    public void releaseUsingItem() {
        ItemStack used = getUseItem();
        if (!used.isEmpty()) used.getItem().releaseUsing(used, level(), this, useItemRemaining);
        stopUsingItem();
    }

    // A use run to its end: what the item's finish gives (food eaten) goes into the hand.
    protected void completeUsingItem() {
        ItemStack used = getUseItem();
        InteractionHand hand = usedItemHand;
        ItemStack result = used.getItem().finishUsingItem(used, level(), this);
        if (result != used) setItemInHand(hand, result);
        stopUsingItem();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? getUseItem().getUseDuration(this) - useItemRemaining : 0;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingingArm = hand;
    }

    protected void updateSwingTime() {
    }

    public float getAttackAnim(float partialTicks) {
        return attackAnim;
    }

    // ---- ticking ----
    // On the server the entity's tick looks at its equipment and ticks its effects; a dead one is removed 20 ticks on.
    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        // The last attacker is forgotten 100 ticks after its hit.
        if (lastHurtByMob != null && tickCount - lastHurtByMobTimestamp > 100) lastHurtByMob = null;
        if (level() instanceof ServerLevel server) {
            detectEquipmentUpdates();
            tickEffects(server);
        }
        if (isUsingItem()) tickUsingItem();
        if (isDeadOrDying()) tickDeath();
    }

    // On the server a living entity moves by its motion each tick, as the game's travel does plainly: its gravity
    // pulls it down onto the floor below it (none in water, nor where no floor lies below), walls stop it (Entity.move),
    // and the ground, the air or water slows it. A rider, a flyer holding itself up (no gravity) keeps its height, and
    // a player at rest stays where put (their own fall is their client's): only a push moves them.
    @Override
    public void tick() {
        super.tick();
        aiStep(); // the game's living tick takes its aiStep (a mob's mind runs in it), before the move
        if (!(level() instanceof ServerLevel) || !isAlive() || isPassenger() || noPhysics) return;
        if (this instanceof Player p && (p.isSpectator() || p.getAbilities().flying)) return;
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0E-7 && (onGround() || isNoGravity() || this instanceof Player)) return; // at rest
        boolean water = isInWater();
        double floor = water || isNoGravity() && v.y >= 0.0 ? Double.NaN : floorBelow();
        if (!water && !isNoGravity() && getY() > floor) v = v.add(0.0, -getAttributeValue(Attributes.GRAVITY), 0.0);
        boolean landed = v.y < 0.0 && getY() + v.y <= floor;
        setDeltaMovement(v);
        move(MoverType.SELF, new Vec3(v.x, landed ? Math.min(0.0, floor - getY()) : v.y, v.z));
        v = getDeltaMovement(); // less what a wall stopped
        double slow = water ? 0.8 : landed || onGround() ? 0.546 : 0.91;
        double vy = landed || verticalCollision ? 0.0 : v.y * (water ? 0.8 : 0.98);
        setDeltaMovement(Math.abs(v.x * slow) < 0.003 ? 0.0 : v.x * slow, Math.abs(vy) < 0.003 ? 0.0 : vy,
                Math.abs(v.z * slow) < 0.003 ? 0.0 : v.z * slow);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved() && level() instanceof ServerLevel) remove(RemovalReason.KILLED);
    }

    // ---- movement and state ----
    // On the server an entity that is not immobile takes its AI's step.
    public void aiStep() {
        if (level() instanceof ServerLevel && !isImmobile()) serverAiStep();
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected void pushEntities() {
    }

    protected void doPush(Entity entity) {
    }

    public boolean onClimbable() {
        return false;
    }

    // A living entity steps up as high as its step height.
    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // A jump off the ground: the jump strength as upward motion, which the entity's motion then carries.
    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, getAttributeValue(Attributes.JUMP_STRENGTH), v.z);
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    public boolean isFallFlying() {
        return false;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public float getVisualRotationYInDegrees() {
        return yBodyRot;
    }

    public AABB getHitbox() {
        return getBoundingBox();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // The block holds the entity: its next move goes at the multiplier's share of the pace (see Entity.move).
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        fallDistance = 0.0;
        stuckSpeedMultiplier = speedMultiplier;
    }

    public void resetCurrentImpulseContext() {
    }

    public Brain<?> getBrain() {
        if (brain == null) brain = new Brain<>();
        return brain;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean isSensitiveToWater() {
        return false;
    }
}
