// Stand-in for Minecraft's class LecternBlockEntity: the book on a lectern and its open page.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;
    private int page;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }

    public ItemStack getBook() {
        return book;
    }

    public boolean hasBook() {
        return !book.isEmpty();
    }

    public void setBook(ItemStack book) {
        this.book = book;
        this.page = 0;
        setChanged();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = Math.max(0, page);
    }

    public void clearContent() {
        setBook(ItemStack.EMPTY);
    }

    // Saved data (a structure template's lectern, say) holds the book and its open page.
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        book = input.read("Book", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        page = input.getIntOr("Page", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!book.isEmpty()) {
            output.store("Book", ItemStack.CODEC, book);
            output.putInt("Page", page);
        }
    }
}
