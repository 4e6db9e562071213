// Stand-in for Minecraft's block item: places its block against the clicked face, as a creative player does.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        Level level = placeContext.getLevel();
        BlockPos pos = placeContext.getClickedPos();
        BlockState state = this.block.getStateForPlacement(placeContext);
        // Only air counts as free here, unlike Minecraft, which also replaces grass and the like;
        // no stack shrinks and no sound plays.
        if (!level.getBlockState(pos).isAir() || state == null) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, state, 11);
        this.block.setPlacedBy(level, pos, state, placeContext.getPlayer(), placeContext.getItemInHand());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
