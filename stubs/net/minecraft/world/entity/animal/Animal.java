// Stand-in for Minecraft's class Animal: an ageable mob that breeds.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

public class Animal extends AgeableMob {
    // How long a fed animal stays in love, how near a partner must be found and met, how long they court first,
    // and how long parents wait before breeding again.
    private static final int LOVE_TICKS = 600;
    private static final double PARTNER_REACH = 8.0;
    private static final double MEETING_REACH = 3.0;
    private static final int COURTING_TICKS = 60;
    private static final int BREEDING_COOLDOWN = 6000;

    private int inLove;
    private UUID loveCause;
    private int courting;

    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    // Two of a kind, both in love.
    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public void setInLove(Player player) {
        inLove = LOVE_TICKS;
        if (player != null) loveCause = player.getUUID();
    }

    public void resetLove() {
        inLove = 0;
        courting = 0;
    }

    // The player who fed it, while online.
    public ServerPlayer getLoveCause() {
        if (loveCause == null || !(level() instanceof ServerLevel level) || level.getServer() == null) return null;
        return level.getServer().getPlayerList().getPlayer(loveCause);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("InLove", inLove);
        if (loveCause != null) output.putString("LoveCause", loveCause.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inLove = input.getIntOr("InLove", 0);
        input.getString("LoveCause").ifPresent(id -> loveCause = UUID.fromString(id));
    }

    // Its food, held by a player, puts a grown animal not yet in love in love (one is eaten, but in creative); a
    // baby or one in love or still waiting to breed again takes none.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!isFood(held)) return super.mobInteract(player, hand);
        if (getAge() != 0 || !canFallInLove()) return InteractionResult.PASS;
        if (!(level() instanceof ServerLevel)) return InteractionResult.CONSUME;
        if (!player.hasInfiniteMaterials()) held.shrink(1);
        setInLove(player);
        return InteractionResult.SUCCESS_SERVER;
    }

    // On the server love runs out (at once for one not grown); one in love goes to the nearest partner of its kind
    // in love and, met and courted a while, they breed.
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        if (getAge() != 0) resetLove();
        if (inLove <= 0) return;
        inLove--;
        Animal partner = null;
        for (Animal other : level.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(PARTNER_REACH),
                a -> a.isAlive() && canMate(a))) {
            if (partner == null || distanceToSqr(other) < distanceToSqr(partner)) partner = other;
        }
        if (partner == null) {
            courting = 0;
            return;
        }
        getNavigation().moveTo(partner, 1.0);
        if (++courting >= COURTING_TICKS && distanceToSqr(partner) < MEETING_REACH * MEETING_REACH) {
            spawnChildFromBreeding(level, partner);
        }
    }

    // BabyEntitySpawnEvent goes first (cancelled: no birth, and the love is spent all the same); the baby is born
    // where this parent stands, both parents wait before breeding again, and a little experience drops.
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        ServerPlayer cause = getLoveCause() != null ? getLoveCause() : partner.getLoveCause();
        BabyEntitySpawnEvent event = NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(this, partner, cause, child));
        child = event.getChild();
        setAge(BREEDING_COOLDOWN);
        partner.setAge(BREEDING_COOLDOWN);
        resetLove();
        partner.resetLove();
        if (event.isCanceled() || child == null) return;
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntityWithPassengers(child);
        ExperienceOrb.award(level, position(), 1 + random.nextInt(7));
    }
}
