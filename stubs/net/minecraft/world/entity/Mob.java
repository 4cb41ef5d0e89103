// Stand-in for Minecraft's class Mob: a living entity with goals, navigation, a target and drop chances (its mind runs).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    public GoalSelector goalSelector = new GoalSelector();
    public GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected int xpReward;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean spawnCancelled;
    private boolean noAi;
    private boolean aggressive;
    private boolean canPickUpLoot;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;
    private Entity leashHolder;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.sensing = new Sensing(this);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    // A server mob with its AI on: its target selector, then its goal selector (a full step every other tick, the
    // goals that ask for every tick between), then its navigation, then its own customServerAiStep.
    @Override
    protected void serverAiStep() {
        if (isNoAi() || !(level() instanceof ServerLevel level)) return;
        sensing.tick();
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public LivingEntity getTarget() {
        return target;
    }

    // LivingChangeTargetEvent may cancel the change or pick another target.
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    // Set when a FinalizeSpawnEvent refused the spawn: the spawning caller leaves the mob out of the level.
    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean spawnCancelled) {
        this.spawnCancelled = spawnCancelled;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random,
            DifficultyInstance difficulty) {
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // A living mob answers a player's interaction through its own mobInteract; a lead held to one not yet led
    // puts it on the player's lead first, and is spent.
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (isAlive() && held.is(net.minecraft.world.item.Items.LEAD) && !isLeashed() && canBeLeashed()) {
            if (!(level() instanceof ServerLevel)) return InteractionResult.SUCCESS;
            setLeashedTo(player, true);
            held.shrink(1);
            return InteractionResult.SUCCESS_SERVER;
        }
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    // A melee hit: its attack damage, as a mob's attack, through the target's damage events.
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hurt) setLastHurtMob(target);
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return distanceToSqr(target) <= 4.0;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    public void spawnAnim() {
    }

    // ---- drops ----
    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public DropChances getDropChances() {
        return new DropChances(Map.copyOf(dropChances));
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        dropChances.put(slot, 2.0F);
    }

    // Worn and held stacks drop by their slot's chance (default 0.085): above 1 always, otherwise only on a
    // player's kill.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
            boolean killedByPlayer) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            if (stack.isEmpty() || !(killedByPlayer || chance > 1.0F) || random.nextFloat() >= chance) continue;
            spawnAtLocation(level, stack);
            setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return xpReward;
    }

    // ---- home ----
    public boolean hasHome() {
        return homeRadius != -1;
    }

    public BlockPos getHomePosition() {
        return homePosition;
    }

    public int getHomeRadius() {
        return homeRadius;
    }

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public void clearHome() {
        this.homeRadius = -1;
    }

    public boolean isWithinHome() {
        return isWithinHome(blockPosition());
    }

    public boolean isWithinHome(BlockPos pos) {
        if (homeRadius == -1) return true;
        double dx = pos.getX() - homePosition.getX();
        double dy = pos.getY() - homePosition.getY();
        double dz = pos.getZ() - homePosition.getZ();
        return dx * dx + dy * dy + dz * dz < (double) homeRadius * homeRadius;
    }

    // ---- leash ----
    public Entity getLeashHolder() {
        // A leash read from the save finds its holder by UUID once both are back in the level.
        if (leashHolder == null && leashHolderId != null && level() instanceof ServerLevel server) {
            leashHolder = server.getEntity(leashHolderId);
            if (leashHolder != null) leashHolderId = null;
        }
        return leashHolder;
    }

    public boolean isLeashed() {
        return getLeashHolder() != null;
    }

    @org.jetbrains.annotations.Nullable
    private java.util.UUID leashHolderId;

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        java.util.UUID holder = leashHolder != null ? leashHolder.getUUID() : leashHolderId;
        if (holder != null) output.putString("leash", holder.toString());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getString("leash").ifPresent(id -> leashHolderId = java.util.UUID.fromString(id));
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
    }

    public void removeLeash() {
        this.leashHolder = null;
        this.leashHolderId = null;
    }

    public void dropLeash() {
        this.leashHolder = null;
        this.leashHolderId = null;
    }

    public boolean canBeLeashed() {
        return true;
    }

    // ---- pathfinding ----
    public float getPathfindingMalus(PathType type) {
        Float v = pathfindingMalus.get(type);
        return v == null ? type.getMalus() : v;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    // ---- conversion ----
    @SuppressWarnings("unchecked")
    public <T extends Mob> T convertTo(EntityType<T> entityType, ConversionParams params, EntitySpawnReason spawnReason,
            ConversionParams.AfterConversion<T> afterConversion) {
        if (isRemoved()) return null;
        T converted = entityType.create(level(), spawnReason);
        if (converted == null) return null;
        converted.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        if (params != null && params.keepEquipment()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) converted.setItemSlot(slot, getItemBySlot(slot).copy());
        }
        if (afterConversion != null) afterConversion.finalizeConversion(converted);
        level().addFreshEntity(converted);
        discard();
        return converted;
    }

    public <T extends Mob> T convertTo(EntityType<T> entityType, ConversionParams params,
            ConversionParams.AfterConversion<T> afterConversion) {
        return convertTo(entityType, params, EntitySpawnReason.CONVERSION, afterConversion);
    }

    public ItemStack equipItemIfPossible(ServerLevel level, ItemStack stack) {
        return ItemStack.EMPTY;
    }
}
