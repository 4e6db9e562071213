package com.sg12.sg_tracks.content.blocks.track;

/**
 * What a track block does in its line. A MOUNT only holds the line together: its physics profile is the zero one.
 */
public enum TrackRole {
    DRIVE,
    SUSPENSION,
    MOUNT;

    public boolean appliesPhysics() {
        return this != MOUNT;
    }
}
