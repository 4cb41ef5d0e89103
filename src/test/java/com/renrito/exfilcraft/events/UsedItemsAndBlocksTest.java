package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.block.RustyDoorBlock;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.MimicEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload;
import com.renrito.exfilcraft.raid.Mimics;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Items and blocks in use: bundles and quivers, key rings on vaults, rusty doors, mimics in a blast, bells, residents, the butcher knife, unlocked crates. */
class UsedItemsAndBlocksTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    private ServerPlayer outside(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    private static InteractionResult click(ServerPlayer p, BlockPos pos, Direction face, double y) {
        return Hands.use(p, new BlockHitResult(new Vec3(pos.getX() + 0.5, y, pos.getZ() + 0.5), face, pos, false));
    }

    private static PlayerInteractEvent.EntityInteract interact(ServerPlayer p, Entity target) {
        var e = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
        NeoForge.EVENT_BUS.post(e);
        return e;
    }

    private static ItemStack bundleOf(net.minecraft.world.item.Item kind, ItemStack... content) {
        ItemStack b = new ItemStack(kind);
        List<ItemStackTemplate> list = new ArrayList<>();
        for (ItemStack s : content) list.add(ItemStackTemplate.fromNonEmptyStack(s));
        b.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(list));
        return b;
    }

    private static int countIn(ItemStack bundle, net.minecraft.world.item.Item item) {
        return bundle.get(DataComponents.BUNDLE_CONTENTS).itemCopyStream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void anOffHandBundleBanksPickupsAndAQuiverOnlyAmmo() {
        ServerPlayer p = outside("bundleBanker");
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        p.setItemInHand(InteractionHand.OFF_HAND, bundle);
        assertTrue(Hands.pickUp(p, new ItemStack(Items.FLINT, 3)));
        assertEquals(3, countIn(p.getOffhandItem(), Items.FLINT));
        assertEquals(0, p.getInventory().countItem(Items.FLINT), "banked, so no normal pickup");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.QUIVER.get()));
        assertTrue(Hands.pickUp(p, new ItemStack(Items.STONE)));
        assertEquals(1, p.getInventory().countItem(Items.STONE), "a quiver leaves stone to the normal pickup");
        assertTrue(Hands.pickUp(p, new ItemStack(Items.ARROW, 4)));
        assertEquals(4, countIn(p.getOffhandItem(), Items.ARROW));
        assertEquals(0, p.getInventory().countItem(Items.ARROW));
    }

    @Test
    void aBowDrawsFromACarriedQuiverWhichIsChargedOnTheNextTick() {
        ServerPlayer p = outside("quiverArcher");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        p.getInventory().setItem(12, bundleOf(ModItems.QUIVER.get(), new ItemStack(Items.ARROW, 5)));
        var shot = new LivingGetProjectileEvent(p, p.getMainHandItem(), ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(shot);
        assertTrue(shot.getProjectileItemStack().is(Items.ARROW));
        shot.getProjectileItemStack().shrink(1); // vanilla fires one
        host.tick();
        assertEquals(4, countIn(p.getInventory().getItem(12), Items.ARROW));
        host.tick();
        assertEquals(4, countIn(p.getInventory().getItem(12), Items.ARROW), "a loan is settled once");
    }

    @Test
    void aKeyRingLeavesAVaultThatHasNotWokenAlone() {
        ServerPlayer p = outside("vaultOpener");
        ServerLevel ow = host.server().overworld();
        BlockPos pos = new BlockPos(40, 64, 40);
        ow.setBlock(pos, Blocks.VAULT.defaultBlockState(), 3); // inactive until a tick finds a player near
        p.setItemInHand(InteractionHand.MAIN_HAND, bundleOf(ModItems.KEY_RING.get(), new ItemStack(Items.TRIAL_KEY, 2)));
        Hands.use(p, pos);
        assertEquals(2, countIn(p.getMainHandItem(), Items.TRIAL_KEY));
    }

    private static void door(ServerLevel level, BlockPos lower) {
        var base = ModBlocks.RUSTY_DOOR.get().defaultBlockState();
        level.setBlock(lower, base.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
        level.setBlock(lower.above(), base.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Test
    void aRustyDoorAwaySpendsOneKeyButItsPlotOwnerUnlocksForFree() {
        ServerPlayer p = outside("rustyDoorRaider");
        ServerLevel ow = host.server().overworld();
        BlockPos lower = new BlockPos(44, 64, 40);
        door(ow, lower);
        Hands.use(p, lower);
        assertFalse(RustyDoorBlock.isUnlocked(ow.getBlockState(lower)), "no key, still locked");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUSTY_KEY.get(), 2));
        Hands.use(p, lower.above());
        assertTrue(RustyDoorBlock.isUnlocked(ow.getBlockState(lower)));
        assertTrue(RustyDoorBlock.isUnlocked(ow.getBlockState(lower.above())));
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(Earned.has(p, "exfiltration/breaking_and_entering"));

        ServerPlayer owner = host.login("rustyDoorOwner", false);
        ServerLevel home = level(ModDimensions.homeLevelKey(owner.getUUID()));
        BlockPos at = new BlockPos(ModAttachments.get(owner).plotOriginX(0) + 3, 64, ModAttachments.get(owner).plotOriginZ(0) + 3);
        door(home, at);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUSTY_KEY.get()));
        Hands.use(owner, at);
        assertTrue(RustyDoorBlock.isUnlocked(home.getBlockState(at)));
        assertEquals(1, owner.getMainHandItem().getCount(), "no key spent at home");
    }

    @Test
    void aBlastSpringsTheArmedMimicsItWouldDestroyAndSparesTheirBlocks() {
        ServerLevel raid = level(ModDimensions.raidLevelKey("overworld"));
        BlockPos blasted = new BlockPos(70, 64, 60), plain = new BlockPos(72, 64, 60);
        Mimics.stamp(raid, blasted);
        raid.setBlock(plain, Blocks.CHEST.defaultBlockState(), 3);
        raid.explode(null, blasted.getX() + 0.5, blasted.getY() + 0.5, blasted.getZ() + 0.5, 4f, Level.ExplosionInteraction.TNT);
        assertTrue(raid.getBlockState(plain).isAir(), "the plain chest is blown up");
        assertTrue(raid.getBlockState(blasted).isAir(), "the mimic's chest is taken out of the blast");
        assertFalse(Mimics.isArmed(raid, blasted));
        assertTrue(java.util.stream.StreamSupport.stream(raid.getAllEntities().spliterator(), false)
                .anyMatch(e -> e instanceof MimicEntity && e.blockPosition().closerThan(blasted, 2)), "a mimic woke in its place");
    }

    private PlotVillagerEntity resident(ServerPlayer owner, ServerLevel home, BlockPos at) {
        PlayerHomeData data = ModAttachments.get(owner);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        pv.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        home.addFreshEntity(pv);
        return pv;
    }

    @Test
    void ringingABellOnThePlotGathersItsResidentsForFifteenSeconds() {
        ServerPlayer owner = host.login("bellRinger", false);
        ServerLevel home = level(ModDimensions.homeLevelKey(owner.getUUID()));
        PlayerHomeData data = ModAttachments.get(owner);
        BlockPos bell = new BlockPos(data.plotOriginX(0) + 1, 64, data.plotOriginZ(0) + 1);
        PlotVillagerEntity pv = resident(owner, home, bell.east(3));
        home.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        click(owner, bell, Direction.UP, bell.getY() + 0.5);
        assertNull(pv.gatherTarget(home.getGameTime()), "the top face does not ring");
        Direction side = home.getBlockState(bell).getValue(net.minecraft.world.level.block.BellBlock.FACING);
        click(owner, bell, side, bell.getY() + 0.5);
        assertEquals(bell, pv.gatherTarget(home.getGameTime()));
        assertNull(pv.gatherTarget(home.getGameTime() + 300), "the gather lasts 300 ticks");
    }

    @Test
    void aResidentOpensItsMenuForItsOwnerOnlyAlsoFromItsBed() {
        ServerPlayer owner = host.login("residentCaller", false), stranger = host.login("residentPeeker", false);
        ServerLevel home = level(ModDimensions.homeLevelKey(owner.getUUID()));
        PlayerHomeData data = ModAttachments.get(owner);
        BlockPos at = new BlockPos(data.plotOriginX(0) + 2, 64, data.plotOriginZ(0) + 4);
        owner.teleportTo(home, at.getX(), 64, at.getZ() - 1, Set.of(), 0f, 0f, false);
        stranger.teleportTo(home, at.getX(), 64, at.getZ() - 1, Set.of(), 0f, 0f, false);
        PlotVillagerEntity pv = resident(owner, home, at);
        assertTrue(interact(owner, pv).isCanceled());
        assertEquals(1, owner.getReceivedPayloads().stream().filter(OpenPlotVillagerMenuPayload.class::isInstance).count());
        assertTrue(interact(stranger, pv).isCanceled(), "a resident never falls through to trading");
        assertTrue(stranger.getReceivedPayloads().stream().noneMatch(OpenPlotVillagerMenuPayload.class::isInstance));
        home.setBlock(at, Blocks.RED_BED.defaultBlockState(), 3);
        pv.startSleeping(at);
        Hands.use(owner, at);
        assertEquals(2, owner.getReceivedPayloads().stream().filter(OpenPlotVillagerMenuPayload.class::isInstance).count());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void theOwnerCannotHurtHisPetExceptByCullingItWithTheButcherKnife() {
        ServerPlayer owner = outside("petKeeper"), other = outside("petStranger");
        TamableAnimal pet = new TamableAnimal((EntityType) EntityTypes.PARROT, owner.level());
        pet.tame(owner);
        assertFalse(pet.hurtServer(owner.level(), owner.damageSources().source(
                net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, owner), 3f));
        assertTrue(pet.hurtServer(owner.level(), other.damageSources().source(
                net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, other), 3f));
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BUTCHER_KNIFE.get()));
        assertFalse(interact(other, pet).isCanceled(), "not his pet");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BUTCHER_KNIFE.get()));
        assertTrue(interact(owner, pet).isCanceled());
        assertTrue(pet.isDeadOrDying());
        assertEquals(1, owner.getMainHandItem().getDamageValue());
    }

    @Test
    void anUnlockedAirDropCrateBreaksForXpScaledByItsTier() {
        ServerPlayer p = outside("crateOpener");
        ServerLevel ow = host.server().overworld();
        BlockPos pos = new BlockPos(48, 64, 40);
        var state = ModBlocks.AIR_DROP_CRATE_2.get().defaultBlockState();
        ow.setBlock(pos, state, 3);
        if (!(ow.getBlockEntity(pos) instanceof com.renrito.exfilcraft.block.AirDropCrateBlockEntity))
            ow.setBlockEntity(new com.renrito.exfilcraft.block.AirDropCrateBlockEntity(pos, state));
        var crate = (com.renrito.exfilcraft.block.AirDropCrateBlockEntity) ow.getBlockEntity(pos);
        crate.unlock();
        assertTrue(p.gameMode.destroyBlock(pos), "an unlocked crate breaks");
        int xp = java.util.stream.StreamSupport.stream(ow.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof net.minecraft.world.entity.ExperienceOrb && e.blockPosition().closerThan(pos, 1.5))
                .mapToInt(e -> ((net.minecraft.world.entity.ExperienceOrb) e).getValue()).sum();
        assertEquals(com.renrito.exfilcraft.config.ExfilCraftConfig.AIR_DROP_CRATE_BREAK_XP.get() * crate.keyTier(), xp);
    }
}
