/*
 * Holds constants and per-element adjustments for where the rendered track pieces go. profileFor
 * ignores both its part and its size step and returns one shared Profile whose Element fields are
 * public and mutable, so writing to it changes every track drawn afterwards. A default Element
 * changes nothing: zero offsets and slope, unit scales.
 */
package com.sg12.sg_tracks.client;

import com.sg12.sg_tracks.content.blocks.track.TrackPart;

/**
 * Fine placement of the rendered track pieces. Offsets are 0 and scales 1, and every part and size shares one
 * profile.
 */
public final class TrackRenderTuning {
    public static final double VISUAL_LOWER_DROP_SCALE = 1.0;
    public static final double VISUAL_GROUND_DROP = 0.0;
    public static final double UPPER_RUN_Y_OFFSET = 0.0;
    public static final double GLOBAL_VISUAL_Y_OFFSET = 0.0;
    public static final double STATIC_TOP_BELT_Y_OFFSET = 0.0;
    public static final double BOTTOM_BELT_RADIUS_DROP = 1.0;
    public static final double BOTTOM_BELT_Y_CLEARANCE = 0.0;
    public static final double BOTTOM_BELT_PROFILE_Y_SCALE = 1.0;
    public static final float BASE_SLOPE_DEGREES = 0.0F;

    /**
     * Single instance returned for every part and size.
     */
    private static final Profile DEFAULT = new Profile();

    private TrackRenderTuning() {
    }

    /**
     * Both arguments are ignored; every call returns the same DEFAULT object.
     */
    public static Profile profileFor(TrackPart part, int sizeStep) {
        return DEFAULT;
    }

    public static final class Profile {
        public final Element wheel = new Element();
        public final Element topBelt = new Element();
        public final Element bottomBelt = new Element();
        public final Element wrapBelt = new Element();
        public final Element driveRamp = new Element();
    }

    /**
     * Offsets x, y, z and slope start at 0 and the three scales at 1, so a default element leaves
     * its piece where it was.
     */
    public static final class Element {
        public float x;
        public float y;
        public float z;
        public float slopeDegrees;
        public float scaleX = 1.0F;
        public float scaleY = 1.0F;
        public float scaleZ = 1.0F;
    }
}
