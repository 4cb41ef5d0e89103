// Stand-in for Minecraft's class SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.SIGN, pos, state);
    }

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText getBackText() {
        return backText;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    /**
     * Always returns true here. Vanilla returns true only when the side actually changed.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }

    // A saved sign (a placed template's, a loaded chunk's) brings back both sides and the wax.
    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        // `super.loadAdditional` is not called here, unlike vanilla, which calls it before reading
        // the text.
        input.read("front_text", SignText.DIRECT_CODEC).ifPresent(text -> frontText = text);
        input.read("back_text", SignText.DIRECT_CODEC).ifPresent(text -> backText = text);
        waxed = input.getBooleanOr("is_waxed", false);
    }

    public boolean isWaxed() {
        return waxed;
    }

    /**
     * Always returns true here. Vanilla returns true only when the waxed flag actually changes.
     */
    public boolean setWaxed(boolean waxed) {
        this.waxed = waxed;
        return true;
    }
}
