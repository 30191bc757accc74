/*
 * Contract for a theme that builds and returns the main application window, which may fail with
 * look-and-feel, I/O or font errors.
 */
package fr.zentanor.ctfs.ui.themes;

import java.awt.FontFormatException;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.UnsupportedLookAndFeelException;

public interface UiTheme {
    JFrame globalFrame() throws UnsupportedLookAndFeelException, IOException, FontFormatException;
}
