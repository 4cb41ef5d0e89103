// Stand-in for Minecraft's class LivingEntity: an entity with health, attributes, equipment and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private AttributeMap attributes;
    private float health;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob;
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
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        health = input.getFloatOr("Health", health);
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

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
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
        return 0.0F;
    }

    public void setAbsorptionAmount(float amount) {
    }

    public int getArmorValue() {
        return (int) getAttributeValue(Attributes.ARMOR);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // ---- damage and death ----
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        setHealth(health - amount);
        if (source != null && source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        this.dead = true;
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

    public void knockback(double strength, double x, double z) {
    }

    // The knockback taken from a hit, with its source and damage (overridden by the mod's piglins).
    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        knockback(strength, x, z);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        if (mob instanceof Player p) lastHurtByPlayer = p;
    }

    public int getLastHurtByMobTimestamp() {
        return 0;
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
        return Optional.empty();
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

    public void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill,
            ResourceKey<LootTable> lootTable, java.util.function.Consumer<ItemStack> output) {
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill) {
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        activeEffects.put(effect.getEffect(), effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    // ---- using items ----
    public boolean isUsingItem() {
        return useItem != null && !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem == null ? ItemStack.EMPTY : useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public void startUsingItem(InteractionHand hand) {
        this.usedItemHand = hand;
        this.useItem = getItemInHand(hand);
        this.useItemRemaining = 72000;
    }

    public void stopUsingItem() {
        this.useItem = null;
        this.useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        stopUsingItem();
    }

    protected void completeUsingItem() {
        stopUsingItem();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? 72000 - useItemRemaining : 0;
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

    // ---- movement and state ----
    public void aiStep() {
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

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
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

    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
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
