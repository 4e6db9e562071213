/*
 * Draws one track segment's wheel and belt models at the block entity's interpolated offsets.
 * renderSafe rotates the pose so the block's facing becomes a fixed frame, then works out shared
 * positions from the block entity and its two neighbours along the track axis. It then draws a
 * wheel or cog, a top run, and either a wrapped link (drive) or a sloped bottom run (other roles).
 * A suspension segment beside a drive segment also gets a bridge link. Size-step lookup helpers
 * tune the offsets, and the push and pop of the pose must enclose every draw.
 */
package com.sg12.sg_tracks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;
import com.sg12.sg_tracks.content.blocks.track.TrackPart;
import com.sg12.sg_tracks.content.blocks.track.TrackRole;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.transform.PoseTransformStack;
import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renderer for TrackBlockEntity. Create's kinetic renderer base calls renderSafe, and all geometry
 * is built from cached partial models rather than the block model.
 */
public class TrackRenderer extends KineticBlockEntityRenderer<TrackBlockEntity> {


    public TrackRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Gathers every interpolated offset before the pose is rotated, because the helpers read world
     * directions (facing, trackSide) that do not change with the pose.
     */
    @Override
    protected void renderSafe(TrackBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        TrackPart part = be.getEffectivePart();
        TrackRole role = part.role();
        Direction facing = state.getValue(TrackBlock.FACING);
        Direction direction = facing.getOpposite();
        double lateralOffset = be.getLerpedLateralOffset(partialTicks);
        double longitudinalOffset = be.getLerpedLongitudinalOffset(partialTicks);
        double heightOffset = be.getLerpedHeightOffset(partialTicks);
        TrackBlockEntity.TrackPhysicsProfile profile = be.getPhysicsProfile();
        // Clamps the lerped extension to the scaled suspension travel, so the lower run never
        // drops further than the travel allows even while interpolation overshoots.
        double renderExtension = Math.min(be.getLerpedExtension(partialTicks), be.getScaledSuspensionTravel());
        // The drop comes from the largest lower drop among neighbours along the track axis (the
        // clockwise side of facing), scaled, plus a constant ground drop.
        double visualLowerDrop = be.getMaxNeighborVisualLowerDrop(facing.getClockWise())
                * TrackRenderTuning.VISUAL_LOWER_DROP_SCALE
                + TrackRenderTuning.VISUAL_GROUND_DROP;
        double upperVerticalOffset = heightOffset + TrackRenderTuning.UPPER_RUN_Y_OFFSET
                + TrackRenderTuning.GLOBAL_VISUAL_Y_OFFSET;
        double lowerVerticalOffset = heightOffset - renderExtension - visualLowerDrop;
        double visualRadius = be.getVisualRadius();
        // Light is sampled from the block in front of the track, not the track's own position;
        // with no level the packed light passed in is used instead.
        int partLight = be.getLevel() == null ? light : LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(facing));
        double slopeDelta = be.getNeighborExtensionDelta(facing, partialTicks);
        // The lerped angle is treated as radians and converted to degrees; the sign flips for WEST
        // and SOUTH so the spin matches the Y rotation applied below.
        float angle = (float) Math.toDegrees(be.getLerpedAngle(partialTicks) * wheelVisualSign(facing));

