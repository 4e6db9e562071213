// Stand-in for Minecraft's Direction: the six faces, their axes, steps and horizontal turns.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** Indexed by Minecraft's horizontal data value, which yaw / 90 gives. */
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction direction : values()) {
            if (direction.getAxis() == axis && direction.getAxisDirection() == axisDirection) {
                return direction;
            }
        }
        throw new IllegalArgumentException("No direction " + axisDirection + " " + axis);
    }

    public static Direction fromYRot(double yRot) {
        return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** The face whose normal is closest to the vector. */
    public static Direction getNearest(double x, double y, double z) {
        // With the zero vector every dot product is 0, so this stub returns DOWN, the first face
        // to beat negative infinity; Minecraft starts from Float.MIN_VALUE, which 0 never beats,
        // and returns NORTH.
        Direction nearest = NORTH;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.getStepX() + y * direction.getStepY() + z * direction.getStepZ();
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }

    public int getStepX() {
        return this.normal.getX();
    }

    public int getStepY() {
        return this.normal.getY();
    }

    public int getStepZ() {
        return this.normal.getZ();
    }

    public Vec3i getNormal() {
        return this.normal;
    }

    public Axis getAxis() {
        return this.getStepX() != 0 ? Axis.X : this.getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return this.getStepX() + this.getStepY() + this.getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return get(this.getAxisDirection() == AxisDirection.POSITIVE ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE, this.getAxis());
    }

    /** Turns a horizontal direction a quarter clockwise seen from above: north, east, south, west. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public enum Axis { X, Y, Z }

    public enum AxisDirection { POSITIVE, NEGATIVE }
}
