/*
 * Loads a TrueType font bundled with the classes and registers it with the local graphics
 * environment, so later Font lookups by its family name can find it. A missing file or a read or
 * format error is logged instead of thrown.
 */
package fr.zentanor.ctfs.ui;

import fr.zentanor.ctfs.logs.Log;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader {

    public static void loadFont(String name) {
        try {
            InputStream fontStream = FontLoader.class.getResourceAsStream("./fonts/"+name+".ttf");

            // A missing resource gives null rather than an exception, so the method logs it and
            // returns without registering anything.
            if (fontStream == null) {
                Log log = new Log(FontLoader.class);
                log.add( "error", "Le fichier de police "+name+".ttf n'a pas pu être chargé.");

                return;
            }

            Font customFont;
            // try-with-resources closes the stream once the font is read, even when createFont
            // throws.
            try (fontStream) {
                customFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
            }

            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(customFont);
        } catch (IOException | FontFormatException e) {
            Log log = new Log(FontLoader.class);
            log.add( "info", "probleme de chargement de la font "+name);
        }
    }
}
