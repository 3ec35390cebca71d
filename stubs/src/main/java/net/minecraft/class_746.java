package net.minecraft;

/**
 * Stand-in for the game's local player: the stacks in its hands and its rights.
 */
public class class_746 {
    private class_1799 mainHand = class_1799.EMPTY;
    private class_1799 offHand = class_1799.EMPTY;
    /** Whether the player has the rights to use game-master blocks. */
    public boolean gameMaster;

    public class_1799 getItemInHand(class_1268 hand) {
        return hand == class_1268.MAIN_HAND ? this.mainHand : this.offHand;
    }

    public void setItemInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) {
            this.mainHand = stack;
        } else {
            this.offHand = stack;
        }
    }

    public class_1799 method_6047() {
        return this.mainHand;
    }

    public boolean isCreative() {
        return class_310.method_1551().gameMode.getPlayerMode() == class_1934.CREATIVE;
    }

    /** Whether block actions are restricted for the game type: a spectator's are. */
    public boolean method_21701(class_638 level, class_2338 pos, class_1934 gameType) {
        return gameType == class_1934.SPECTATOR;
    }

    /** May use game-master blocks: in creative with the rights. */
    public boolean method_7338() {
        return this.gameMaster && this.isCreative();
    }
}
