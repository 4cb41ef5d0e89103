// Stand-in for Minecraft's class Villager: the vanilla villager.
package net.minecraft.world.entity.npc.villager;

import com.renrito.exfilcraft.mixin.VillagerAccessor;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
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
        return net.minecraft.world.InteractionResult.PASS;
    }

    public void refreshBrain(ServerLevel level) {
    }

    // The bed, job site and meeting point the villager holds a ticket on (null: none yet).
    private final BlockPos[] claims = new BlockPos[3];

    // Its brain at work, plainly (unless its behaviours were taken out): once a second it takes a ticket on the
    // nearest free point of interest within 48 blocks of each kind it holds none of, a bed, its profession's job
    // site and a bell's meeting point; a claim on a point gone or no longer of its kind is let go.
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive() || !getBrain().hasBehaviors()
                || (tickCount + getId()) % 20 != 0) return;
        PoiManager pois = level.getPoiManager();
        for (int i = 0; i < claims.length; i++) {
            Predicate<Holder<PoiType>> kind = i == 0 ? h -> h.is(PoiTypes.HOME)
                    : i == 1 ? getVillagerData().profession().value().heldJobSite() : h -> h.is(PoiTypes.MEETING);
            if (claims[i] != null && pois.getType(claims[i]).filter(kind).isEmpty()) {
                pois.release(claims[i]);
                claims[i] = null;
            }
            if (claims[i] == null) claims[i] = pois.take(kind, (h, pos) -> true, blockPosition(), 48).orElse(null);
        }
    }

    // A villager that dies frees what it claimed.
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!dead || !(level() instanceof ServerLevel level)) return;
        for (int i = 0; i < claims.length; i++) {
            if (claims[i] != null) level.getPoiManager().release(claims[i]);
            claims[i] = null;
        }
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
