// Stand-in for Minecraft's class Sheep: the vanilla sheep.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Sheep extends Animal {
    // The wool's colour in the low four bits and the shorn flag above them, synced so a client draws it.
    private static final EntityDataAccessor<Byte> DATA_WOOL_ID = SynchedEntityData.defineId(Sheep.class,
            EntityDataSerializers.BYTE);
    private static final int SHEARED = 0x10;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WOOL_ID, (byte) 0);
    }

    // The shorn state and the colour are kept with the sheep.
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Sheared", isSheared());
        output.putByte("Color", (byte) getColor().getId());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setSheared(input.getBooleanOr("Sheared", false));
        setColor(DyeColor.byId(input.getByteOr("Color", (byte) 0)));
    }

    public boolean isSheared() {
        return (entityData.get(DATA_WOOL_ID) & SHEARED) != 0;
    }

    public void setSheared(boolean sheared) {
        byte wool = entityData.get(DATA_WOOL_ID);
        entityData.set(DATA_WOOL_ID, (byte) (sheared ? wool | SHEARED : wool & ~SHEARED));
    }

    public DyeColor getColor() {
        return DyeColor.byId(entityData.get(DATA_WOOL_ID) & 0x0F);
    }

    public void setColor(DyeColor color) {
        byte wool = entityData.get(DATA_WOOL_ID);
        entityData.set(DATA_WOOL_ID, (byte) (wool & 0xF0 | color.getId() & 0x0F));
    }

    public boolean readyForShearing() {
        return isAlive() && !isSheared() && !isBaby();
    }

    // Sheep eat wheat.
    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return EntityTypes.SHEEP.create(level, EntitySpawnReason.BREEDING);
    }

    // Shears on a sheep ready for it shear it on the server, and wear by one.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.SHEARS)) return super.mobInteract(player, hand);
        if (!(level() instanceof ServerLevel server) || !readyForShearing()) return InteractionResult.CONSUME;
        shear(server, SoundSource.PLAYERS, held);
        held.hurtAndBreak(1, player, hand);
        return InteractionResult.SUCCESS_SERVER;
    }

    // Shorn, the sheep drops one to three wool of its colour; no sound in the stand-in.
    public void shear(ServerLevel level, SoundSource source, ItemStack shears) {
        setSheared(true);
        Item wool = BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(getColor().getName() + "_wool"))
                .orElse(Items.WHITE_WOOL);
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) spawnAtLocation(level, new ItemStack(wool), 1.0F);
    }
}
