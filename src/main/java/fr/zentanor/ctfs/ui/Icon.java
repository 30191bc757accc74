/*
 * Preloads a fixed set of PNG icons from /img, scaled to 20 by 20, into a static map that all
 * instances share. get only returns icons after an Icon has been constructed, and gives null for
 * any other name.
 */
package fr.zentanor.ctfs.ui;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;

public class Icon {

    private static final Map<String, ImageIcon> iconSet = new HashMap<>();

    public Icon() {

        String[] icones = {"start", "stop", "download", "flag", "delete", "menu", "icon_ctf", "file_info", "webcam", "light_off"};

        for (String nomFichier : icones) {
            // Resource paths take "/" whatever the system's file separator.
            String cheminImage =  "/img/"+nomFichier + ".png";

            // requireNonNull throws on the first missing file, which aborts the constructor and
            // leaves the later names unloaded.
            ImageIcon imageIcon = new ImageIcon(Objects.requireNonNull(getClass().getResource(cheminImage)));
            Image image = imageIcon.getImage();
            Image scaledImage = image.getScaledInstance(20, 20, Image.SCALE_SMOOTH); // Resize image

            imageIcon.setImage(scaledImage);
            iconSet.put(nomFichier, imageIcon);
        }

    }

    public static ImageIcon get(String name) {
        return iconSet.getOrDefault(name, null);
    }
}
