/*
 * Drives a track block that sits on a Create kinetic network and pushes the Sable physics
 * sub-level it is built into. On each block tick, tick() re-reads the part from the block state,
 * eases the animated suspension extension toward a downward terrain cast and advances the wheel
 * angle from the speed shared along the track line. In sable$physicsTick, similar casts feed a
 * clamped spring impulse along the hit face plus forward and sideways traction impulses. These
 * impulses are summed per sub-level in a static map until applyAllBatchedForces flushes and clears
 * it. Tuning steps (size, width, wheel width, stiffness, position, hidden wheels) are spread
 * across the connected line of same-facing tracks, chosen by vote, saved in NBT and synced to
 * clients.
 */
package com.sg12.sg_tracks.content.blocks.track;

import com.sg12.sg_tracks.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.math.OrientedBoundingBox3d;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class TrackBlockEntity extends KineticBlockEntity implements BlockEntitySubLevelActor {
    /**
     * Bounds the walks along the line: backward searches stop after 20 steps, and forward
     * collection stops after 21 positions from the start it found.
     */
    private static final int MAX_TRACK_LINE_LENGTH = 20;
    /**
     * Only these four size values come out of nextSizeStep, but read() clamps to -2..4, so a
     * stored odd value such as 1 or 3 survives loading and falls into the medium or large branches
     * of the size lookups.
     */
    private static final int SIZE_SMALL = -2;
    private static final int SIZE_MEDIUM = 0;
    private static final int SIZE_LARGE = 2;
    private static final int SIZE_HUGE = 4;
    private static final int MIN_SIZE_STEP = SIZE_SMALL;
    private static final int MAX_SIZE_STEP = SIZE_HUGE;
    /**
     * Width and wheel width steps run from -2 to 4; the vote arrays index by step minus minimum,
     * giving seven slots.
     */
    private static final int MIN_WIDTH_STEP = -2;
    private static final int MAX_WIDTH_STEP = 4;
    private static final int MIN_WHEEL_WIDTH_STEP = -2;
    private static final int MAX_WHEEL_WIDTH_STEP = 4;
    /**
     * Stiffness steps 0..6 map through getStiffnessMultiplier to 0.85..1.15, and the default 2
     * gives 0.95.
     */
    private static final int MIN_STIFFNESS_STEP = 0;
    private static final int MAX_STIFFNESS_STEP = 6;
    private static final int DEFAULT_STIFFNESS_STEP = 2;
    /**
     * The longitudinal offset is clamped to plus or minus 0.75 block, both when it is set and when
     * it is read from NBT.
     */
    private static final double MAX_TRACK_POSITION_OFFSET = 0.75;
    /**
     * Scales kinetic RPM in both the wheel animation and the drive impulse; the animation
     * multiplier on the next line is used only in tick().
     */
    private static final double TRACK_SPEED_MULTIPLIER = 1.875;
    private static final double TRACK_ANIMATION_SPEED_MULTIPLIER = 6.65;
    /**
     * Stress impact is structure mass / 10 times |speed| / 256, so 500 mass at 128 RPM gives 50 *
     * 0.5 = 25.
     */
    private static final double STRESS_REFERENCE_RPM = 256.0;
    private static final double CONTACT_POINT_Y_OFFSET = 0.0;
    /**
     * This value is negative, so the drive impulse along forwardD has the opposite sign to the
     * shared kinetic speed.
     */
    private static final double TRACK_DRIVE_FORCE_SCALE = -0.45;
    /**
     * The spring impulse cap grows with the effective mass at the contact: it is 0.9 of that mass,
     * but never below the role's floor of 45 or 30.
     */
    private static final double TRACK_MAX_SPRING_IMPULSE_SCALE = 0.9;
    /**
     * Rest length of the spring, and the extension used while the track is lifted. Spring length
     * is clamped to 0..0.65, so the spring term on its own only pushes, and only damping can pull.
     */
    private static final double TRACK_REST_DISTANCE = 0.65;
    /**
     * Base strength that the spring, damping and traction scalings multiply. It also sets the
     * normal mass (16) at which that scaling saturates.
     */
    private static final double DEFAULT_TRACK_STRENGTH = 16.0;
    /**
     * Applied to both the spring term and its cap when a track facing the other way sits within 8
     * blocks behind this one.
     */
    private static final double PAIRED_SIDE_SPRING_SCALE = 0.22;
    /**
     * Without kinetic power, contact speeds below 0.018 are treated as zero before braking, so
     * tiny drift produces no braking impulse.
     */
    private static final double IDLE_BRAKE_DEADBAND = 0.018;
    /**
     * Shared by every track block in the process and keyed by sub-level, so all tracks on one
     * structure add into one ForceTotal. Entries remain until applyAllBatchedForces clears the
     * map.
     */
    private static final Map<ForceGroupKey, ForceTotal> QUEUED_FORCE_GROUPS = new HashMap<>();
    /**
     * Scratch vectors reused on each physics step of this block. Once the traction has been added,
     * queuedSpringForce holds the combined impulse.
     */
    private final Vector3d queuedForcePos = new Vector3d();
    private final Vector3d queuedSpringForce = new Vector3d();
    private final Vector3d queuedTractionForce = new Vector3d();

    /**
     * Cached from the block state and refreshed in tick() and read(), so the role follows the
     * current block.
     */
    private TrackPart part = TrackPart.NONE;
    /**
     * Animated suspension extension. It is copied into lastExtension before each update so
     * renderers can interpolate between ticks.
     */
    private double extension = TRACK_REST_DISTANCE;
    private double lastExtension = TRACK_REST_DISTANCE;
    private double lateralOffset = 0.0;
    /**
     * Shift of the contact point along the facing direction. It is shared by the line through
     * setTrackPositionSystem and averaged from neighbors by inheritSettingsFromNeighbors.
     */
    private double longitudinalOffset = 0.0;
    private double heightOffset = 0.0;
    /**
     * Wheel rotation in radians, accumulated without wrapping.
     */
    private double angle = 0.0;
    private double lastAngle = 0.0;
    private double angularVelocity = 0.0;
    private int sizeStep = SIZE_MEDIUM;
    private int widthStep = 0;
    private int wheelWidthStep = 0;
    private int stiffnessStep = DEFAULT_STIFFNESS_STEP;
    /**
     * Mass and speed last used for the stress figure. They are saved in NBT, and a change of more
     * than 0.5 mass or 1 RPM triggers a network stress update.
     */
    private double lastKnownStructureMass = 100.0;
    private float lastKnownStressSpeed = 0.0f;
    /**
     * Adjusted friction of the block under the nearest contact, or 1.0 when nothing was hit.
     */
    private double touchingFriction = 1.0;
    private boolean liftedUp = false;
    private boolean wheelsHidden = false;

    /**
     * Both constructors derive the part from the block state, and partFromBlock yields NONE when
     * the block is not a TrackBlock.
     */
    public TrackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.part = partFromBlock(state);
    }

    public TrackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRACK_BLOCK_ENTITY.get(), pos, state);
        this.part = partFromBlock(state);
    }

    private TrackPart partFromBlock(BlockState state) {
        return state.getBlock() instanceof TrackBlock trackBlock ? trackBlock.getPart() : TrackPart.NONE;
    }

    /**
     * Nothing queued is applied until this runs. Clearing afterwards stops the same impulses from
     * being applied again on the next call.
     */
    public static void applyAllBatchedForces(ServerLevel level, double timeStep) {
        // Impulses queued by every track are applied once per sub-level, then the queue is cleared.
        for (var entry : QUEUED_FORCE_GROUPS.entrySet()) {
            RigidBodyHandle.of(entry.getKey().subLevel()).applyForcesAndReset(entry.getValue());
        }
        QUEUED_FORCE_GROUPS.clear();
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level == null) {
            return;
        }

        // Re-reading the part on every tick keeps the role in step with the current block state.
        this.part = this.partFromBlock(this.getBlockState());

        final TrackPhysicsProfile profile = this.getPhysicsProfile();
        // Parts whose role reports no physics, such as the MOUNT profile, neither animate nor
        // push.
        if (!profile.appliesPhysics()) {
            return;
        }

        this.lastExtension = this.extension;
        // Moves 70% of the way toward the terrain target on each tick: going from 0.65 toward 0.2
        // gives 0.65 + 0.7 * (-0.45) = 0.335.
        this.extension = Mth.lerp(0.7, this.extension, this.computeMaxExtension(profile));

        final Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        final float speed = this.getSharedTrackSpeed(facing);
        // Converts RPM to radians per tick (2π over 60 seconds of 20 ticks) after both
        // multipliers, then scales by (15 - signal) / 15 from the block above. At 32 RPM with no
        // signal this is -(32 * 1.875 * 6.65 * 2π / 1200) ≈ -2.09; at signal 15 it is 0.
        final double poweredAngularVelocity = -speed
                * TRACK_SPEED_MULTIPLIER
                * TRACK_ANIMATION_SPEED_MULTIPLIER
                * Math.PI
                * 2.0
                / 60.0
                / 20.0
                * (15.0 - this.level.getSignal(this.getBlockPos().above(), Direction.DOWN)) / 15.0;

        this.lastAngle = this.angle;
        // Velocity eases 20% toward the powered value on each tick. Below 0.05 RPM, an extra 35%
        // decay pulls it toward zero, so the wheels coast to a stop instead of halting.
        this.angularVelocity = Mth.lerp(0.2, this.angularVelocity, poweredAngularVelocity);
        if (Math.abs(speed) < 0.05F) {
            this.angularVelocity = Mth.lerp(0.35, this.angularVelocity, 0.0);
        }
        this.angle += this.angularVelocity;
    }

    /**
     * Physics callback for this block. It refreshes stress, then either only updates the visual
     * extension or turns a terrain cast into spring, damping and traction impulses queued for its
     * sub-level. The early returns (no physics role, inactive suspension, lifted off the ground)
     * queue nothing.
     */
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        final TrackPhysicsProfile profile = this.getPhysicsProfile();
        if (!profile.appliesPhysics()) {
            return;
        }

        final Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        final Vec3 localPos = this.getTrackCenter();
        // The contact point is the track center in the sub-level's local block coordinates, which
        // is the frame the impulse is applied in.
        this.queuedForcePos.set(localPos.x, localPos.y, localPos.z);

        final boolean pairedSideTrack = this.hasOppositeSideTrack(facing);
        final MassData massData = subLevel.getMassTracker();
        final double structureMass = Math.max(1.0, massData.getMass());
        final float stressSpeed = Math.abs(this.getSharedTrackSpeed(facing));
        // Network stress is refreshed only when mass moves by more than 0.5 or speed by more than
        // 1 RPM, so small jitter does not resend stress on every step.
        if (Math.abs(structureMass - this.lastKnownStructureMass) > 0.5
                || Math.abs(stressSpeed - this.lastKnownStressSpeed) > 1.0f) {
            this.lastKnownStructureMass = structureMass;
            this.lastKnownStressSpeed = stressSpeed;
            if (this.hasNetwork()) {
                this.getOrCreateNetwork().updateStressFor(this, this.calculateStressApplied());
            }
        }
        // Effective mass felt by an upward push at the contact point, taken as the inverse of the
        // inverse normal mass.
        final double normalMass = 1.0 / massData.getInverseNormalMass(this.queuedForcePos, OrientedBoundingBox3d.UP);
        final double stiffness = this.getStiffnessMultiplier();
        // The ratio saturates at normal mass 16, so this factor ranges over 0..8. With normal mass
        // 8 and stiffness 0.95: factor 4, strengthMul 128, spring strength 16 * 4 * 40 * 0.95 =
        // 2432, and damping 16 * 4 * 1 * √0.95 ≈ 62.4.
        final double normalMassScaling = Math.min(normalMass / DEFAULT_TRACK_STRENGTH, 1.0) * 8.0;
        final double strengthMul = DEFAULT_TRACK_STRENGTH * normalMassScaling * 2.0;
        final double springStrength = DEFAULT_TRACK_STRENGTH * normalMassScaling * 40.0 * stiffness;
        final double dampingStrength = DEFAULT_TRACK_STRENGTH * normalMassScaling * 10.0 * 0.1 * Math.sqrt(stiffness);

        final Pose3d pose = subLevel.logicalPose();
        final Vector3dc sideD = this.getSideAxis(facing);
        final Vector3dc forwardD = this.getForwardAxis(facing);
        // In long runs, inactive suspension blocks only animate. They cast with the profile's
        // forward samples, ease the extension by 70% and return before any impulse is queued.
        if (!this.isSuspensionActiveForPhysics(profile, facing)) {
            final TerrainCastResult visualTerrain = this.computeMaxExtensionToTerrain(forwardD, pose,
                    profile.contactSamples());
            final double visualExtension = visualTerrain.maxExtension() - profile.radius();
            this.extension = Mth.lerp(0.7, this.extension, Mth.clamp(visualExtension, -0.45,
                    profile.suspensionTravel()));
            return;
        }

        // The physics cast uses one sample ahead and one behind at 1.0 block spacing, giving three
        // forward positions times three side positions.
        final TerrainCastResult terrain = this.computeMaxExtensionToTerrain(forwardD, pose, 1, 1.0);
        final double maxExtension = terrain.maxExtension();
        final double contactRadius = profile.radius();

        // With no qualifying hit the cast reports 5.0, which exceeds this cutoff for every profile
        // (the largest is 0.65 + 0.9 + 0.25 = 1.8), so an airborne track resets its extension and
        // queues nothing. For a medium drive part (radius 0.6) the cutoff is 1.5.
        if (maxExtension > TRACK_REST_DISTANCE + contactRadius + 0.25) {
            this.extension = TRACK_REST_DISTANCE;
            this.liftedUp = true;
            return;
        }
        this.liftedUp = false;

        // A lerp factor of 1.0 sets the extension directly to the gap minus the radius, clamped to
        // -0.45..travel.
        this.extension = Mth.lerp(1.0, this.extension, Mth.clamp(maxExtension - contactRadius, -0.45,
                profile.suspensionTravel()));
        // Example: a gap of 0.9 and radius 0.6 give a distance of 1.0083, a spring length of
        // 0.4083, and a spring error of 0.65 - 0.4083 ≈ 0.2417.
        final double distance = 0.10833333333333334 + maxExtension;
        double springLength = Mth.clamp(distance - contactRadius, 0.0, TRACK_REST_DISTANCE);

        // World-space velocity of the contact point is rotated into the sub-level frame, so
        // damping opposes local vertical motion.
        final Vector3d velocity = Sable.HELPER.getVelocity(this.level, JOMLConversion.toJOML(localPos));
        final Vector3d localVelocity = pose.transformNormalInverse(velocity);
        final double dampingForce = -localVelocity.y * dampingStrength;
        final double springError = TRACK_REST_DISTANCE - springLength;
        // Ground closer than 35% of the radius marks the track as deeply buried, which cuts the
        // impulse cap to 20%.
        final boolean deeplyBuried = maxExtension < contactRadius * 0.35;

        final double pairedSideScale = pairedSideTrack ? PAIRED_SIDE_SPRING_SCALE : 1.0;

        // Continuing the example, with strength 2432, no paired track, no vertical speed and a
        // timeStep of 0.05: 0.2417 * 2432 * 0.05 ≈ 29.4.
        double springForce = (springError * springStrength * pairedSideScale + dampingForce) * timeStep;

        // The cap is max(45 for drive or 30 otherwise, 0.9 * normal mass). With normal mass 8, a
        // drive part keeps 45, so the 29.4 impulse passes unchanged.
        final double baseMaxSpringImpulse = profile.role() == TrackRole.DRIVE ? 45.0 : 30.0;
        final double maxSpringImpulse = Math.max(baseMaxSpringImpulse, normalMass * TRACK_MAX_SPRING_IMPULSE_SCALE)
                * pairedSideScale
                * (deeplyBuried ? 0.2 : 1.0);
        springForce = Mth.clamp(springForce, -maxSpringImpulse, maxSpringImpulse);
        final Direction hitDirection = terrain.normal();
        // The impulse points along the hit face's direction in the frame where the hit happened.
        // The cast accepted only faces within 60 degrees of local up.
        Vec3 localForce = new Vec3(
                springForce * hitDirection.getStepX(),
                springForce * hitDirection.getStepY(),
                springForce * hitDirection.getStepZ());
        // A face hit on another sub-level is first rotated into world space by that sub-level's
        // pose; in both cases the result is then rotated into this sub-level's frame.
        if (terrain.subLevel() != null) {
            localForce = terrain.subLevel().logicalPose().transformNormal(localForce);
        }

        localForce = pose.transformNormalInverse(localForce);
        this.queuedSpringForce.set(localForce.x, localForce.y, localForce.z);
        this.queuedTractionForce.zero();

        // Friction is re-read from the block hit on this step and adjusted by fudgeFriction; when
        // nothing was hit, it counts as 1.0.
        if (terrain.minInteractingBlock() != null) {
            this.touchingFriction = fudgeFriction(PhysicsBlockPropertyHelper
                    .getFriction(this.level.getBlockState(terrain.minInteractingBlock())));
        } else {
            this.touchingFriction = 1.0;
        }

        // Redstone on the block above acts as a brake from 0 to 1 (signal / 15). It adds braking
        // and also removes that share of the drive.
        final double brakeStrength = this.level.getSignal(this.getBlockPos().above(), Direction.DOWN) / 15.0;
        final double surfaceBraking = Math.min(this.touchingFriction, 1.0);
        // Shared speeds under 0.05 count as unpowered, which switches braking, deadband, mass
        // scaling and slip control to their idle values.
        final float kineticSpeed = Math.abs(this.getSharedTrackSpeed(facing)) < 0.05f ? 0.0f
                : this.getSharedTrackSpeed(facing);
        final boolean poweredByCreate = kineticSpeed != 0.0f;
        final double oppositeTrackSpeed = this.getOppositeSideTrackSpeed(facing);
        // The tracks count as counter-rotating when the product of their speeds is below -0.25,
        // for example 32 and -32. NaN, meaning no opposite track, fails this test.
        final boolean counterRotatingTracks = poweredByCreate
                && !Double.isNaN(oppositeTrackSpeed)
                && kineticSpeed * oppositeTrackSpeed < -0.25;
        final double forwardSpeed = localVelocity.dot(forwardD);
        final double sideSpeed = localVelocity.dot(sideD);
        final double brakeForwardSpeed = poweredByCreate ? forwardSpeed : deadbandVelocity(forwardSpeed, IDLE_BRAKE_DEADBAND);
        final double brakeSideSpeed = poweredByCreate ? sideSpeed : deadbandVelocity(sideSpeed, IDLE_BRAKE_DEADBAND);
        // Idle tracks brake hard (1.20) and powered ones barely do (0.075). Redstone adds up to
        // 0.3, and the result is scaled by surface friction capped at 1 and by the profile's side
        // grip.
        final double automaticBrake = poweredByCreate ? 0.075 : 1.20;
        final double brakingFrictionStrength = (automaticBrake + brakeStrength * 0.3)
                * surfaceBraking
                * profile.sideGripMultiplier();
        // Heavier contacts get more motor push, from 1x up to 12x at normal mass 192. When
        // unpowered, the scale stays 1.
        final double motorMassScale = poweredByCreate ? Mth.clamp(normalMass / 16.0, 1.0, 12.0) : 1.0;
        final double pivotDriveScale = counterRotatingTracks ? 1.65 : 1.0;
        // Example at 32 RPM, normal mass 8 (mass scale clamps to 1), no pivot, no brake, friction
        // 1, drive profile 1.5 and timeStep 0.05: 32 * 1.875 * -0.45 * 1.5 * 0.05 ≈ -2.03.
        final double driveImpulse =
                kineticSpeed
                        * TRACK_SPEED_MULTIPLIER
                        * pivotDriveScale
                        * motorMassScale
                        * (1.0 - brakeStrength)
                        * surfaceBraking
                        * TRACK_DRIVE_FORCE_SCALE
                        * profile.driveMultiplier()
                        * timeStep;
        // The forward cap is the larger of a fixed floor and a share of normal mass. In the
        // example, with no forward speed, max(0.90, 8 * 0.12 = 0.96) clamps the -2.03 drive to
        // -0.96.
        final double maxForwardHoldImpulse = Math.max(
                counterRotatingTracks ? 1.35 : 0.90,
                normalMass * (poweredByCreate ? (counterRotatingTracks ? 0.18 : 0.12) : 0.16));
        // The sideways cap is at least 5 and grows as 0.45 of normal mass.
        final double maxSideHoldImpulse = Math.max(5.0, normalMass * 0.45);
        final double forwardImpulse = Mth.clamp(
                (brakeForwardSpeed * -brakingFrictionStrength * strengthMul * timeStep) + driveImpulse,
                -maxForwardHoldImpulse,
                maxForwardHoldImpulse);
        // Lower values resist sideways slip less: powered tracks use 0.60, pivoting tracks 0.48,
        // and idle tracks hold at 0.95.
        final double sideSlipControl = poweredByCreate ? (counterRotatingTracks ? 0.48 : 0.60) : 0.95;
        final double sideImpulse = Mth.clamp(
                (brakeSideSpeed * -sideSlipControl * touchingFriction * strengthMul * profile.sideGripMultiplier() * timeStep),
                -maxSideHoldImpulse,
                maxSideHoldImpulse);
        // Traction is built in the same local frame as the spring: forward along forwardD and slip
        // along sideD.
        this.queuedTractionForce.fma(forwardImpulse, forwardD);
        this.queuedTractionForce.fma(sideImpulse, sideD);

        // The record key compares by sub-level, so every track on this sub-level adds into the
        // same ForceTotal.
        final ForceTotal group = QUEUED_FORCE_GROUPS.computeIfAbsent(new ForceGroupKey(subLevel), ignored -> new ForceTotal());
        // Spring and traction impulses are applied together at the same contact point.
        this.queuedSpringForce.add(this.queuedTractionForce);
        // Totals with a squared length at or below 1e-10 are not queued at all.
        if (this.queuedSpringForce.lengthSquared() > 1e-10) {
            group.applyImpulseAtPoint(subLevel, this.queuedForcePos, this.queuedSpringForce);
        }
    }

    private boolean isValidTrackLine() {
        if (this.level == null || !(this.getBlockState().getBlock() instanceof TrackBlock)) {
            return false;
        }

        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        Direction along = facing.getClockWise();
        LineScan negative = this.scanLine(along.getOpposite(), facing);
        LineScan positive = this.scanLine(along, facing);

        int length = negative.length + 1 + positive.length;
        if (length < 2 || length > MAX_TRACK_LINE_LENGTH) {
            return false;
        }

        TrackPart negativeEnd = negative.endPart == TrackPart.NONE ? this.getEffectivePart() : negative.endPart;
        TrackPart positiveEnd = positive.endPart == TrackPart.NONE ? this.getEffectivePart() : positive.endPart;
        return negativeEnd.role() == TrackRole.DRIVE && positiveEnd.role() == TrackRole.DRIVE;
    }

    private LineScan scanLine(Direction direction, Direction facing) {
        int length = 0;
        TrackPart endPart = TrackPart.NONE;
        for (int i = 1; i <= MAX_TRACK_LINE_LENGTH; i++) {
            BlockState scanState = this.level.getBlockState(this.worldPosition.relative(direction, i));
            if (!(scanState.getBlock() instanceof TrackBlock trackBlock) || scanState.getValue(TrackBlock.FACING) != facing) {
                break;
            }
            length++;
            endPart = trackBlock.getPart();
        }
        return new LineScan(length, endPart);
    }

    /**
     * Values whose magnitude is under the deadband become 0: 0.01 with a deadband of 0.018 gives
     * 0, while 0.02 passes unchanged.
     */
    private static double deadbandVelocity(double velocity, double deadband) {
        return Math.abs(velocity) < deadband ? 0.0 : velocity;
    }

    /**
     * Starts at the block center, shifts sideways by the lateral offset along the clockwise
     * direction, shifts along facing by the longitudinal offset, then moves down by the wheel
     * drop. A medium suspension block with no offsets therefore sits 0.14 below center.
     */
    private Vec3 getTrackCenter() {
        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        return this.getBlockPos().getCenter()
                .add(Vec3.atLowerCornerOf(facing.getClockWise().getNormal()).scale(this.lateralOffset))
                .add(Vec3.atLowerCornerOf(facing.getNormal()).scale(this.longitudinalOffset))
                .add(0.0, this.heightOffset + CONTACT_POINT_Y_OFFSET * this.getTrackScale() - this.getPhysicsWheelDrop(),
                        0.0);
    }

    /**
     * Unit vector of the facing axis in its positive direction, so opposite facings give the same
     * vector (north and south both give +Z).
     */
    private Vector3dc getSideAxis(Direction facing) {
        Vec3i side = Direction.get(Direction.AxisDirection.POSITIVE, facing.getAxis()).getNormal();
        return new Vector3d(side.getX(), side.getY(), side.getZ());
    }

    /**
     * Swaps X and Z of that axis vector to get the horizontal axis perpendicular to facing: +X for
     * a Z-facing track and +Z for an X-facing one.
     */
    private Vector3dc getForwardAxis(Direction facing) {
        Vec3i side = Direction.get(Direction.AxisDirection.POSITIVE, facing.getAxis()).getNormal();
        return new Vector3d(side.getZ(), 0, side.getX());
    }

    /**
     * Target extension for the animation; outside any sub-level it returns the full travel.
     * Otherwise it casts with the profile's samples, sets liftedUp when the gap minus the radius
     * exceeds travel, refreshes friction, and clamps the result to -0.45..travel.
     */
    private double computeMaxExtension(TrackPhysicsProfile profile) {
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        if (subLevel == null) {
            return profile.suspensionTravel();
        }

        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        TerrainCastResult terrain = this.computeMaxExtensionToTerrain(getForwardAxis(facing), subLevel.logicalPose(),
                profile.contactSamples());
        double unclampedExtension = terrain.maxExtension() - profile.radius();
        this.liftedUp = unclampedExtension > profile.suspensionTravel();
        if (terrain.minInteractingBlock() != null) {
            this.touchingFriction = fudgeFriction(PhysicsBlockPropertyHelper
                    .getFriction(this.level.getBlockState(terrain.minInteractingBlock())));
        } else {
            this.touchingFriction = 1.0;
        }

        return Mth.clamp(unclampedExtension, -0.45, profile.suspensionTravel());
    }

    /**
     * Visual casts space forward samples 0.35 apart, so contactSamples of 2 spans -0.7..0.7 along
     * forwardD.
     */
    private TerrainCastResult computeMaxExtensionToTerrain(Vector3dc forwardD, Pose3dc pose, int contactSamples) {
        return this.computeMaxExtensionToTerrain(forwardD, pose, contactSamples, 0.35);
    }

    /**
     * Casts a grid of vertical rays, (2 * contactSamples + 1) along forwardD times three across
     * sideD, from 1.25 above each sample to 5 below, and keeps the smallest vertical gap below the
     * track center. When no hit qualifies it returns a gap of 5.0, face UP, and null for the
     * sub-level and block.
     */
    private TerrainCastResult computeMaxExtensionToTerrain(Vector3dc forwardD, Pose3dc pose, int contactSamples, double sampleSpacing) {
        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        Vector3dc sideD = getSideAxis(facing);
        Vec3 trackPosCenter = this.getTrackCenter();
        double minExtension = 5.0;
        Direction minNormal = Direction.UP;
        SubLevel minHitSubLevel = null;
        BlockPos minInteractingBlock = null;
        double supportHalfWidth = this.getPhysicsSupportHalfWidth();
        // The half width is never below 0.06, so the side loop always samples at -halfWidth, 0 and
        // +halfWidth.
        int sideSamples = supportHalfWidth > 0.01 ? 1 : 0;

        for (int i = -contactSamples; i <= contactSamples; i++) {
            Vec3 forwardOffset = JOMLConversion.toMojang(forwardD).scale(i * sampleSpacing);
            for (int sideIndex = -sideSamples; sideIndex <= sideSamples; sideIndex++) {
                Vec3 sideOffset = JOMLConversion.toMojang(sideD).scale(sideIndex * supportHalfWidth);
                Vec3 samplePos = trackPosCenter.add(forwardOffset).add(sideOffset);
                Vec3 rayStart = samplePos.add(0, 1.25, 0);

                ClipContext clipContext = new ClipContext(
                        rayStart,
                        samplePos.subtract(0, 5.0, 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        CollisionContext.empty());
                ((ClipContextExtension) clipContext).sable$setIgnoredSubLevel(Sable.HELPER.getContaining(this));

                BlockHitResult clipResult = this.level.clip(clipContext);
                if (clipResult.getType() == HitResult.Type.MISS) {
                    continue;
                }

                // A hit point inside another sub-level is moved into world space by that
                // sub-level's pose. Every hit is then expressed in this sub-level's local frame so
                // it can be compared with the sample.
                SubLevel hitSubLevel = Sable.HELPER.getContaining(this.level, clipResult.getLocation());
                Vec3 localHitPos = pose.transformPositionInverse(
                        hitSubLevel == null ? clipResult.getLocation() : hitSubLevel.logicalPose().transformPosition(clipResult.getLocation()));

                // Hits on other sub-levels at or above the track center are ignored, so only
                // structures below the track can support it.
                if (hitSubLevel != null && localHitPos.y >= trackPosCenter.y - 1.0E-4) {
                    continue;
                }

                // Hits within 0.05 of the sample point are ignored.
                if (samplePos.distanceTo(localHitPos) < 0.05) {
                    continue;
                }

                // The gap is the vertical drop from track center to hit, floored at 0. A hit
                // within 0.00001 at or below center height is skipped, while world terrain above
                // the center is kept with a gap of 0.
                double dist = Math.max(0.0, trackPosCenter.y - localHitPos.y);
                if (dist <= 1.0E-5 && localHitPos.y <= trackPosCenter.y) {
                    continue;
                }

                Direction hitDirection = clipResult.getDirection();
                Vector3d hitNormal = new Vector3d(hitDirection.getStepX(), hitDirection.getStepY(), hitDirection.getStepZ());
                if (hitSubLevel != null) {
                    hitSubLevel.logicalPose().transformNormal(hitNormal);
                }
                pose.transformNormalInverse(hitNormal);
                // Faces whose rotated normal has a local up component below 0.5 (steeper than 60
                // degrees) are treated as walls and skipped.
                if (hitNormal.dot(0.0, 1.0, 0.0) < 0.5) {
                    continue;
                }

                // Because the test is <=, a later sample wins a tie. The stored normal stays the
                // raw face direction in the hit's own frame.
                if (dist <= minExtension) {
                    minExtension = dist;
                    minNormal = hitDirection;
                    minHitSubLevel = hitSubLevel;
                    minInteractingBlock = clipResult.getBlockPos();
                }
            }
        }

        return new TerrainCastResult(minExtension, minNormal, minHitSubLevel, minInteractingBlock);
    }

    public TrackPart getEffectivePart() {
        return this.part;
    }

    public double getTrackScale() {
        return this.getVisualScaleForSize();
    }

    public double getPhysicsScale() {
        return 0.75;
    }

    public int getSizeStep() {
        return this.sizeStep;
    }

    /**
     * Belt size is the line's majority size, so the physics profile, radius, drops and visual
     * radius follow the whole line rather than this block's own step.
     */
    public int getBeltSizeStep() {
        return this.getDominantTrackSizeStep();
    }

    public int getStiffnessStep() {
        return this.stiffnessStep;
    }

    public int getWidthStep() {
        return this.widthStep;
    }

    public int getWheelWidthStep() {
        return this.wheelWidthStep;
    }

    /**
     * Belt width follows the line's dominant width, while wheel width on the next method uses this
     * block's own step.
     */
    public double getTrackWidthScale() {
        return widthScaleForStep(this.getDominantTrackWidthStep());
    }

    public double getWheelWidthScale() {
        return widthScaleForStep(this.wheelWidthStep);
    }

    /**
     * Half of the support width across the track: step 4 gives 0.18 + 0.32 = 0.5, step 2 gives
     * 0.34, step -1 gives 0.13, and step -2 gives 0.08.
     */
    private double getPhysicsSupportHalfWidth() {
        int width = this.getDominantTrackWidthStep();
        if (width >= 0) {
            return 0.18 + width * 0.32 / MAX_WIDTH_STEP;
        }
        return Math.max(0.06, 0.18 + width * 0.05);
    }

    public double getStiffnessMultiplier() {
        return 0.85 + this.stiffnessStep * 0.05;
    }

    public double getScaledRadius() {
        return this.getPhysicsProfile().radius();
    }

    /**
     * Visual radius by belt size. Stored odd steps land in the medium or large band: -1 and 1 give
     * 0.55, and 3 gives 0.72.
     */
    public double getVisualRadius() {
        int size = this.getBeltSizeStep();
        if (size <= MIN_SIZE_STEP) {
            return 0.48;
        }
        if (size >= MAX_SIZE_STEP) {
            return 0.90;
        }
        if (size >= SIZE_LARGE) {
            return 0.72;
        }
        return 0.55;
    }

    /**
     * The support and drive wheel figures use this block's own sizeStep, not the line's belt size,
     * so a block tuned alone changes only its own wheels.
     */
    public double getSupportWheelVisualScale() {
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return 0.9;
        }
        if (this.sizeStep >= MAX_SIZE_STEP) {
            return 1.1;
        }
        if (this.sizeStep >= SIZE_LARGE) {
            return 1.05;
        }
        return 1.0;
    }

    public double getSupportWheelVisualYOffset() {
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return 0.09;
        }
        if (this.sizeStep >= MAX_SIZE_STEP) {
            return 0.17;
        }
        if (this.sizeStep >= SIZE_LARGE) {
            return 0.15;
        }
        return 0.13;
    }

    public double getDriveWheelVisualScale() {
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return 0.8;
        }
        return 0.95;
    }

    public double getDriveWheelVisualYOffset() {
        double upwardOffset = 1.0 / 16.0;
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return 0.2 + upwardOffset;
        }
        return 0.14 + upwardOffset;
    }

    public double getDriveWheelVisualZOffset() {
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return -0.1;
        }
        return -0.06;
    }

    public double getScaledSuspensionTravel() {
        return this.getPhysicsProfile().suspensionTravel();
    }

    /**
     * Non-suspension parts always run physics, as do suspension runs of three or fewer. In longer
     * runs, only the ends and the even indices push: a run of 6 activates indices 0, 2, 4 and 5,
     * while 1 and 3 only animate.
     */
    private boolean isSuspensionActiveForPhysics(TrackPhysicsProfile profile, Direction facing) {
        if (profile.role() != TrackRole.SUSPENSION) {
            return true;
        }

        SuspensionSegment segment = this.getSuspensionSegment(facing);
        if (segment.count() <= 3) {
            return true;
        }

        return segment.index() == 0 || segment.index() == segment.count() - 1 || segment.index() % 2 == 0;
    }

    /**
     * The index is the number of consecutive same-facing suspension blocks on the counterclockwise
     * side. The count is the whole run including this block, with each side stopping after 20.
     */
    private SuspensionSegment getSuspensionSegment(Direction facing) {
        Direction along = facing.getClockWise();
        int before = 0;
        for (; before < MAX_TRACK_LINE_LENGTH; before++) {
            if (!this.isSuspensionAt(this.getBlockPos().relative(along.getOpposite(), before + 1), facing)) {
                break;
            }
        }

        int after = 0;
        for (; after < MAX_TRACK_LINE_LENGTH; after++) {
            if (!this.isSuspensionAt(this.getBlockPos().relative(along, after + 1), facing)) {
                break;
            }
        }

        return new SuspensionSegment(before, before + after + 1);
    }

    private boolean isSuspensionAt(BlockPos pos, Direction facing) {
        if (this.level == null) {
            return false;
        }

        BlockEntity blockEntity = this.level.getBlockEntity(pos);
        return blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == facing
                && neighbor.getEffectivePart().role() == TrackRole.SUSPENSION;
    }

    /**
     * The target is computed from this block's own size, so the call returns false when this block
     * is already there, even if other members of the line differ. Otherwise every connected
     * same-facing track takes the target and is resent.
     */
    public boolean adjustSizeSystem(int delta) {
        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int target = this.nextSizeStep(delta);
        if (target == this.sizeStep) {
            return false;
        }

        for (TrackBlockEntity track : tracks) {
            track.sizeStep = target;
            track.markTrackDataChanged();
        }
        return true;
    }

    /**
     * Uses the cached mass (at least 1) and the current shared speed: mass 200 at 64 RPM gives 20
     * * 0.25 = 5. The result is also stored in the inherited lastStressApplied field.
     */
    public float calculateStressApplied() {
        double mass = Math.max(1.0, this.lastKnownStructureMass);
        double rpmFactor = Math.abs(this.getSharedTrackSpeed(this.getBlockState().getValue(TrackBlock.FACING))) / STRESS_REFERENCE_RPM;
        float impact = (float) (mass / 10.0 * rpmFactor);
        this.lastStressApplied = impact;
        return impact;
    }

    public boolean adjustSizeBlock(int delta) {
        int target = this.nextSizeStep(delta);
        if (target == this.sizeStep) {
            return false;
        }

        this.sizeStep = target;
        this.markTrackDataChanged();
        return true;
    }

    /**
     * Same pattern as size, but clamped one step at a time within -2..4. The width, wheel width
     * and stiffness System methods all compare against this block only before writing to the whole
     * line.
     */
    public boolean adjustWidthSystem(int delta) {
        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int target = Mth.clamp(this.widthStep + delta, MIN_WIDTH_STEP, MAX_WIDTH_STEP);
        if (target == this.widthStep) {
            return false;
        }

        for (TrackBlockEntity track : tracks) {
            track.widthStep = target;
            track.markTrackDataChanged();
        }
        return true;
    }

    public boolean adjustWidthBlock(int delta) {
        int target = Mth.clamp(this.widthStep + delta, MIN_WIDTH_STEP, MAX_WIDTH_STEP);
        if (target == this.widthStep) {
            return false;
        }

        this.widthStep = target;
        this.markTrackDataChanged();
        return true;
    }

    public boolean adjustWheelWidthSystem(int delta) {
        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int target = Mth.clamp(this.wheelWidthStep + delta, MIN_WHEEL_WIDTH_STEP, MAX_WHEEL_WIDTH_STEP);
        if (target == this.wheelWidthStep) {
            return false;
        }

        for (TrackBlockEntity track : tracks) {
            track.wheelWidthStep = target;
            track.markTrackDataChanged();
        }
        return true;
    }

    public boolean adjustWheelWidthBlock(int delta) {
        int target = Mth.clamp(this.wheelWidthStep + delta, MIN_WHEEL_WIDTH_STEP, MAX_WHEEL_WIDTH_STEP);
        if (target == this.wheelWidthStep) {
            return false;
        }

        this.wheelWidthStep = target;
        this.markTrackDataChanged();
        return true;
    }

    /**
     * Offsets are clamped to ±0.75, and a change of less than 0.0001 from this block's value
     * counts as no change.
     */
    public boolean setTrackPositionSystem(double offset) {
        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        double target = Mth.clamp(offset, -MAX_TRACK_POSITION_OFFSET, MAX_TRACK_POSITION_OFFSET);
        if (Math.abs(target - this.longitudinalOffset) < 1.0E-4) {
            return false;
        }

        for (TrackBlockEntity track : tracks) {
            track.longitudinalOffset = target;
            track.markTrackDataChanged();
        }
        return true;
    }

    public double getTrackPositionOffset() {
        return this.longitudinalOffset;
    }

    /**
     * Jumps to the next named size whatever the magnitude of delta. From 1, upward gives 2 and
     * downward gives 0. At HUGE upward stays 4, and at SMALL downward stays -2, so the caller
     * reports no change; delta 0 keeps the current step.
     */
    private int nextSizeStep(int delta) {
        if (delta > 0) {
            if (this.sizeStep < SIZE_MEDIUM) {
                return SIZE_MEDIUM;
            }
            if (this.sizeStep < SIZE_LARGE) {
                return SIZE_LARGE;
            }
            return SIZE_HUGE;
        }
        if (delta < 0) {
            if (this.sizeStep > SIZE_LARGE) {
                return SIZE_LARGE;
            }
            if (this.sizeStep > SIZE_MEDIUM) {
                return SIZE_MEDIUM;
            }
            return SIZE_SMALL;
        }
        return this.sizeStep;
    }

    public boolean adjustStiffnessSystem(int delta) {
        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int target = Mth.clamp(this.stiffnessStep + delta, MIN_STIFFNESS_STEP, MAX_STIFFNESS_STEP);
        if (target == this.stiffnessStep) {
            return false;
        }

        for (TrackBlockEntity track : tracks) {
            track.stiffnessStep = target;
            track.markTrackDataChanged();
        }
        return true;
    }

    public boolean adjustStiffnessBlock(int delta) {
        int target = Mth.clamp(this.stiffnessStep + delta, MIN_STIFFNESS_STEP, MAX_STIFFNESS_STEP);
        if (target == this.stiffnessStep) {
            return false;
        }

        this.stiffnessStep = target;
        this.markTrackDataChanged();
        return true;
    }

    /**
     * Resets width, wheel width, stiffness, position, height offset and wheel visibility on every
     * connected track, but leaves size alone. Only tracks that differ are updated and resent, and
     * the result is true when any track changed.
     */
    public boolean resetTuningSystem() {
        boolean changed = false;
        for (TrackBlockEntity track : this.collectConnectedTracks()) {
            boolean trackChanged = track.widthStep != 0
                    || track.wheelWidthStep != 0
                    || track.stiffnessStep != DEFAULT_STIFFNESS_STEP
                    || Math.abs(track.longitudinalOffset) > 1.0E-4
                    || Math.abs(track.heightOffset) > 1.0E-4
                    || track.wheelsHidden;
            if (!trackChanged) {
                continue;
            }

            track.widthStep = 0;
            track.wheelWidthStep = 0;
            track.stiffnessStep = DEFAULT_STIFFNESS_STEP;
            track.longitudinalOffset = 0.0;
            track.heightOffset = 0.0;
            track.wheelsHidden = false;
            track.markTrackDataChanged();
            changed = true;
        }
        return changed;
    }

    /**
     * Marks the entity for saving and sends a block update with the same state, so clients receive
     * the new tuning through getUpdatePacket.
     */
    private void markTrackDataChanged() {
        this.setChanged();
        if (this.level != null) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    public boolean areWheelsHidden() {
        return this.wheelsHidden;
    }

    public void toggleWheelVisibility() {
        this.wheelsHidden = !this.wheelsHidden;
        this.markTrackDataChanged();
    }

    /**
     * Copies tuning from up to two same-facing tracks in each horizontal direction (both ways
     * along the line and both ways along facing), stopping at the first mismatch in each
     * direction. Each step takes the most common value, and the position takes the average. If no
     * neighbor qualifies, nothing changes.
     */
    public void inheritSettingsFromNeighbors() {
        if (this.level == null) {
            return;
        }

        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        Direction along = facing.getClockWise();
        int[] sizeVotes = new int[MAX_SIZE_STEP - MIN_SIZE_STEP + 1];
        int[] widthVotes = new int[MAX_WIDTH_STEP - MIN_WIDTH_STEP + 1];
        int[] wheelWidthVotes = new int[MAX_WHEEL_WIDTH_STEP - MIN_WHEEL_WIDTH_STEP + 1];
        int[] stiffnessVotes = new int[MAX_STIFFNESS_STEP - MIN_STIFFNESS_STEP + 1];
        double positionTotal = 0.0;
        int positionVotes = 0;

        for (Direction direction : new Direction[]{along, along.getOpposite(), facing, facing.getOpposite()}) {
            for (int i = 1; i <= 2; i++) {
                BlockEntity blockEntity = this.level.getBlockEntity(this.worldPosition.relative(direction, i));
                if (!(blockEntity instanceof TrackBlockEntity neighbor)
                        || neighbor.getBlockState().getValue(TrackBlock.FACING) != facing) {
                    break;
                }

                sizeVotes[neighbor.sizeStep - MIN_SIZE_STEP]++;
                widthVotes[neighbor.widthStep - MIN_WIDTH_STEP]++;
                wheelWidthVotes[neighbor.wheelWidthStep - MIN_WHEEL_WIDTH_STEP]++;
                stiffnessVotes[neighbor.stiffnessStep - MIN_STIFFNESS_STEP]++;
                positionTotal += neighbor.longitudinalOffset;
                positionVotes++;
            }
        }

        int inheritedSize = this.sizeStep;
        int inheritedWidth = this.widthStep;
        int inheritedWheelWidth = this.wheelWidthStep;
        int inheritedStiffness = this.stiffnessStep;
        int bestSizeVotes = 0;
        int bestWidthVotes = 0;
        int bestWheelWidthVotes = 0;
        int bestStiffnessVotes = 0;
        // The strict > keeps the first maximum, so ties go to the lower step: two votes for 0 and
        // two for 2 inherit 0.
        for (int i = 0; i < sizeVotes.length; i++) {
            if (sizeVotes[i] > bestSizeVotes) {
                bestSizeVotes = sizeVotes[i];
                inheritedSize = i + MIN_SIZE_STEP;
            }
        }
        for (int i = 0; i < widthVotes.length; i++) {
            if (widthVotes[i] > bestWidthVotes) {
                bestWidthVotes = widthVotes[i];
                inheritedWidth = i + MIN_WIDTH_STEP;
            }
        }
        for (int i = 0; i < wheelWidthVotes.length; i++) {
            if (wheelWidthVotes[i] > bestWheelWidthVotes) {
                bestWheelWidthVotes = wheelWidthVotes[i];
                inheritedWheelWidth = i + MIN_WHEEL_WIDTH_STEP;
            }
        }
        for (int i = 0; i < stiffnessVotes.length; i++) {
            if (stiffnessVotes[i] > bestStiffnessVotes) {
                bestStiffnessVotes = stiffnessVotes[i];
                inheritedStiffness = i + MIN_STIFFNESS_STEP;
            }
        }

        // Any qualifying neighbor votes in every category, so these conditions are either all true
        // or all false.
        if (bestSizeVotes > 0
                || bestWidthVotes > 0
                || bestWheelWidthVotes > 0
                || bestStiffnessVotes > 0
                || positionVotes > 0) {
            this.sizeStep = inheritedSize;
            this.widthStep = inheritedWidth;
            this.wheelWidthStep = inheritedWheelWidth;
            this.stiffnessStep = inheritedStiffness;
            if (positionVotes > 0) {
                this.longitudinalOffset = positionTotal / positionVotes;
            }
            this.markTrackDataChanged();
        }
    }

    /**
     * Walks back up to 20 blocks against the clockwise direction to find the start of the line,
     * then gathers up to 21 same-facing tracks forward from it. The list is ordered from that end
     * and includes this block. With no level, only this block is returned.
     */
    private List<TrackBlockEntity> collectConnectedTracks() {
        List<TrackBlockEntity> tracks = new ArrayList<>();
        if (this.level == null) {
            tracks.add(this);
            return tracks;
        }

        Direction facing = this.getBlockState().getValue(TrackBlock.FACING);
        Direction along = facing.getClockWise();
        BlockPos start = this.getBlockPos();
        for (int i = 1; i <= MAX_TRACK_LINE_LENGTH; i++) {
            BlockPos candidate = start.relative(along.getOpposite());
            if (!this.isSameTrackLine(candidate, facing)) {
                break;
            }
            start = candidate;
        }

        for (int i = 0; i <= MAX_TRACK_LINE_LENGTH; i++) {
            BlockEntity blockEntity = this.level.getBlockEntity(start.relative(along, i));
            if (!(blockEntity instanceof TrackBlockEntity track)
                    || track.getBlockState().getValue(TrackBlock.FACING) != facing) {
                break;
            }
            tracks.add(track);
        }

        if (tracks.isEmpty()) {
            tracks.add(this);
        }
        return tracks;
    }

    /**
     * Blends the previous and current angle by the partial tick for rendering.
     */
    public float getLerpedAngle(float partialTicks) {
        return (float) Mth.lerp(partialTicks, this.lastAngle, this.angle);
    }

    public double getLerpedExtension(float partialTicks) {
        return Mth.lerp(partialTicks, this.lastExtension, this.extension);
    }

    /**
     * The offset getters ignore partialTicks and return the current value.
     */
    public double getLerpedLateralOffset(float partialTicks) {
        return this.lateralOffset;
    }

    public double getLerpedLongitudinalOffset(float partialTicks) {
        return this.longitudinalOffset;
    }

    public double getLerpedHeightOffset(float partialTicks) {
        return this.heightOffset;
    }

    /**
     * Uses the same start search as collectConnectedTracks. It returns the first physics-applying
     * track whose angle moved on the last tick, else the first physics-applying track, else this
     * one, so a line renders with one shared rotation.
     */
    public float getSharedTrackAngle(Direction facing, float partialTicks) {
        if (this.level == null) {
            return this.getLerpedAngle(partialTicks);
        }

        Direction along = facing.getClockWise();
        BlockPos start = this.getBlockPos();
        for (int i = 1; i <= MAX_TRACK_LINE_LENGTH; i++) {
            BlockPos candidate = start.relative(along.getOpposite());
            if (!this.isSameTrackLine(candidate, facing)) {
                break;
            }
            start = candidate;
        }

        TrackBlockEntity fallback = this;
        for (int i = 0; i <= MAX_TRACK_LINE_LENGTH; i++) {
            BlockEntity blockEntity = this.level.getBlockEntity(start.relative(along, i));
            if (!(blockEntity instanceof TrackBlockEntity track)
                    || track.getBlockState().getValue(TrackBlock.FACING) != facing) {
                break;
            }

            if (!track.getEffectivePart().appliesPhysics()) {
                continue;
            }
            if (fallback == this) {
                fallback = track;
            }
            if (Math.abs(track.angle - track.lastAngle) > 1.0E-6) {
                return track.getLerpedAngle(partialTicks);
            }
        }

        return fallback.getLerpedAngle(partialTicks);
    }

    /**
     * Speed is negated on X-facing tracks so both axes share one sign convention. A powered drive
     * block uses its own speed. Other blocks take the nearest powered drive block in the unbroken
     * line, checking the clockwise side first at each distance. Returns 0 for non-drive blocks with
     * no powered drive within 20 connected blocks.
     */
    public float getSharedTrackSpeed(Direction facing) {
        float ownSpeed = facing.getAxis() == Direction.Axis.X ? -this.getSpeed() : this.getSpeed();
        if (Math.abs(ownSpeed) > 1.0E-4 && this.getEffectivePart().role() == TrackRole.DRIVE) {
            return ownSpeed;
        }
        if (this.level == null) {
            return ownSpeed;
        }

        Direction along = facing.getClockWise();
        boolean positiveConnected = true;
        boolean negativeConnected = true;
        for (int i = 1; i <= MAX_TRACK_LINE_LENGTH; i++) {
            // The &= latches each side to false at its first gap, so drive blocks beyond a break
            // in the line are never reached.
            positiveConnected &= this.isSameTrackLine(this.getBlockPos().relative(along, i), facing);
            float positive = positiveConnected ? this.driveSpeedAt(this.getBlockPos().relative(along, i), facing) : 0.0f;
            if (Math.abs(positive) > 1.0E-4) {
                return positive;
            }

            negativeConnected &= this.isSameTrackLine(this.getBlockPos().relative(along.getOpposite(), i), facing);
            float negative = negativeConnected ? this.driveSpeedAt(this.getBlockPos().relative(along.getOpposite(), i), facing) : 0.0f;
            if (Math.abs(negative) > 1.0E-4) {
                return negative;
            }
        }

        return this.getEffectivePart().role() == TrackRole.DRIVE ? ownSpeed : 0.0f;
    }

    /**
     * Extension difference to the clockwise neighbor only; it is 0 when there is no neighbor or
     * the neighbor faces elsewhere.
     */
    public double getNeighborExtensionDelta(Direction facing, float partialTicks) {
        if (this.level == null) {
            return 0.0;
        }

        Direction along = facing.getClockWise();
        BlockEntity blockEntity = this.level.getBlockEntity(this.getBlockPos().relative(along));
        if (!(blockEntity instanceof TrackBlockEntity neighbor)
                || neighbor.getBlockState().getValue(TrackBlock.FACING) != facing) {
            return 0.0;
        }

        return neighbor.getLerpedExtension(partialTicks) - this.getLerpedExtension(partialTicks);
    }

    /**
     * getTrackScale returns 0.75 for any block, so this method and getAverageBeltScale both come
     * to 0.75.
     */
    public double getNeighborTrackScale(Direction side) {
        if (this.level == null) {
            return this.getTrackScale();
        }

        BlockEntity blockEntity = this.level.getBlockEntity(this.getBlockPos().relative(side));
        if (blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == this.getBlockState().getValue(TrackBlock.FACING)) {
            return neighbor.getTrackScale();
        }
        return this.getTrackScale();
    }

    public double getAverageBeltScale(Direction side) {
        return (this.getTrackScale() + this.getNeighborTrackScale(side)) * 0.5;
    }

    public double getVisualLowerDrop() {
        return visualLowerDropForSize(this.getBeltSizeStep());
    }

    /**
     * Drive parts keep the contact at center height. Other parts drop it by belt size: 0 for
     * small, 0.14 for medium, 0.28 for large and 0.55 for huge.
     */
    public double getPhysicsWheelDrop() {
        if (this.getEffectivePart().role() == TrackRole.DRIVE) {
            return 0.0;
        }

        return physicsWheelDropForSize(this.getBeltSizeStep());
    }

    /**
     * Takes the larger of this block's visual drop and the same-facing neighbor's: medium (0.25)
     * beside huge (1.25) gives 1.25.
     */
    public double getMaxNeighborVisualLowerDrop(Direction side) {
        double own = this.getVisualLowerDrop();
        if (this.level == null) {
            return own;
        }

        BlockEntity blockEntity = this.level.getBlockEntity(this.getBlockPos().relative(side));
        if (blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == this.getBlockState().getValue(TrackBlock.FACING)) {
            return Math.max(own, neighbor.getVisualLowerDrop());
        }
        return own;
    }

    public boolean hasTrackNeighbor(Direction side) {
        if (this.level == null) {
            return false;
        }

        BlockEntity blockEntity = this.level.getBlockEntity(this.getBlockPos().relative(side));
        return blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == this.getBlockState().getValue(TrackBlock.FACING)
                && neighbor.getEffectivePart().appliesPhysics();
    }

    /**
     * Looks up to 8 blocks behind this track (against facing) for a physics-applying track that
     * faces the opposite way.
     */
    private boolean hasOppositeSideTrack(Direction facing) {
        if (this.level == null) {
            return false;
        }

        Direction oppositeSide = facing.getOpposite();
        for (int i = 1; i <= 8; i++) {
            BlockEntity blockEntity = this.level.getBlockEntity(this.worldPosition.relative(oppositeSide, i));
            if (blockEntity instanceof TrackBlockEntity track
                    && track.getBlockState().getValue(TrackBlock.FACING) == oppositeSide
                    && track.getEffectivePart().appliesPhysics()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasOppositeSideTrack, but returns that track's shared speed, already
     * sign-adjusted for its axis. It returns NaN when none is found, so callers can tell a missing
     * track from a stopped one.
     */
    private double getOppositeSideTrackSpeed(Direction facing) {
        if (this.level == null) {
            return Double.NaN;
        }

        Direction oppositeSide = facing.getOpposite();
        for (int i = 1; i <= 8; i++) {
            BlockEntity blockEntity = this.level.getBlockEntity(this.worldPosition.relative(oppositeSide, i));
            if (blockEntity instanceof TrackBlockEntity track
                    && track.getBlockState().getValue(TrackBlock.FACING) == oppositeSide
                    && track.getEffectivePart().appliesPhysics()) {
                return track.getSharedTrackSpeed(oppositeSide);
            }
        }
        return Double.NaN;
    }

    /**
     * The profile is rebuilt on every call, and getBeltSizeStep rescans the connected line each
     * time.
     */
    public TrackPhysicsProfile getPhysicsProfile() {
        return TrackPhysicsProfile.forPart(this.getEffectivePart(), this.getBeltSizeStep());
    }

    /**
     * Odd stored steps fall into neighboring bands: 1 reads as medium and 3 as large.
     */
    public String getSizeTranslationKey() {
        if (this.sizeStep <= MIN_SIZE_STEP) {
            return "item.sg_tracks.track_tuning_tool.size.small";
        }
        if (this.sizeStep >= MAX_SIZE_STEP) {
            return "item.sg_tracks.track_tuning_tool.size.huge";
        }
        if (this.sizeStep >= SIZE_LARGE) {
            return "item.sg_tracks.track_tuning_tool.size.large";
        }
        return "item.sg_tracks.track_tuning_tool.size.medium";
    }

    /**
     * Negative steps read as narrow, 0 as normal, 1 and 2 as medium, 3 as wide and 4 as huge.
     */
    public String getWidthTranslationKey() {
        if (this.widthStep < 0) {
            return "item.sg_tracks.track_tuning_tool.width.narrow";
        }
        if (this.widthStep == 0) {
            return "item.sg_tracks.track_tuning_tool.width.normal";
        }
        if (this.widthStep >= MAX_WIDTH_STEP) {
            return "item.sg_tracks.track_tuning_tool.width.huge";
        }
        if (this.widthStep >= 3) {
            return "item.sg_tracks.track_tuning_tool.width.wide";
        }
        return "item.sg_tracks.track_tuning_tool.width.medium";
    }

    public String getWheelWidthTranslationKey() {
        if (this.wheelWidthStep < 0) {
            return "item.sg_tracks.track_tuning_tool.width.narrow";
        }
        if (this.wheelWidthStep == 0) {
            return "item.sg_tracks.track_tuning_tool.width.normal";
        }
        if (this.wheelWidthStep >= MAX_WHEEL_WIDTH_STEP) {
            return "item.sg_tracks.track_tuning_tool.width.huge";
        }
        if (this.wheelWidthStep >= 3) {
            return "item.sg_tracks.track_tuning_tool.width.wide";
        }
        return "item.sg_tracks.track_tuning_tool.width.medium";
    }

    /**
     * Each widening step adds 25% and each narrowing step removes 10%: step 4 gives 2.0 and step
     * -2 gives 0.8.
     */
    private static double widthScaleForStep(int widthStep) {
        return widthStep >= 0 ? 1.0 + widthStep * 0.25 : 1.0 + widthStep * 0.1;
    }

    /**
     * Lifts low friction toward a floor of 0.1: 0 gives 0.1 and 0.5 gives 0.55, while values of 1
     * or more are unchanged.
     */
    public static double fudgeFriction(double realValue) {
        return realValue < 1 ? (0.1 + 0.9 * realValue) : realValue;
    }

    private double getVisualScaleForSize() {
        return 0.75;
    }

    /**
     * Visual drop by size: 0 for small, 0.25 for medium and steps -1 and 1, 0.5 for large and 3,
     * and 1.25 for huge.
     */
    private static double visualLowerDropForSize(int sizeStep) {
        if (sizeStep <= MIN_SIZE_STEP) {
            return 0.0;
        }

        if (sizeStep >= MAX_SIZE_STEP) {
            return 1.25;
        }

        if (sizeStep >= SIZE_LARGE) {
            return 0.5;
        }

        return 0.25;
    }

    private static double physicsWheelDropForSize(int sizeStep) {
        if (sizeStep <= MIN_SIZE_STEP) {
            return 0.0;
        }

        if (sizeStep >= MAX_SIZE_STEP) {
            return 0.55;
        }

        if (sizeStep >= SIZE_LARGE) {
            return 0.28;
        }

        return 0.14;
    }

    /**
     * Majority size over the connected line, with ties going to the larger step: two blocks at 0
     * and two at 2 give 2. Without a level, this block's own step is returned.
     */
    private int getDominantTrackSizeStep() {
        if (this.level == null) {
            return this.sizeStep;
        }

        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int[] sizeVotes = new int[MAX_SIZE_STEP - MIN_SIZE_STEP + 1];
        for (TrackBlockEntity track : tracks) {
            sizeVotes[track.sizeStep - MIN_SIZE_STEP]++;
        }

        int bestSize = this.sizeStep;
        int bestVotes = 0;
        for (int i = 0; i < sizeVotes.length; i++) {
            int size = i + MIN_SIZE_STEP;
            if (sizeVotes[i] > bestVotes || (sizeVotes[i] == bestVotes && size > bestSize)) {
                bestVotes = sizeVotes[i];
                bestSize = size;
            }
        }
        return bestSize;
    }

    /**
     * Same vote as for size, applied to width steps, with ties likewise going to the wider step.
     */
    private int getDominantTrackWidthStep() {
        if (this.level == null) {
            return this.widthStep;
        }

        List<TrackBlockEntity> tracks = this.collectConnectedTracks();
        int[] widthVotes = new int[MAX_WIDTH_STEP - MIN_WIDTH_STEP + 1];
        for (TrackBlockEntity track : tracks) {
            widthVotes[track.widthStep - MIN_WIDTH_STEP]++;
        }

        int bestWidth = this.widthStep;
        int bestVotes = 0;
        for (int i = 0; i < widthVotes.length; i++) {
            int width = i + MIN_WIDTH_STEP;
            if (widthVotes[i] > bestVotes || (widthVotes[i] == bestVotes && width > bestWidth)) {
                bestVotes = widthVotes[i];
                bestWidth = width;
            }
        }
        return bestWidth;
    }

    /**
     * Role of the same-facing neighbor on the given side, or MOUNT when there is no such neighbor
     * or no level.
     */
    public TrackRole getTrackNeighborRole(Direction side) {
        if (this.level == null) {
            return TrackRole.MOUNT;
        }

        BlockEntity blockEntity = this.level.getBlockEntity(this.getBlockPos().relative(side));
        if (blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == this.getBlockState().getValue(TrackBlock.FACING)) {
            return neighbor.getEffectivePart().role();
        }
        return TrackRole.MOUNT;
    }

    /**
     * Dereferences level without a check, so callers must test level for null first.
     */
    private boolean isSameTrackLine(BlockPos pos, Direction facing) {
        BlockEntity blockEntity = this.level.getBlockEntity(pos);
        return blockEntity instanceof TrackBlockEntity neighbor
                && neighbor.getBlockState().getValue(TrackBlock.FACING) == facing;
    }

    /**
     * Speed of a same-facing DRIVE track at pos, negated on the X axis to match
     * getSharedTrackSpeed; anything else gives 0.
     */
    private float driveSpeedAt(BlockPos pos, Direction facing) {
        BlockEntity blockEntity = this.level.getBlockEntity(pos);
        if (blockEntity instanceof TrackBlockEntity track
                && track.getBlockState().getValue(TrackBlock.FACING) == facing
                && track.getEffectivePart().role() == TrackRole.DRIVE) {
            return facing.getAxis() == Direction.Axis.X ? -track.getSpeed() : track.getSpeed();
        }
        return 0.0f;
    }

    /**
     * Tuning, cached mass and speed, and wheel visibility are saved in both cases; extension and
     * angle go only into client packets.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("SizeStep", this.sizeStep);
        tag.putInt("WidthStep", this.widthStep);
        tag.putInt("WheelWidthStep", this.wheelWidthStep);
        tag.putInt("StiffnessStep", this.stiffnessStep);
        tag.putDouble("LongitudinalOffset", this.longitudinalOffset);
        tag.putDouble("StructureMass", this.lastKnownStructureMass);
        tag.putFloat("StressSpeed", this.lastKnownStressSpeed);
        tag.putBoolean("WheelsHidden", this.wheelsHidden);
        if (clientPacket) {
            tag.putDouble("Extension", this.extension);
            tag.putDouble("Angle", this.angle);
        }
    }

    /**
     * Missing keys keep their current values, and stored steps are clamped to their ranges. Client
     * packets also reset the last extension and angle, so interpolation does not sweep from an old
     * value.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.part = this.partFromBlock(this.getBlockState());
        if (clientPacket && tag.contains("Extension")) {
            this.extension = tag.getDouble("Extension");
            this.lastExtension = this.extension;
        }
        if (clientPacket && tag.contains("Angle")) {
            this.angle = tag.getDouble("Angle");
            this.lastAngle = this.angle;
        }
        if (tag.contains("SizeStep")) {
            this.sizeStep = Mth.clamp(tag.getInt("SizeStep"), MIN_SIZE_STEP, MAX_SIZE_STEP);
        }
        if (tag.contains("WidthStep")) {
            this.widthStep = Mth.clamp(tag.getInt("WidthStep"), MIN_WIDTH_STEP, MAX_WIDTH_STEP);
        }
        if (tag.contains("WheelWidthStep")) {
            this.wheelWidthStep = Mth.clamp(tag.getInt("WheelWidthStep"), MIN_WHEEL_WIDTH_STEP, MAX_WHEEL_WIDTH_STEP);
        }
        if (tag.contains("StiffnessStep")) {
            this.stiffnessStep = Mth.clamp(tag.getInt("StiffnessStep"), MIN_STIFFNESS_STEP, MAX_STIFFNESS_STEP);
        }
        if (tag.contains("LongitudinalOffset")) {
            this.longitudinalOffset = Mth.clamp(tag.getDouble("LongitudinalOffset"),
                    -MAX_TRACK_POSITION_OFFSET,
                    MAX_TRACK_POSITION_OFFSET);
        }
        if (tag.contains("StructureMass")) {
            this.lastKnownStructureMass = Math.max(1.0, tag.getDouble("StructureMass"));
        }
        if (tag.contains("StressSpeed")) {
            this.lastKnownStressSpeed = Math.max(0.0f, tag.getFloat("StressSpeed"));
        }
        if (tag.contains("WheelsHidden")) {
            this.wheelsHidden = tag.getBoolean("WheelsHidden");
        }
    }

    /**
     * Writes with clientPacket set to true, so the initial sync also carries extension and angle.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        this.write(tag, registries, true);
        return tag;
    }

    /**
     * create(this) builds its payload from getUpdateTag, so update packets carry the same
     * client-only fields.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Key for the shared force map; record equality compares the wrapped sub-level.
     */
    private record ForceGroupKey(ServerSubLevel subLevel) {
    }

    private record LineScan(int length, TrackPart endPart) {
    }

    /**
     * maxExtension is the smallest vertical gap found, and normal is the raw face direction.
     * subLevel is null for world terrain or no hit, and minInteractingBlock is null only when no
     * hit qualified.
     */
    private record TerrainCastResult(double maxExtension, Direction normal, SubLevel subLevel, BlockPos minInteractingBlock) {
    }

    /**
     * index counts the suspension blocks before this one in the run; count is the length of the
     * run.
     */
    private record SuspensionSegment(int index, int count) {
    }

    /**
     * Physics settings by part role and belt size. Only SUSPENSION and DRIVE get contact samples
     * and a nonzero radius.
     */
    public record TrackPhysicsProfile(
            TrackRole role,
            double radius,
            double suspensionTravel,
            double driveMultiplier,
            double sideGripMultiplier,
            int contactSamples,
            float visualScale) {
        public boolean appliesPhysics() {
            return this.role.appliesPhysics();
        }

        /**
         * For a large drive part: radius 0.60 + 0.18 * 0.7 = 0.726 and travel 0.50 + 0.10 * 0.5 =
         * 0.55. A huge suspension part gets radius 0.90 and travel 0.80, and any other part gets
         * the zeroed MOUNT profile.
         */
        public static TrackPhysicsProfile forPart(TrackPart part, int sizeStep) {
            double radiusAdd = radiusAddForSize(sizeStep);
            double travelAdd = travelAddForSize(sizeStep);
            if (part.role() == TrackRole.SUSPENSION) {
                return new TrackPhysicsProfile(
                        TrackRole.SUSPENSION,
                        0.55 + radiusAdd,
                        0.60 + travelAdd,
                        1.05,
                        1.0,
                        2,
                        0.75f);
            }

            if (part.role() == TrackRole.DRIVE) {
                return new TrackPhysicsProfile(
                        TrackRole.DRIVE,
                        0.60 + radiusAdd * 0.7,
                        0.50 + travelAdd * 0.5,
                        1.50,
                        1.15,
                        2,
                        0.8f);
            }

            return new TrackPhysicsProfile(TrackRole.MOUNT, 0.0, 0.0, 0.0, 0.0, 0, 1.0f);
        }

        /**
         * Radius added by size: -0.08 for small, 0 for medium and odd steps below 2, 0.18 for
         * large and step 3, and 0.35 for huge.
         */
        private static double radiusAddForSize(int sizeStep) {
            if (sizeStep <= MIN_SIZE_STEP) {
                return -0.08;
            }

            if (sizeStep >= MAX_SIZE_STEP) {
                return 0.35;
            }

            if (sizeStep >= SIZE_LARGE) {
                return 0.18;
            }

            return 0.0;
        }

        private static double travelAddForSize(int sizeStep) {
            if (sizeStep <= MIN_SIZE_STEP) {
                return -0.05;
            }

            if (sizeStep >= MAX_SIZE_STEP) {
                return 0.20;
            }

            if (sizeStep >= SIZE_LARGE) {
                return 0.10;
            }

            return 0.0;
        }
    }
}
