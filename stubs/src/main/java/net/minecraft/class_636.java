package net.minecraft;

/**
 * Stand-in for the game's client game mode: using items on blocks and destroying blocks, at the
 * smallest size, with the calls that the mod's mixin hooks into.
 */
public class class_636 {
    private int field_3716;
    private final class_310 field_3712;
    private class_1934 field_3719 = class_1934.SURVIVAL;

    public class_636(class_310 client) {
        this.field_3712 = client;
    }

    public void setLocalMode(class_1934 gameType) {
        this.field_3719 = gameType;
    }

    public class_1934 getPlayerMode() {
        return this.field_3719;
    }

    public int getDestroyDelay() {
        return this.field_3716;
    }

    /** Is always flying: a spectator is. */
    public boolean method_2928() {
        return this.field_3719 == class_1934.SPECTATOR;
    }

    /** Uses the item in the hand on the block hit. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) {
        class_1269[] result = {class_1269.field_5811};
        this.method_41931(this.field_3712.field_1687, () -> result[0] = this.method_41934(player, hand, hitResult));
        return result[0];
    }

    /** Places the block of the held item against the clicked face; pass when the hand holds no block. */
    protected class_1269 method_41934(class_746 player, class_1268 hand, class_3965 hitResult) {
        class_2248 block = player.getItemInHand(hand).method_7909().getBlock();
        if (block == null) {
            return class_1269.field_5811;
        }
        this.field_3712.field_1687.setBlockState(hitResult.getBlockPos().offset(hitResult.getDirection()), block.defaultState());
        return class_1269.SUCCESS;
    }

    /** Starts destroying a block. */
    public boolean method_2910(class_2338 pos, class_2350 face) {
        if (this.field_3712.field_1724.method_21701(this.field_3712.field_1687, pos, this.field_3719)) {
            return false;
        }
        this.method_41931(this.field_3712.field_1687, () -> this.method_2899(pos));
        this.field_3716 = 5;
        return true;
    }

    /** Continues destroying a block: waits out the destroy delay first. */
    public boolean method_2902(class_2338 pos, class_2350 face) {
        if (this.field_3716 > 0) {
            --this.field_3716;
            return true;
        }
        if (this.field_3712.field_1724.method_21701(this.field_3712.field_1687, pos, this.field_3719)) {
            return false;
        }
        this.method_41931(this.field_3712.field_1687, () -> this.method_2899(pos));
        this.field_3716 = 5;
        return true;
    }

    /** Destroys the block: true when something was there. */
    public boolean method_2899(class_2338 pos) {
        if (this.field_3712.field_1687.method_8320(pos).method_26215()) {
            return false;
        }
        this.field_3712.field_1687.setBlockState(pos, class_2248.AIR.defaultState());
        return true;
    }

    /** Runs an action that the client predicts before the server answers. */
    protected void method_41931(class_638 level, class_7204 action) {
        action.predict();
    }
}