        float beltScroll = getBeltScroll(be, facing, role, partialTicks);
        // The track runs along the clockwise side of facing: that neighbour counts as "next" and
        // the counter-clockwise one as "previous".
        Direction trackSide = facing.getClockWise();
        Direction oppositeTrackSide = trackSide.getOpposite();
        TrackRole nextRole = be.getTrackNeighborRole(trackSide);
        TrackRole previousRole = be.getTrackNeighborRole(oppositeTrackSide);
        boolean hasNextTrack = be.hasTrackNeighbor(trackSide);
        boolean hasPreviousTrack = be.hasTrackNeighbor(oppositeTrackSide);
        // A drive segment with a previous neighbour but no next one is the front end; endMirror
        // uses the same test and turns it into a -1 factor for lateral offsets.
        boolean frontEnd = role == TrackRole.DRIVE && !hasNextTrack && hasPreviousTrack;
        float endMirror = role == TrackRole.DRIVE && hasPreviousTrack && !hasNextTrack ? -1.0F : 1.0F;
        // Slope angle is atan2(delta, 1) on a unit run plus a base angle; stretch is the
        // hypotenuse over that run, capped at 1.65. Example: delta 0.5 gives about 26.57 degrees
        // and stretch sqrt(1.25) ≈ 1.118, while delta 2 gives sqrt(5) ≈ 2.236, capped to 1.65.
        double lowerSlopeDelta = lowerBeltSlopeDelta(be, trackSide, facing, nextRole, previousRole, slopeDelta, partialTicks, heightOffset);
        float lowerSlopeAngle = TrackRenderTuning.BASE_SLOPE_DEGREES + (float) Math.toDegrees(Math.atan2(lowerSlopeDelta, 1.0));
        float lowerBeltStretch = (float) Math.min(1.65, Math.sqrt(1.0 + lowerSlopeDelta * lowerSlopeDelta));

        // Rotates about the block centre by the horizontal angle of the opposite of facing; every
        // draw below uses this frame until the matching popPose.
        ms.pushPose();
        TransformStack.of(ms)
                .center()
                .rotateYDegrees(AngleHelper.horizontalAngle(direction))
                .uncenter();

        TrackRenderTuning.Profile tuning = TrackRenderTuning.profileFor(part, be.getBeltSizeStep());
        // Size step -2 or below selects the short link models, the same threshold the size-step
        // helpers use for their smallest branch.
        boolean smallBelt = be.getBeltSizeStep() <= -2;
        PartialModel wheel = role == TrackRole.DRIVE ? TrackPartialModels.COGS : TrackPartialModels.WHEELS;
        PartialModel topBeltModel = smallBelt ? TrackPartialModels.TRACK_LINK_SHORT : TrackPartialModels.TRACK_LINK;
        PartialModel bottomBeltModel = smallBelt ? TrackPartialModels.TRACK_LINK_DOWN_SHORT : TrackPartialModels.TRACK_LINK_DOWN;
        PartialModel wrappedBeltModel = smallBelt ? TrackPartialModels.WRAPPED_LINK_SHORT : TrackPartialModels.WRAPPED_LINK;
        float visualScale = profile.visualScale();
        float widthScale = (float) be.getTrackWidthScale();
        float wheelWidthScale = (float) be.getWheelWidthScale();
        float wheelVisualScale = role == TrackRole.SUSPENSION
                ? (float) be.getSupportWheelVisualScale()
                : (float) be.getDriveWheelVisualScale();
        // Only suspension segments take the extra lower-assembly offset; drive segments stay at
        // zero.
        double lowerAssemblyYOffset = role == TrackRole.SUSPENSION
                ? lowerAssemblyYOffset(be.getBeltSizeStep())
                : 0.0;
        // Only drive segments mirror their belt lateral offsets; other roles keep factor 1.
        float beltMirror = role == TrackRole.DRIVE ? endMirror : 1.0F;
        // For a mirrored drive front end, the straight and wrapped belts swap scroll signs; in
        // every other case straight scrolls by beltScroll and wrapped by its negative.
        float driveStraightScroll = role == TrackRole.DRIVE && frontEnd ? -beltScroll : beltScroll;
        float driveWrapScroll = role == TrackRole.DRIVE && frontEnd ? beltScroll : -beltScroll;
        SpriteShiftEntry beltSprite = TrackSpriteShifts.BELT;
        // Drive wheels sit on the upper run with only their drive Y offset. Other wheels sit one
        // visual radius above the lower offset, less 0.5, plus the profile's wheel Y, the
        // support-wheel offset and the lower-assembly offset.
        double wheelY = (role == TrackRole.DRIVE ? upperVerticalOffset : lowerVerticalOffset + visualRadius - 0.5)
                + (role == TrackRole.DRIVE ? 0.0 : tuning.wheel.y)
                + (role == TrackRole.SUSPENSION
                ? be.getSupportWheelVisualYOffset() + lowerAssemblyYOffset
                : be.getDriveWheelVisualYOffset());
        // Shared longitudinal base for every part; each element adds its own profile X to it.
        double mountX = longitudinalOffset - 1.0;
        double wheelZOffset = role == TrackRole.DRIVE ? be.getDriveWheelVisualZOffset() * endMirror : 0.0;
        double topBeltY = upperVerticalOffset + TrackRenderTuning.STATIC_TOP_BELT_Y_OFFSET;
        // The bottom run hangs below the wheel centre by a fraction of the radius, plus a
        // clearance and a scaled profile Y; the drive ramp's Y builds on this value.
        double lowerBeltY = wheelY - visualRadius * TrackRenderTuning.BOTTOM_BELT_RADIUS_DROP
                + TrackRenderTuning.BOTTOM_BELT_Y_CLEARANCE
                + tuning.bottomBelt.y * TrackRenderTuning.BOTTOM_BELT_PROFILE_Y_SCALE;
        double driveRampY = lowerBeltY + tuning.driveRamp.y;
        // Hidden wheels skip only the wheel draw; belts are still drawn.
        if (!be.areWheelsHidden()) {
            renderWheelPartial(wheel, state, ms, buffer, partLight,
                    mountX + tuning.wheel.x,
                    wheelY,
                    lateralOffset + tuning.wheel.z * beltMirror + wheelZOffset,
                    angle,
                    wheelVisualScale,
                    wheelWidthScale,
                    tuning.wheel);
        }

