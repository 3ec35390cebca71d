package com.fenrofen.axiom.editor;

public class EditorUI {

    /**
     * Set while the editor is open.
     */
    public static boolean active = false;

    public static boolean isActive() {
        return active;
    }

}
