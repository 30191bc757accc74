package fr.zentanor.ctfs.ui;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds named UI colours built once from the application properties; lookups return null until
 * generate() has run.
 */
public class UiColor {
    private final Map<String, Color> colors = new HashMap<>();

    /**
     * Calling this again re-reads the properties and overwrites the earlier entries.
     */
    public void generate() {
        // Couleur applicatif
        colors.put("default:border", get("app.ui.default_border.color"));
        colors.put("default:text", get("app.ui.default_text.color"));
        colors.put("default:background", get("app.ui.default_background.color"));

        // Couleur de la barre au-dessus
        colors.put("titlebar:background", get("app.ui.titlebar.color"));

        // Couleur de la barre de recherche
        colors.put("searchbar:background", get("app.ui.searchbar.color"));
        colors.put("searchbar:background:hover", get("app.ui.searchbar.color.hover"));

        // Couleur du bouton de la barre de recherche
        colors.put("searchbar:btn", get("app.ui.btn_search.color"));
        colors.put("searchbar:btn:hover", get("app.ui.btn_search.color"));

        // Couleur de succes
        colors.put("success:border", get("app.ui.success_border.color"));
        colors.put("success:text", get("app.ui.success_text.color"));
        colors.put("success:background", get("app.ui.success_background.color"));

        // Couleur d'erreur
        colors.put("error:border", get("app.ui.error_border.color"));
        colors.put("error:text", get("app.ui.error_text.color"));
        colors.put("error:background", get("app.ui.error_background.color"));
    }

    /***
     * Récupere une couleur préalablement enregistré en cache
     * @param name
     * @return Color
     */
    public Color _value(String name) {
        // Unknown names return null rather than a default, so callers must check before using the
        // colour.
        if(this.colors.containsKey(name)) {
            return this.colors.get(name);
        }
        return null;
    }

    /***
     * Récupere une couleur préalablement enregistré en cache
     * @param name
     * @return HEX Code
     */
    public String _valueHex(String name) {

        if(this.colors.containsKey(name)) {
            Color color = this.colors.get(name);
            // Alpha is dropped; each channel is two lowercase hex digits, e.g. red 30, green 144,
            // blue 255 gives "#1e90ff".
            return String.format(
                    "#%02x%02x%02x",
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue()
            );
        }

        return null;
    }

    /***
     * Récupere une couleur depuis un fichier de configuration
     * @param name
     * @return Color
     */
    public Color get(String name) {
        // Vérifier si la clé existe
        if(GlobalVariables.appProperties.getProperty(name) != null) {
            // Color.decode accepts forms like "#1e90ff" or "0x1e90ff" and throws
            // NumberFormatException on any other text, so a malformed value stops generate().
            return Color.decode(GlobalVariables.appProperties.getProperty(name));
        } else {
            Log log = new Log(UiColor.class);
            log.add("error", "La couleur " + name + " n'a pas \u00e9t\u00e9 d\u00e9clar\u00e9e");
            // A missing key is logged and falls back to black instead of failing, so every name
            // stays mapped to a colour.
            return Color.BLACK;
        }
    }

}