        // Only drive segments wrap a link around the cog, lifted and pulled inward by size-step
        // offsets and mirrored at the front end.
        if (role == TrackRole.DRIVE) {
            renderBeltPartial(wrappedBeltModel, state, ms, buffer, partLight,
                    mountX + tuning.wrapBelt.x,
                    upperVerticalOffset + tuning.wrapBelt.y + wrapBeltYOffset(be.getBeltSizeStep()),
                    lateralOffset + (tuning.wrapBelt.z - wrapBeltCenterOffset(be.getBeltSizeStep())) * endMirror,
                    tuning.wrapBelt.slopeDegrees,
                    visualScale,
                    tuning.wrapBelt,
                    1.0F,
                    widthScale,
                    frontEnd,
                    driveWrapScroll,
                    beltSprite);
        }
        // Every role draws a flat top run with no slope and no stretch.
        renderBeltPartial(topBeltModel, state, ms, buffer, partLight,
                mountX + tuning.topBelt.x,
                topBeltY,
                lateralOffset + tuning.topBelt.z * beltMirror,
                0.0F,
                visualScale,
                tuning.topBelt,
                1.0F,
                widthScale,
                frontEnd,
                driveStraightScroll,
                beltSprite);

        // Non-drive segments draw the bottom run, tilted by the neighbour-derived slope and
        // stretched to match.
        if (role != TrackRole.DRIVE) {
            renderBeltPartial(bottomBeltModel, state, ms, buffer, partLight,
                    mountX + tuning.bottomBelt.x,
                    lowerBeltY,
                    lateralOffset + tuning.bottomBelt.z * beltMirror,
                    lowerSlopeAngle + tuning.bottomBelt.slopeDegrees,
                    visualScale,
                    tuning.bottomBelt,
                    lowerBeltStretch,
                    widthScale,
                    frontEnd,
                    driveStraightScroll,
                    beltSprite);
        }

