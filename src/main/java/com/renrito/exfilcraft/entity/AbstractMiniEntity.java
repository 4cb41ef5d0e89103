package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.pet.MiniRecord;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A small companion that can't be hurt, makes no noise and never despawns. An
 * empty-handed click turns it back into its item; once it has an owner, only that
 * player (or a creative player) may stow it.
 */
public abstract class AbstractMiniEntity extends PathfinderMob {
	private @Nullable UUID ownerUuid;

	protected AbstractMiniEntity(EntityType<? extends AbstractMiniEntity> type, Level world) {
		super(type, world);
		// Persistence plus the removeWhenFarAway override keep a placed mini from ever despawning,
		// whatever its distance to players.
		setPersistenceRequired();
		markUntargetable();
		blocksBuilding = false;
		markSilent();

		// A negative malus marks water and lava as impassable, so pathing never routes through
		// them.
		setPathfindingMalus(PathType.WATER, -1.0F);
		setPathfindingMalus(PathType.LAVA, -1.0F);
	}

	/** The item this mini returns to when stowed. */
	protected abstract ItemStack toItemStack();

	/** The item this mini returns to when stowed. */
	public final ItemStack stowItem() {
		return toItemStack();
	}

	/** The sound played when this mini is stowed. */
	protected abstract SoundEvent putAwaySound();

	/** The pitch for {@link #putAwaySound()}; override to fit the sound. */
	protected float putAwayPitch() {
		return 1.0F;
	}

	/** The particle shower when this mini is stowed. */
	protected ParticleOptions putAwayParticle() {
		return ParticleTypes.POOF;
	}

	public void setOwnerUuid(@Nullable UUID uuid) {
		ownerUuid = uuid;
	}

	public @Nullable UUID getOwnerUuid() {
		return ownerUuid;
	}

	/** The owning player, or {@code null} if unclaimed or offline. */
	public @Nullable Player getOwnerPlayer() {
		return ownerUuid == null ? null : level().getPlayerByUUID(ownerUuid);
	}

	/** An unclaimed mini answers anyone; a bound one only its own player (or any creative player). */
	public boolean mayStow(Player player) {
		return ownerUuid == null
				|| ownerUuid.equals(player.getUUID())
				|| player.isCreative();
	}

	private void markUntargetable() {
		setInvulnerable(true);
	}

	@Override
	public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
		return true;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	/** Never despawns. */
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		return false;
	}

	private void markSilent() {
		setSilent(true);
	}

	@Override
	public boolean dampensVibrations() {
		return true;
	}

	@Override
	protected MovementEmission getMovementEmission() {
		return MovementEmission.NONE;
	}

	/**
	 * Emits no game events at all, so the mini sets off no sculk or vibration listeners.
	 */
	@Override
	public void gameEvent(Holder<GameEvent> event, @Nullable Entity source) {
	}

	@Override
	public boolean isIgnoringBlockTriggers() {
		return true;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	/**
	 * With isPushable false as well, the mini neither shoves nor gets shoved.
	 */
	@Override
	protected void pushEntities() {
	}

	// ------------------------------------------------------------------
	// Interaction
	// ------------------------------------------------------------------

	/** Whether the client may currently pick minis with its look-raycast. */
	public static volatile boolean CLIENT_PICK_ALLOWED;

	/** Only pickable on the client, and only while {@link #CLIENT_PICK_ALLOWED} is set. */
	@Override
	public boolean isPickable() {
		// The server side never reports the mini as pickable. The volatile flag makes a write from
		// another thread visible to the client's raycast.
		return level().isClientSide() && CLIENT_PICK_ALLOWED;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Only an empty main hand stows. An item in hand, or the off hand, falls through to the
		// normal mob interaction.
		if (hand == InteractionHand.MAIN_HAND
				&& player.getItemInHand(hand).isEmpty()) {
			if (!mayStow(player)) {
				if (player instanceof ServerPlayer sp) {
					sp.sendSystemMessage(Component.literal("That ")
					.append(getType().getDescription())
					.append(Component.literal(" belongs to someone else.")), true);
				}
				// A refused stow still returns SUCCESS, so the click is consumed on both sides.
				// Only the server player gets the action-bar message.
				return InteractionResult.SUCCESS;
			}
			// Granting the item, effects, record clearing and removal happen only on the server.
			// The client just reports success.
			if (!level().isClientSide()) {
				ItemStack item = toItemStack();
				// If the inventory is full, the item is dropped at the player instead of lost.
				if (!player.getInventory().add(item)) player.drop(item, false);
				level().playSound(null, getX(), getY(), getZ(),
						putAwaySound(), SoundSource.NEUTRAL, 0.6F, putAwayPitch());
				if (level() instanceof ServerLevel server) {
					// 16 particles, 0.3 blocks above the feet, spread 0.3 on each axis at speed
					// 0.4.
					server.sendParticles(putAwayParticle(),
							getX(), getY() + 0.3, getZ(), 16, 0.3, 0.3, 0.3, 0.4);
				}
				// The owner stowing their own mini clears their record of it.
				if (ownerUuid != null && ownerUuid.equals(player.getUUID())) {
					MiniRecord.clear(player);
				}
				discard();
			}
			return InteractionResult.SUCCESS;
		}
		return super.mobInteract(player, hand);
	}

	// ------------------------------------------------------------------
	// Shared setup for the named minis
	// ------------------------------------------------------------------

	/**
	 * Turns this mini into a flyer: a hovering flying move control and no gravity. Call it from the
	 * constructor and pair it with {@link #flyingNavigation(PathfinderMob, Level)}.
	 */
	protected final void becomeFlyer() {
		// 20 caps the turn per tick; true hovers in place instead of sinking when idle.
		this.moveControl = new FlyingMoveControl(this, 20, true);
		this.setNoGravity(true);
	}

	/** Flying navigation that opens no doors and may cross water, for a flying mini. */
	protected static PathNavigation flyingNavigation(PathfinderMob mob, Level level) {
		FlyingPathNavigation nav = new FlyingPathNavigation(mob, level);
		nav.setCanOpenDoors(false);
		nav.setCanFloat(true);
		return nav;
	}

	/**
	 * Creates a mini of {@code type} bound to {@code owner}, placed at ({@code x, y, z}) facing
	 * {@code yaw}, and adds it to the level. Null when the type makes no entity.
	 */
	protected static <T extends AbstractMiniEntity> @Nullable T spawnAt(EntityType<T> type, ServerLevel level,
			double x, double y, double z, float yaw, @Nullable UUID owner) {
		T mini = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (mini == null) return null;
		mini.setOwnerUuid(owner);
		// Placed and turned before it is added, so it enters the world already in place.
		mini.snapTo(x, y, z, yaw, 0.0f);
		mini.setYHeadRot(yaw);
		mini.setYBodyRot(yaw);
		level.addFreshEntity(mini);
		return mini;
	}

	// ------------------------------------------------------------------
	// Persistence
	// ------------------------------------------------------------------

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		// An unclaimed mini writes no "Owner" key.
		if (ownerUuid != null) out.putString("Owner", ownerUuid.toString());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		// Reapplied after the base load so saved flags can't leave the mini hurtable or audible.
		markUntargetable();
		markSilent();
		String owner = in.getStringOr("Owner", "");
		// A missing, empty or malformed "Owner" loads as an unclaimed mini.
		ownerUuid = owner.isEmpty() ? null : tryUuid(owner);
	}

	/**
	 * Returns null instead of throwing when the text is not a UUID.
	 */
	protected static @Nullable UUID tryUuid(String text) {
		try {
			return UUID.fromString(text);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
