package com.sg12.sg_tracks.content.blocks.track;

/**
 * The part a track block is. NONE stands for anything that is not a track block.
 */
public enum TrackPart {
    NONE(TrackRole.MOUNT),
    DRIVE(TrackRole.DRIVE),
    SUSPENSION(TrackRole.SUSPENSION);

    private final TrackRole role;

    TrackPart(TrackRole role) {
        this.role = role;
    }

    public TrackRole role() {
        return this.role;
    }

    public boolean appliesPhysics() {
        return this.role.appliesPhysics();
    }
}
