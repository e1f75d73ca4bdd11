/*
 * Stand-in for the CUBA platform: an error in a screen descriptor, found while loading the frame
 * with the given id.
 */
package com.haulmont.cuba.gui;

public class GuiDevelopmentException extends RuntimeException {

    public GuiDevelopmentException(String message, String frameId) {
        super(message + " (frame " + frameId + ")");
    }
}
