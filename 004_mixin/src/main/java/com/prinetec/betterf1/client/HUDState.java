package com.prinetec.betterf1.client;

public enum HUDState {
    /** Everything shown: the state the game starts in. */
    DEFAULT,
    /** The HUD hidden, the hand still shown. */
    NO_HUD
}