        // A bridge link is drawn only from a suspension segment next to a drive segment. If drive
        // segments are on both sides, the previous one wins because mirrorRamp tests it.
        if (role == TrackRole.SUSPENSION && (nextRole == TrackRole.DRIVE || previousRole == TrackRole.DRIVE)) {
            boolean mirrorRamp = previousRole == TrackRole.DRIVE;
            Direction rampSideDirection = mirrorRamp ? oppositeTrackSide : trackSide;
            float rampSide = mirrorRamp ? 1.0F : -1.0F;
            // The bridge is skipped unless a track block entity with the same facing sits on the
            // ramp side.
            TrackBlockEntity driveNeighbor = trackNeighbor(be, rampSideDirection, facing);
            if (driveNeighbor != null) {
                // For size steps 0, 2 and 4 this net offset is -0.5 (for example 0.0625 - 0.5625);
                // for -2 it is -0.3125.
                double bridgeYOffset = driveBridgeYOffset(be.getBeltSizeStep()) - driveBridgeLowering(be.getBeltSizeStep());
                double supportSideY = driveRampY - visualRadius * 0.18 + 0.5 + bridgeYOffset;
                double driveSideY = driveLowerSideY(driveNeighbor, partialTicks) + 0.5 + bridgeYOffset;
                double supportSideZ = lateralOffset + (tuning.driveRamp.z + 0.2F + 0.25F) * rampSide;
                double bridgeRun = driveBridgeRun(be.getBeltSizeStep());
                double bridgeDirection = mirrorRamp ? -1.0 : 1.0;
                int bridgeSize = be.getBeltSizeStep();
                supportSideY += driveBridgeSupportPointYOffset(bridgeSize);
                driveSideY += driveBridgeDrivePointYOffset(bridgeSize);
                supportSideZ += driveBridgeSupportPointZOffset(bridgeSize) * bridgeDirection;
                double driveSideZ = supportSideZ
                        + bridgeRun * bridgeDirection
                        + driveBridgeDrivePointZOffset(bridgeSize) * bridgeDirection;
                // Run is re-measured after the point offsets. For size step 0 the support Z offset
                // cancels out, so the run is 1.08 + 0.03125 = 1.11125.
                bridgeRun = Math.abs(driveSideZ - supportSideZ);
                // Negated so the tilt matches the X-rotation sense used in renderBeltPartial.
                float rampSlopeAngle = -slopeBetween(supportSideY, driveSideY, bridgeRun);
                // Phase-shifts the bridge scroll by 0.18 and flips its sign when mirrored;
                // renderDriveBridgeBelt negates it once more.
                float rampScroll = mirrorRamp ? beltScroll - 0.18F : -beltScroll + 0.18F;
                renderDriveBridgeBelt(TrackPartialModels.TRACK_BRIDGE_LINK, state, ms, buffer, partLight,
                        mountX + tuning.driveRamp.x,
                        supportSideY,
                        supportSideZ,
                        driveSideY,
                        driveSideZ,
                        rampSlopeAngle,
                        visualScale,
                        tuning.driveRamp,
                        widthScale,
                        mirrorRamp,
                        rampScroll,
                        beltSprite);
            }
        }

