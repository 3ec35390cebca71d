package com.prinetec.betterf1.client;

public class BetterF1 {

    /**
     * The current HUD state; the F1 key sets it in the game.
     */
    public static HUDState state = HUDState.DEFAULT;

}
