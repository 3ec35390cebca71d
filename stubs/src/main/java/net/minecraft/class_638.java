package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's client level: the block states by position, air where none is set.
 */
public class class_638 {
    private final Map<class_2338, class_2680> states = new HashMap<>();

    public class_2680 method_8320(class_2338 pos) {
        return this.states.getOrDefault(pos, class_2248.AIR.defaultState());
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            this.states.remove(pos);
        } else {
            this.states.put(pos, state);
        }
    }
}
