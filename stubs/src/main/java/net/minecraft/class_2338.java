package net.minecraft;

/**
 * Stand-in for the game's block position, equal by value.
 */
public record class_2338(int x, int y, int z) {

    public class_2338 offset(class_2350 direction) {
        return new class_2338(this.x + direction.dx, this.y + direction.dy, this.z + direction.dz);
    }
}
