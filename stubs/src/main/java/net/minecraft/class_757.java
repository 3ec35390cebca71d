package net.minecraft;

/**
 * Stand-in for the game's renderer: a frame renders the world and, while the hide-HUD option is
 * off, the hand. It counts the hands it rendered.
 */
public class class_757 {
    private final class_310 field_4015;
    private int handsRendered;

    public class_757(class_310 client) {
        this.field_4015 = client;
    }

    public void renderWorld(class_9779 frameTime) {
        if (!this.field_4015.field_1690.field_1842) {
            this.handsRendered++;
        }
    }

    public int getHandsRendered() {
        return this.handsRendered;
    }
}
