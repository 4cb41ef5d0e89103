// Stand-in for Minecraft's class ServerPlayerGameMode: the game mode a server player is in, and what the player's
// clicks on blocks do on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    public boolean isSurvival() {
        return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE;
    }

    // ---- the use key on a block ----

    /**
     * The use key on a block: RightClickBlock (cancelled: its cancellation result), then, unless the event says
     * otherwise or a sneaking player holds something, the block's useItemOn (and, when that leaves it to the empty
     * hand, the main hand's useWithoutItem), then the held item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return event.getCancellationResult() != null ? event.getCancellationResult() : InteractionResult.PASS;
        }
        boolean sneakingWithItem = player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (event.getUseBlock().isTrue() || (event.getUseBlock().isDefault() && !sneakingWithItem)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty() || event.getUseItem().isFalse()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    // ---- the attack key on a block ----

    /**
     * The start of digging as the player-action packet brings it: LeftClickBlock (cancelled: nothing), the block's
     * attack, then the block broken at once (digging time is not kept; a block that cannot be broken stays).
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face,
            int maxBuildHeight, int sequence) {
        if (action != ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) return;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
            return;
        }
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        state.attack(level, pos, player);
        if (isCreative() || state.getDestroySpeed(level, pos) >= 0.0F) destroyBlock(pos);
    }

    /**
     * Breaks the block as the player: BreakBlockEvent (cancelled: the block stays), the block's playerWillDestroy,
     * the block removed (its block entity's side effects first: a container drops what it holds), then, outside
     * creative and with a tool that harvests it when it asks for one, the block's playerDestroy (its drops).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        removed.getBlock().destroy(level, pos, removed);
        if (isCreative()) return true;
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean harvests = !removed.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, removed);
        if (!tool.isEmpty()) tool.getItem().mineBlock(tool, level, removed, pos, player);
        if (harvests) removed.getBlock().playerDestroy(level, player, pos, removed, blockEntity, used);
        return true;
    }
}
