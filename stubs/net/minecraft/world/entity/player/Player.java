// Stand-in for Minecraft's class Player: a named avatar with an inventory, abilities, experience and messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Player extends Avatar implements ContainerUser {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    private final List<Component> receivedMessages = new ArrayList<>();
    private int enchantmentSeed;
    private int attackStrengthTicker;
    private ItemStack lastItemInMainHand = ItemStack.EMPTY;

    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
    }

    // The game's player defaults: a fist's damage of 1 and a walking speed of 0.1.
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.SNEAKING_SPEED);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    // The main hand is the selected hotbar slot; the other slots live on the living entity.
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    ItemStack getEquipmentSlotItem(EquipmentSlot slot) {
        return super.getItemBySlot(slot);
    }

    void setEquipmentSlotItem(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
    }

    // ---- saving: the inventory (equipment included) and ender chest by slot, the selected slot, experience, food ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        saveItems(output.childrenList("Inventory"), inventory);
        saveItems(output.childrenList("EnderItems"), enderChestInventory);
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        output.putInt("XpLevel", experienceLevel);
        output.putInt("XpTotal", totalExperience);
        output.putFloat("XpP", experienceProgress);
        foodData.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        loadItems(input.childrenListOrEmpty("Inventory"), inventory);
        loadItems(input.childrenListOrEmpty("EnderItems"), enderChestInventory);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        experienceLevel = input.getIntOr("XpLevel", 0);
        totalExperience = input.getIntOr("XpTotal", 0);
        experienceProgress = input.getFloatOr("XpP", 0f);
        foodData.readAdditionalSaveData(input);
    }

    private static void saveItems(ValueOutput.ValueOutputList list, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) continue;
            ValueOutput slot = list.addChild();
            slot.putInt("Slot", i);
            slot.store("Item", ItemStack.CODEC, container.getItem(i));
        }
    }

    private static void loadItems(ValueInput.ValueInputList list, Container container) {
        container.clearContent();
        for (ValueInput slot : list) {
            int i = slot.getIntOr("Slot", -1);
            if (i >= 0 && i < container.getContainerSize()) {
                slot.read("Item", ItemStack.CODEC).ifPresent(stack -> container.setItem(i, stack));
            }
        }
    }

    // ---- game mode ----
    public boolean isCreative() {
        return false;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    // The game mode's invulnerability (creative, spectator) keeps off all but what bypasses it (the void, /kill).
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable
                && (source == null || !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    // ---- messages ----
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    // ---- items ----
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, false);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack == null || stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (captureDrops() != null) captureDrops().add(item);
        else level().addFreshEntity(item);
        return item;
    }

    public void take(Entity entity, int amount) {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }

    // ---- death drops ----
    // The inventory drops on death unless the keep-inventory rule holds.
    @Override
    protected void dropEquipment(net.minecraft.server.level.ServerLevel level) {
        if (!level.getGameRules().get(GameRules.KEEP_INVENTORY)) inventory.dropAll();
    }

    @Override
    protected int getBaseExperienceReward(net.minecraft.server.level.ServerLevel level) {
        boolean keep = level.getGameRules().get(GameRules.KEEP_INVENTORY);
        return keep || isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    @Override
    protected boolean isAlwaysExperienceDropper() {
        return true;
    }

    // ---- experience ----
    // PlayerXpEvent.XpChange may cancel or change the amount.
    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        totalExperience = Math.max(0, totalExperience + amount);
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        // Points taken below the level's start take whole levels away (none left: nothing below zero).
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            boolean hadLevel = experienceLevel > 0;
            giveExperienceLevels(-1);
            experienceProgress = hadLevel ? 1.0F + points / getXpNeededForNextLevel() : 0.0F;
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = getRandom().nextInt();
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    // ---- food ----
    public net.minecraft.world.food.FoodData getFoodData() {
        return foodData;
    }

    // Food that is not always edible is eaten only while the player is hungry.
    public boolean canEat(boolean canAlwaysEat) {
        return canAlwaysEat || foodData.needsFood();
    }

    // What tires the player (sprints, jumps, hits given and taken, blocks broken, hunger) costs food, on the server.
    public void causeFoodExhaustion(float exhaustion) {
        if (!level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    // A move the client reports: sprinting on the ground tires by 0.1 a block (walking costs nothing).
    public void checkMovementStatistics(double dx, double dy, double dz) {
        if (isSprinting() && onGround()) causeFoodExhaustion(0.1F * (float) Math.sqrt(dx * dx + dz * dz));
    }

    // A jump tires by 0.05, a sprinting one by 0.2.
    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
        causeFoodExhaustion(isSprinting() ? 0.2F : 0.05F);
    }

    // Damage that lands tires by its type's exhaustion.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!super.hurtServer(level, source, amount)) return false;
        if (source != null) causeFoodExhaustion(source.getFoodExhaustion());
        return true;
    }

    // ---- sleeping ----
    // Trying to sleep in a bed: the game's own problem (too far from the bed, or not dark yet), then
    // CanPlayerSleepEvent, whose problem refuses; with none the player sleeps there.
    public com.mojang.datafixers.util.Either<BedSleepingProblem, net.minecraft.util.Unit> startSleepInBed(BlockPos pos) {
        BedSleepingProblem problem = !isWithinBlockInteractionRange(pos, 1.0) ? BedSleepingProblem.TOO_FAR_AWAY
                : level().isBrightOutside() ? BedSleepingProblem.NOT_POSSIBLE_NOW : null;
        problem = NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(this, pos, problem)).getProblem();
        if (problem != null) return com.mojang.datafixers.util.Either.left(problem);
        startSleeping(pos);
        return com.mojang.datafixers.util.Either.right(net.minecraft.util.Unit.INSTANCE);
    }

    // ---- combat and reach ----
    // The ticks since the last swing or change of held item against the attack speed's delay, up to 1.
    public float getAttackStrengthScale(float partialTicks) {
        float delay = (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTicks) / delay));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    public float getLuck() {
        return 0.0F;
    }

    public boolean isWithinEntityInteractionRange(Entity entity, double extra) {
        return distanceToSqr(entity) <= (3.0 + extra) * (3.0 + extra);
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double d = 4.5 + extra;
        return distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= d * d;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(net.minecraft.world.item.Items.SPYGLASS);
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public void awardStat(Identifier stat) {
        awardStat(Stats.CUSTOM.get(stat));
    }

    public void awardStat(Identifier stat, int amount) {
        awardStat(Stats.CUSTOM.get(stat), amount);
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void resetStat(Stat<?> stat) {
    }

    // ---- the player's hands on the server: the attack key's hit, picking up what lies by them ----

    /**
     * A melee hit: AttackEntityEvent (cancelled: no hit), then the attack damage (the attribute, with the held
     * weapon's modifiers on it, times 0.2 + 0.8 * the attack strength squared) through the target's hurtServer with
     * this player as the source; a living target it lands on takes the attack's own knockback (its attribute, a
     * sprint) away from the player, on top of what any hit from an attacker does. The swing starts the attack
     * strength over before the hit lands, so the damage events read a spent charge.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || !(level() instanceof ServerLevel level)) return;
        ItemStack weapon = getMainHandItem();
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        DamageSource source = damageSources().playerAttack(this);
        resetAttackStrengthTicker();
        boolean hurt = target.hurtServer(level, source, damage);
        if (!hurt) return;
        causeFoodExhaustion(0.1F);
        if (target instanceof LivingEntity living) {
            double knockback = getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (isSprinting() ? 1.0 : 0.0);
            double yaw = Math.toRadians(getYRot());
            if (knockback > 0) living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw), source, damage);
            weapon.hurtEnemy(living, this);
            weapon.postHurtEnemy(living, this);
        }
        setLastHurtMob(target);
    }

    // On the server tick the player touches the item entities and experience orbs within reach of its box. The attack
    // strength counts up, starting over when another item is taken into the main hand, and the food heals or starves.
    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        ItemStack main = getMainHandItem();
        if (!ItemStack.matches(lastItemInMainHand, main)) {
            if (!ItemStack.isSameItem(lastItemInMainHand, main)) resetAttackStrengthTicker();
            lastItemInMainHand = main.copy();
        }
        if (level() instanceof ServerLevel level && isAlive()) foodData.tick(this, level);
        if (level() instanceof ServerLevel level && isAlive() && !isSpectator()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    e -> !e.isRemoved())) {
                item.playerTouch(this);
            }
            for (net.minecraft.world.entity.ExperienceOrb orb : level.getEntitiesOfClass(
                    net.minecraft.world.entity.ExperienceOrb.class, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                orb.playerTouch(this);
            }
        }
    }

    // The ammunition for a ranged weapon: a held one, else the first in the inventory, then what
    // LivingGetProjectileEvent makes of it (a quiver's arrows); empty for none.
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem shooter)) return ItemStack.EMPTY;
        ItemStack found = net.minecraft.world.item.ProjectileWeaponItem.getHeldProjectile(this,
                shooter.getSupportedHeldProjectiles(weapon));
        for (int i = 0; found.isEmpty() && i < inventory.getContainerSize(); i++) {
            if (shooter.getAllSupportedProjectiles(weapon).test(inventory.getItem(i))) found = inventory.getItem(i);
        }
        return net.neoforged.neoforge.common.CommonHooks.getProjectile(this, weapon, found);
    }

    public record BedSleepingProblem(Component message) {
        public static final BedSleepingProblem NOT_POSSIBLE_HERE = new BedSleepingProblem(null);
        public static final BedSleepingProblem NOT_POSSIBLE_NOW =
                new BedSleepingProblem(Component.translatable("block.minecraft.bed.no_sleep"));
        public static final BedSleepingProblem TOO_FAR_AWAY =
                new BedSleepingProblem(Component.translatable("block.minecraft.bed.too_far_away"));
        public static final BedSleepingProblem OBSTRUCTED = new BedSleepingProblem(null);
        public static final BedSleepingProblem OTHER_PROBLEM = new BedSleepingProblem(null);
        public static final BedSleepingProblem NOT_SAFE = new BedSleepingProblem(null);
    }
}
