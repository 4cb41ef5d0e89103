// Stand-in for Minecraft's class Villager: the vanilla villager.
package net.minecraft.world.entity.npc.villager;

import com.renrito.exfilcraft.mixin.VillagerAccessor;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements VillagerAccessor {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    private VillagerData villagerData;

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    public VillagerData getVillagerData() {
        if (villagerData == null) villagerData = VillagerData.createDefault();
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    // The villager's type, profession and level are saved with it, by their ids.
    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        VillagerData data = getVillagerData();
        data.type().unwrapKey().ifPresent(k -> output.putString("VillagerType", k.identifier().toString()));
        data.profession().unwrapKey().ifPresent(k -> output.putString("Profession", k.identifier().toString()));
        // Type, profession and level go in separate fields and experience is not saved;
        // Minecraft's stores one VillagerData value plus an Xp field.
        output.putInt("VillagerLevel", data.level());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        VillagerData data = getVillagerData();
        data = input.getString("VillagerType").map(net.minecraft.resources.Identifier::tryParse)
                .flatMap(net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE::get).map(data::withType).orElse(data);
        data = input.getString("Profession").map(net.minecraft.resources.Identifier::tryParse)
                .flatMap(net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION::get).map(data::withProfession).orElse(data);
        setVillagerData(data.withLevel(input.getIntOr("VillagerLevel", data.level())));
    }

    public void setVillagerXp(int xp) {
        overrideXp(xp);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        // Always passes, so no trade screen opens; Minecraft's opens trading for a player.
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Empty; Minecraft's rebuilds the villager's brain here.
     */
    public void refreshBrain(ServerLevel level) {
    }

    public void releasePoi(MemoryModuleType<GlobalPos> type) {
    }

    // Stored only; no level-up runs in the stand-in.
    private boolean increaseProfessionLevelOnUpdate;

    @Override
    public void exfilcraft$setIncreaseProfessionLevelOnUpdate(boolean increase) {
        this.increaseProfessionLevelOnUpdate = increase;
    }
}
