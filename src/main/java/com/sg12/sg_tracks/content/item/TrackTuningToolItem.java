/*
 * Implements a handheld tool that tunes track block entities, either system-wide or for a single
 * block, as fixed by the scope given at construction. Sneak-using it in the air cycles a mode
 * stored as an ordinal in the stack's custom data. Using it on a track reads that mode and, on the
 * server only, calls the matching track method with a step of +1, or -1 while sneaking. Modes the
 * block scope does not support are skipped when cycling and read back as SIZE.
 */
package com.sg12.sg_tracks.content.item;

import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TrackTuningToolItem extends Item {
	/**
	 * Custom-data key holding the selected mode's ordinal.
	 */
	private static final String MODE_TAG = "SGTracksTuningMode";
	private static final SoundEvent CRAFTER_CLICK = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "crafter_click"));

	private final Scope scope;

	public TrackTuningToolItem(Properties properties, Scope scope) {
		super(properties);
		this.scope = scope;
	}

	public static TrackTuningToolItem system(Properties properties) {
		return new TrackTuningToolItem(properties, Scope.SYSTEM);
	}

	public static TrackTuningToolItem block(Properties properties) {
		return new TrackTuningToolItem(properties, Scope.BLOCK);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
		ItemStack stack = player.getItemInHand(usedHand);
		// Without sneaking, using it in the air does nothing, so other use handling can run.
		if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
		// The mode is rewritten on both client and server, but the sound and action-bar message
		// only come from the server.
		TuningMode mode = cycleMode(stack, scope);
		if (!level.isClientSide) {
			level.playSound(null, player.blockPosition(), CRAFTER_CLICK, SoundSource.PLAYERS, 0.45f, 1.0f);
			player.displayClientMessage(Component.translatable("item.sg_tracks.track_tuning_tool.mode", mode.title()).withStyle(ChatFormatting.GOLD), true);
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TrackBlockEntity track)) return InteractionResult.PASS;
		Level level = context.getLevel();
		Player player = context.getPlayer();
		ItemStack stack = context.getItemInHand();
		TuningMode mode = getMode(stack, scope);
		// Sneaking reverses the step: sneak-clicking in SIZE mode calls adjustSizeSystem(-1) or
		// adjustSizeBlock(-1).
		int delta = player != null && player.isShiftKeyDown() ? -1 : 1;

		// The client only reports success; all changes and feedback come from the server.
		if (!level.isClientSide) {
			TuningResult result = switch (mode) {
				case SIZE -> scope == Scope.SYSTEM
					? new TuningResult(track.adjustSizeSystem(delta), Component.translatable(track.getSizeTranslationKey()))
					: new TuningResult(track.adjustSizeBlock(delta), Component.translatable(track.getSizeTranslationKey()));
				case TRACK_WIDTH -> scope == Scope.SYSTEM
					? new TuningResult(track.adjustWidthSystem(delta), Component.translatable(track.getWidthTranslationKey()))
					: new TuningResult(track.adjustWidthBlock(delta), Component.translatable(track.getWidthTranslationKey()));
				case WHEEL_WIDTH -> scope == Scope.SYSTEM
					? new TuningResult(track.adjustWheelWidthSystem(delta), Component.translatable(track.getWheelWidthTranslationKey()))
					: new TuningResult(track.adjustWheelWidthBlock(delta), Component.translatable(track.getWheelWidthTranslationKey()));
				// POSITION and RESET ignore the step and the scope, but getMode returns SIZE
				// instead of them for the block scope, so only the system variant reaches these
				// branches.
				case POSITION -> new TuningResult(track.setTrackPositionSystem(positionOffsetFromClick(context, track)), Component.literal(String.format("%.2f", track.getTrackPositionOffset())));
				case STIFFNESS -> scope == Scope.SYSTEM
					? new TuningResult(track.adjustStiffnessSystem(delta), Component.literal(String.valueOf(track.getStiffnessStep())))
					: new TuningResult(track.adjustStiffnessBlock(delta), Component.literal(String.valueOf(track.getStiffnessStep())));
				case RESET -> new TuningResult(track.resetTuningSystem(), Component.translatable("item.sg_tracks.track_tuning_tool.reset.done"));
			};
			// Sound and message are skipped when the track reports no change or there is no
			// player.
			if (result.changed() && player != null) {
				// Pitch varies randomly between 0.9 and 1.1 per click.
				level.playSound(null, context.getClickedPos(), CRAFTER_CLICK, SoundSource.BLOCKS, 0.45f, 0.9f + level.random.nextFloat() * 0.2f);
				player.displayClientMessage(feedback(mode, result.value()).copy().withStyle(ChatFormatting.GRAY), true);
			}
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	private Component feedback(TuningMode mode, Component value) {
		return Component.translatable("item.sg_tracks.track_tuning_tool.tuned", mode.title(), value);
	}

	// Maps the click position along the track's facing axis to an offset in [-0.75, 0.75]
	private double positionOffsetFromClick(UseOnContext context, TrackBlockEntity track) {
		Direction facing = track.getBlockState().getValue(TrackBlock.FACING);
		Vec3 hit = context.getClickLocation().subtract(Vec3.atLowerCornerOf(context.getClickedPos()));
		double axisCoord = facing.getAxis() == Direction.Axis.X ? hit.x : hit.z;
		double outwardSign = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 : -1.0;
		// Worked example: facing a positive X direction with the hit at x = 0.75 gives (0.25) * 1
		// * 2 = 0.5, so the offset is 0.375; a negative X facing flips it to -0.375.
		double normalized = (axisCoord - 0.5) * outwardSign * 2.0;
		return Mth.clamp(normalized, -1.0, 1.0) * 0.75;
	}

	private static TuningMode cycleMode(ItemStack stack, Scope scope) {
		TuningMode[] values = TuningMode.values();
		TuningMode mode = getMode(stack, scope);
		// The loop always advances at least once and ends because SIZE supports every scope. In
		// block scope, SIZE goes to WHEEL_WIDTH, skipping TRACK_WIDTH, and STIFFNESS wraps past
		// RESET to SIZE.
		do {
			mode = values[Math.floorMod(mode.ordinal() + 1, values.length)];
		} while (!mode.supports(scope));
		// Other custom-data entries on the stack are kept, because the existing tag is copied and
		// re-set with only the mode key replaced.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		tag.putInt(MODE_TAG, mode.ordinal());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return mode;
	}

	/**
	 * System scope supports every mode, so this returns the stored mode unchanged apart from range
	 * wrapping.
	 */
	public static TuningMode getMode(ItemStack stack) {
		return getMode(stack, Scope.SYSTEM);
	}

	private static TuningMode getMode(ItemStack stack, Scope scope) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		TuningMode[] values = TuningMode.values();
		// A missing key reads as 0, which is SIZE. floorMod maps any stored integer, negative or
		// too large, into the enum range.
		TuningMode mode = values[Math.floorMod(tag.getInt(MODE_TAG), values.length)];
		return mode.supports(scope) ? mode : TuningMode.SIZE;
	}

	public enum Scope { SYSTEM, BLOCK }
	public enum TuningMode {
		SIZE("item.sg_tracks.track_tuning_tool.mode.size"),
		TRACK_WIDTH("item.sg_tracks.track_tuning_tool.mode.track_width"),
		WHEEL_WIDTH("item.sg_tracks.track_tuning_tool.mode.wheel_width"),
		POSITION("item.sg_tracks.track_tuning_tool.mode.position"),
		STIFFNESS("item.sg_tracks.track_tuning_tool.mode.stiffness"),
		RESET("item.sg_tracks.track_tuning_tool.mode.reset");

		private final String translationKey;
		TuningMode(String translationKey) { this.translationKey = translationKey; }
		public Component title() { return Component.translatable(translationKey); }

		/**
		 * System scope supports all six modes; block scope supports only SIZE, WHEEL_WIDTH and
		 * STIFFNESS.
		 */
		public boolean supports(Scope scope) {
			return scope == Scope.SYSTEM || (this != TRACK_WIDTH && this != POSITION && this != RESET);
		}
	}

	/**
	 * changed controls whether feedback is shown; value is the text placed in the feedback
	 * message.
	 */
	private record TuningResult(boolean changed, Component value) { }
}