        // Must match the pushPose above, or later block entities would render in this track's
        // rotated frame.
        ms.popPose();
    }

    /**
     * Transforms in this order: centre, quarter-turn about Y into the local track frame,
     * translate, spin about X by the wheel angle, scale (width only on X), uncenter. The result
     * draws into the cutout-mipped buffer.
     */
    private static void renderWheelPartial(PartialModel model, BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                           double x, double y, double z, float wheelAngle, float baseScale, float widthScale, TrackRenderTuning.Element tuning) {
        SuperByteBuffer partial = CachedBuffers.partial(model, state);
        partial.center()
                .rotateYDegrees(90.0F)
                .translate((float) x, (float) y, (float) z)
                .rotateXDegrees(wheelAngle)
                .scale(baseScale * tuning.scaleX * widthScale, baseScale * tuning.scaleY, baseScale * tuning.scaleZ)
                .uncenter()
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));
    }

    /**
     * Single-argument form assumes a unit horizontal run.
     */
    private static float slopeBetween(double fromY, double toY) {
        return slopeBetween(fromY, toY, 1.0);
    }

    /**
     * Returns the rise-over-run angle in degrees. Example: a rise of 1 over a run of 1 gives 45.
     */
    private static float slopeBetween(double fromY, double toY, double horizontalRun) {
        return (float) Math.toDegrees(Math.atan2(toY - fromY, horizontalRun));
    }

    /**
     * Stretch over a unit run, capped by maxStretch.
     */
    private static float stretchBetween(double fromY, double toY, float maxStretch) {
        return stretchBetween(fromY, toY, 1.0, maxStretch);
    }

    /**
     * Length of the hypotenuse, capped. Example: a rise of 0.75 over a run of 1 gives 1.25 unless
     * the cap is lower.
     */
    private static float stretchBetween(double fromY, double toY, double horizontalRun, float maxStretch) {
        return (float) Math.min(maxStretch, Math.sqrt(horizontalRun * horizontalRun + Math.pow(toY - fromY, 2.0)));
    }

    /**
     * Returns the lower-run slope for a non-drive segment. It is flat beside any drive neighbour,
     * the raw extension delta when the next neighbour is missing or faces elsewhere, and otherwise
     * that delta plus the height difference to the next neighbour. Example: delta 0.1, neighbour
     * height 0.3, own height 0.1 gives 0.3.
     */
    private static double lowerBeltSlopeDelta(
            TrackBlockEntity be,
            Direction trackSide,
            Direction facing,
            TrackRole nextRole,
            TrackRole previousRole,
            double slopeDelta,
            float partialTicks,
            double heightOffset
    ) {
        if (nextRole == TrackRole.DRIVE) {
            return 0.0;
        }

        if (previousRole == TrackRole.DRIVE) {
            return 0.0;
        }

        TrackBlockEntity neighbor = trackNeighbor(be, trackSide, facing);
        if (neighbor == null) {
            return slopeDelta;
        }

        return slopeDelta + neighbor.getLerpedHeightOffset(partialTicks) - heightOffset;
    }

    /**
     * Repeats the upper-run and drive-wheel Y maths from renderSafe using the drive neighbour's
     * own lerped height, radius and profile, so the bridge's far end follows that segment's
     * motion.
     */
    private static double driveLowerSideY(TrackBlockEntity drive, float partialTicks) {
        double driveHeight = drive.getLerpedHeightOffset(partialTicks);
        double upperY = driveHeight + TrackRenderTuning.UPPER_RUN_Y_OFFSET
                + TrackRenderTuning.GLOBAL_VISUAL_Y_OFFSET;
        double driveWheelY = upperY + drive.getDriveWheelVisualYOffset();
        double driveRadius = drive.getVisualRadius();
        TrackRenderTuning.Profile driveTuning = TrackRenderTuning.profileFor(drive.getEffectivePart(), drive.getBeltSizeStep());
        return driveWheelY
                - driveRadius * 0.78
                + TrackRenderTuning.BOTTOM_BELT_Y_CLEARANCE
                + driveTuning.driveRamp.y;
    }

    /**
     * Size steps -1 to 1 take -0.125, 2 and 3 take -0.25, 4 and above take -0.40625, and -2 and
     * below are raised by 0.125.
     */
    private static double lowerAssemblyYOffset(int sizeStep) {
        if (sizeStep <= -2) {
            return 0.125;
        }

        if (sizeStep >= 4) {
            return -0.40625;
        }
        if (sizeStep >= 2) {
            return -0.25;
        }
        return -0.125;
    }

    /**
     * Subtracted from the wrap belt's profile Z before the end mirror is applied; it grows with
     * size and is zero for the smallest belts.
     */
    private static double wrapBeltCenterOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.09375;
        }
        if (sizeStep >= 2) {
            return 0.075;
        }
        if (sizeStep <= -2) {
            return 0.0;
        }
        return 0.03125;
    }

    /**
     * Lifts the wrapped link slightly from size step 2 upward.
     */
    private static double wrapBeltYOffset(int sizeStep) {
        if (sizeStep >= 2) {
            return 0.03125;
        }
        return 0.0;
    }

    /**
     * Nominal horizontal bridge span, growing with size from 1.03 at step -2 or below to 1.68 at
     * step 4 and above.
     */
    private static double driveBridgeRun(int sizeStep) {
        if (sizeStep >= 4) {
            return 1.68;
        }
        if (sizeStep >= 2) {
            return 1.52;
        }
        if (sizeStep <= -2) {
            return 1.03;
        }
        return 1.08;
    }

    /**
     * Combined in renderSafe with driveBridgeLowering; the difference is the common Y shift for
     * both bridge endpoints.
     */
    private static double driveBridgeYOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.25;
        }
        if (sizeStep >= 2) {
            return 0.125;
        }
        if (sizeStep <= -2) {
            return 0.0;
        }
        return 0.0625;
    }

    /**
     * Subtracted from driveBridgeYOffset; larger belts are lowered further.
     */
    private static double driveBridgeLowering(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.75;
        }
        if (sizeStep >= 2) {
            return 0.625;
        }
        if (sizeStep <= -2) {
            return 0.3125;
        }
        return 0.5625;
    }

    /**
     * Moves the support endpoint along the track; renderSafe multiplies it by the bridge
     * direction. Size steps -1 to 1 take 0.384375.
     */
    private static double driveBridgeSupportPointZOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.3125;
        }
        if (sizeStep >= 2) {
            return 0.375;
        }
        if (sizeStep <= -2) {
            return 0.45625;
        }
        if (sizeStep < 2) {
            return 0.384375;
        }
        return 0.25;
    }

    /**
     * Extra shift of the drive endpoint beyond the nominal run; negative values shorten the bridge
     * for larger belts.
     */
    private static double driveBridgeDrivePointZOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return -0.46875;
        }
        if (sizeStep >= 2) {
            return -0.375;
        }
        if (sizeStep <= -2) {
            return -0.0625;
        }
        if (sizeStep < 2) {
            return 0.03125;
        }
        return 0.0;
    }

    /**
     * Y tweak for the support endpoint, applied after the common bridge offset.
     */
    private static double driveBridgeSupportPointYOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.0;
        }
        if (sizeStep >= 2) {
            return 0.0625;
        }
        if (sizeStep <= -2) {
            return -0.05;
        }
        return 0.0625;
    }

    /**
     * Y tweak for the drive endpoint. Large belts raise it, the smallest lower it, and steps -1 to
     * 1 leave it unchanged.
     */
    private static double driveBridgeDrivePointYOffset(int sizeStep) {
        if (sizeStep >= 4) {
            return 0.375;
        }
        if (sizeStep >= 2) {
            return 0.21875;
        }
        if (sizeStep <= -2) {
            return -0.33125;
        }
        if (sizeStep < 2) {
            return 0.0;
        }
        return 0.0;
    }

    /**
     * Returns the adjacent track block entity only if the level is present and its facing matches;
     * otherwise it returns null.
     */
    private static TrackBlockEntity trackNeighbor(TrackBlockEntity be, Direction side, Direction facing) {
        if (be.getLevel() == null) {
            return null;
        }

        if (be.getLevel().getBlockEntity(be.getBlockPos().relative(side)) instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == facing) {
            return neighbor;
        }

        return null;
    }

    /**
     * After translation a 180-degree Y turn mirrors the piece. baseScale and width scale apply to
     * X, Y takes only the profile scale, and Z is stretched along the belt.
     */
    private static void renderBeltPartial(PartialModel model, BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                          double x, double y, double z, float slopeAngle, float baseScale,
                                          TrackRenderTuning.Element tuning, float stretchScaleX, float widthScale,
                                          boolean mirrored, float scroll, SpriteShiftEntry beltSprite) {
        SuperByteBuffer partial = CachedBuffers.partial(model, state)
                .center()
                .rotateYDegrees(90.0F)
                .translate((float) x, (float) y, (float) z)
                .rotateYDegrees(mirrored ? 180.0F : 0.0F)
                .rotateXDegrees(slopeAngle)
                .scale(baseScale * tuning.scaleX * widthScale, tuning.scaleY, tuning.scaleZ * stretchScaleX);
        // Scrolls UVs only when the sprite shift has both original and target sprites. The
        // fractional scroll is divided by the stretch (at least 0.01) so the texture moves at the
        // same surface speed on longer pieces. Example: scroll 2.3 gives 0.3, and stretch 1.5
        // gives 0.2 of the frame height.
        if (beltSprite != null && beltSprite.getOriginal() != null && beltSprite.getTarget() != null) {
            float normalizedScroll = scroll - (float) Math.floor(scroll);
            normalizedScroll /= Math.max(0.01F, Math.abs(stretchScaleX));
            float scrollFrameHeight = beltSprite.getOriginal().getV1() - beltSprite.getOriginal().getV0();
            partial.shiftUVScrolling(beltSprite, normalizedScroll * scrollFrameHeight);
        }
        partial.uncenter()
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /**
     * Places the piece at the midpoint of the two endpoints; the slope and stretch must already be
     * computed by the caller.
     */
    private static void renderBeltPartialBetween(PartialModel model, BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                                 double x, double startY, double startZ, double endY, double endZ, float slopeAngle, float baseScale,
                                                 TrackRenderTuning.Element tuning, float stretchScaleX, float widthScale,
                                                 boolean mirrored, float scroll, SpriteShiftEntry beltSprite) {
        renderBeltPartial(model, state, ms, buffer, light,
                x,
                (startY + endY) * 0.5,
                (startZ + endZ) * 0.5,
                slopeAngle,
                baseScale,
                tuning,
                stretchScaleX,
                widthScale,
                mirrored,
                scroll,
                beltSprite);
    }

    /**
     * Uses the straight-line length between endpoints as the stretch and skips degenerate bridges.
     * Example: run 1.11125 with rise -0.5 gives length ≈ 1.2186. Scroll is negated before drawing.
     */
    private static void renderDriveBridgeBelt(PartialModel model, BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                              double x, double startY, double startZ, double endY, double endZ, float slopeAngle, float baseScale,
                                              TrackRenderTuning.Element tuning, float widthScale,
                                              boolean mirrored, float scroll, SpriteShiftEntry beltSprite) {
        double run = endZ - startZ;
        double rise = endY - startY;
        double length = Math.sqrt(run * run + rise * rise);
        if (length <= 1.0E-5) {
            return;
        }
        renderBeltPartialBetween(model, state, ms, buffer, light,
                x,
                startY,
                startZ,
                endY,
                endZ,
                slopeAngle,
                baseScale,
                tuning,
                (float) length,
                widthScale,
                mirrored,
                -scroll,
                beltSprite);
    }

    /**
     * Roles without physics never scroll. The shared track angle is signed like the wheels,
     * treated as radians, turned into revolutions, and only the fraction is kept. Example: 7
     * radians gives ≈ 1.114 turns, so 0.114; -1 radian gives ≈ -0.159, so 0.841. Near-zero angles
     * return 0.
     */
    private static float getBeltScroll(TrackBlockEntity be, Direction facing, TrackRole role, float partialTicks) {
        if (!role.appliesPhysics()) {
            return 0.0F;
        }
        float wheelAngle = be.getSharedTrackAngle(facing, partialTicks) * -wheelVisualSign(facing);
        if (Math.abs(wheelAngle) < 1.0E-4F) {
            return 0.0F;
        }
        double scroll = wheelAngle / (Math.PI * 2.0);
        return (float) (scroll - Math.floor(scroll));
    }

    /**
     * WEST and SOUTH flip the rotation sign so wheels and belts turn the same visual way after the
     * per-facing Y rotation.
     */
    private static float wheelVisualSign(Direction facing) {
        return facing == Direction.WEST || facing == Direction.SOUTH ? -1.0F : 1.0F;
    }

    /**
     * Extends the render distance to 512 blocks so tracks stay drawn far from the camera.
     */
    @Override
    public int getViewDistance() {
        return 512;
    }

}
