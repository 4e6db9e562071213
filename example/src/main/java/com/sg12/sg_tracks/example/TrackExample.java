/*
 * Loads the mod, prints what it registered, then builds a row of four tracks on a stone hull in a
 * fresh server level and takes it through ticking, clicks, both tuning tools, a physics body, a
 * save-and-reload round trip and rendering, printing each result. Every block click goes through
 * use, which hands the stack to the player and routes the click through the game mode, the same
 * path a real click takes. The order of steps matters: tracks are placed before they are read
 * back, drive speeds are set before ticking, and the shared network is set before the physics
 * ticks whose stress is printed afterwards.
 */
package com.sg12.sg_tracks.example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sg12.sg_tracks.ModBlockEntities;
import com.sg12.sg_tracks.SgTracks;
import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.joml.Vector3dc;
import org.joml.Vector3f;

/**
 * Plays the host: loads the mod through the stand-in loader, builds a world and shows what the mod does in it.
 */
public final class TrackExample {
    /** The track line stands on a hull row at y = 99; the world's ground is stone up to y = 63. */
    private static final int LINE_Y = 100;

    private TrackExample() {
    }

    public static void main(String[] args) {
        // The registries and every holder's get() below are read only after this load has filled
        // them.
        ModLoader.load();
        System.out.println("Blocks: " + BuiltInRegistries.BLOCK.keySet());
        System.out.println("Items: " + BuiltInRegistries.ITEM.keySet());
        System.out.println("Block entity types: " + BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet());
        // A drive track entity is built at the origin, outside any level, only to ask the
        // dispatcher which renderer serves the track type.
        var drive = ModBlockEntities.TRACK_BLOCK_ENTITY.get().create(BlockPos.containing(0, 0, 0), SgTracks.DRIVE_TRACK.get().defaultBlockState());
        System.out.println("Renderer for a track: " + new BlockEntityRenderDispatcher().getRenderer(drive).getClass().getSimpleName());
        // The mod's constructor adds one physics-tick hook, so this prints 1 when only this mod
        // registers hooks, as ModLoadingTest expects.
        System.out.println("Physics-tick hooks with Sable: " + SableEventPlatform.INSTANCE.getPhysicsTickHooks().size());

        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(2.0, LINE_Y, 3.5);
        // Yaw 180 faces north, and placement faces the opposite way, so every track placed below
        // faces SOUTH.
        player.setYRot(180.0F);
        TrackBlockEntity[] line = new TrackBlockEntity[4];
        // The ground runs from x -1 to x 4 inclusive (the bound uses <=), one block wider than the
        // four-track line on each side.
        for (int x = -1; x <= line.length; x++) {
            level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        for (int x = 0; x < line.length; x++) {
            BlockPos hull = new BlockPos(x, LINE_Y - 1, 0);
            level.setBlock(hull, Blocks.STONE.defaultBlockState(), 3);
            // Tracks at x 0 and x 3 are drives and x 1 and x 2 are suspensions, giving the pattern
            // drive, suspension, suspension, drive.
            ItemStack stack = new ItemStack(x == 0 || x == 3 ? SgTracks.DRIVE_TRACK_ITEM.get() : SgTracks.SUSPENSION_TRACK_ITEM.get());
            // Clicking the top face of the hull block at y 99 places the track on top of it, at y
            // 100.
            use(player, stack, hull, Direction.UP, new Vec3(x + 0.5, LINE_Y, 0.5));
            line[x] = (TrackBlockEntity) level.getBlockEntity(hull.above());
        }
        // All four tracks were placed with the same yaw, so the first one's facing holds for the
        // whole line.
        Direction facing = line[0].getBlockState().getValue(TrackBlock.FACING);
        System.out.println("\nPlaced " + line.length + " tracks facing " + facing + " at y " + LINE_Y);
        // Only the two end drives get a speed; the suspensions are read through the shared track
        // speed rather than their own.
        line[0].setSpeed(32.0F);
        line[3].setSpeed(32.0F);
        for (int tick = 0; tick < 20; tick++) {
            level.tickBlockEntities();
        }
        System.out.println("Drives at 32 rpm, after 20 ticks:");
        for (TrackBlockEntity track : line) {
            System.out.printf("  %s %-10s shared speed %.1f rpm, wheel angle %.2f rad%n", track.getBlockPos(), track.getEffectivePart(),
                    track.getSharedTrackSpeed(facing), track.getSharedTrackAngle(facing, 1.0F));
        }
        // The main hand is emptied first, so the block's empty-hand branch runs and toggles the
        // wheels of the second track.
        use(player, ItemStack.EMPTY, line[1].getBlockPos(), Direction.SOUTH, Vec3.atCenterOf(line[1].getBlockPos()));
        System.out.println("Empty-hand click on " + line[1].getBlockPos() + ": wheels hidden " + line[1].areWheelsHidden());

        ItemStack systemTool = new ItemStack(SgTracks.TRACK_TUNING_TOOL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, systemTool);
        // The sneak flag is held only around this item use and cleared before the block clicks, so
        // those clicks are plain uses.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, level, systemTool, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        use(player, systemTool, line[2].getBlockPos(), Direction.UP, Vec3.atCenterOf(line[2].getBlockPos()));
        use(player, new ItemStack(SgTracks.TRACK_BLOCK_TUNING_TOOL.get()), line[3].getBlockPos(), Direction.UP, Vec3.atCenterOf(line[3].getBlockPos()));
        System.out.println("\nSneak-use of the system tool, the system tool on " + line[2].getBlockPos() + ", the block tool on " + line[3].getBlockPos() + ":");
        for (Component message : player.actionBarMessages) {
            System.out.println("  action bar: " + message.getString());
        }
        for (String sound : level.playedSounds) {
            System.out.println("  sound: " + sound);
        }
        for (TrackBlockEntity track : line) {
            System.out.printf("  %s width step %d, size step %d%n", track.getBlockPos(), track.getWidthStep(), track.getSizeStep());
        }

        // The body spans the hull row and the track row from x 0 to x 3 and is given mass 400.
        ServerSubLevel body = new ServerSubLevel(level, new BlockPos(0, LINE_Y - 1, 0), new BlockPos(line.length - 1, LINE_Y, 0), 400.0);
        // The offset 64 - 100 = -36 moves the track row from y 100 down to y 64, just above the
        // stone ground at y 63.
        body.logicalPose().position().set(0.0, 64 - LINE_Y, 0.0);
        for (TrackBlockEntity track : line) {
            // All four tracks share network id 1, so the stress printed below is computed over one
            // network holding the whole line.
            track.setNetwork(1L);
        }
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level);
        System.out.println("\nThe line and its hull as a sub-level of mass 400, posed to rest on the ground at y 64:");
        for (int step = 1; step <= 3; step++) {
            // A step of 0.05 s matches one game tick at 20 ticks per second.
            physics.tick(0.05);
            System.out.printf("  physics tick %d: impulse %s in %d application(s), body velocity %s%n", step,
                    vec(body.getReceivedImpulses().get(0)), body.getReceivedImpulses().size(), vec(body.getVelocity()));
        }
        // Each track's term works out as 400 / 10 = 40, times 32 / 256 = 0.125, which gives 5.00.
        System.out.printf("Stress on the kinetic network: %.2f (each track 400 / 10 x 32 / 256 = 5.00)%n",
                line[0].getOrCreateNetwork().calculateStress());

        // A fresh entity at the same position and state loads the saved tag, so only what the save
        // wrote can show up in it.
        TrackBlockEntity reloaded = new TrackBlockEntity(line[3].getBlockPos(), line[3].getBlockState());
        reloaded.loadWithComponents(line[3].saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        System.out.printf("%nSaved and reloaded %s: size step %d, width step %d, stiffness step %d%n",
                reloaded.getBlockPos(), reloaded.getSizeStep(), reloaded.getWidthStep(), reloaded.getStiffnessStep());

        BlockEntityRenderDispatcher dispatcher = new BlockEntityRenderDispatcher();
        for (TrackBlockEntity track : new TrackBlockEntity[]{line[0], line[1]}) {
            System.out.println("Rendering the " + track.getEffectivePart() + " at " + track.getBlockPos() + ":");
            // Partial tick 0; each render type gets a consumer that prints the piece it is handed
            // instead of drawing it.
            dispatcher.render(track, 0.0F, new PoseStack(), renderType -> (model, transform, light, uvScroll) -> {
                // The block centre (0.5, 0.5, 0.5) is pushed through the piece's transform to show
                // where that piece ends up.
                Vector3f at = transform.transformPosition(new Vector3f(0.5F, 0.5F, 0.5F));
                System.out.printf("  %-36s centre (%.2f, %.2f, %.2f), light %d, belt scroll %.3f%n", model, at.x, at.y, at.z, light, uvScroll);
            });
        }
    }

    private static String vec(Vector3dc v) {
        return String.format("(%.3f, %.3f, %.3f)", v.x(), v.y(), v.z());
    }

    /**
     * Puts the stack in the main hand first, because the block's empty-hand check reads the main
     * hand, then clicks the given face of pos at the click point.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, Vec3 click) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(click, face, pos, false));
    }
}
