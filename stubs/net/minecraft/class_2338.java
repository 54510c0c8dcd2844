/*
 * Holds a block position compared by its three coordinates, with offsets and a box walk in which x
 * varies fastest.
 */
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in for the game's BlockPos: an immutable block position, compared by value. */
public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10093(class_2350 direction) {
        return method_10069(direction.dx, direction.dy, direction.dz);
    }

    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10062() { return this; }

    /** Every position of the box between the two corners, both included, walked lazily. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        long sizeX = Math.abs((long) a.x - b.x) + 1, sizeY = Math.abs((long) a.y - b.y) + 1, sizeZ = Math.abs((long) a.z - b.z) + 1;
        long count = sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() { return index < count; }

            @Override
            public class_2338 next() {
                if (index >= count) throw new NoSuchElementException();
                long i = index++;
                // Each step yields a new position, whereas the game reuses one mutable position,
                // so callers there must copy it.
                return new class_2338(minX + (int) (i % sizeX), minY + (int) (i / sizeX % sizeY), minZ + (int) (i / (sizeX * sizeY)));
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }

    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
