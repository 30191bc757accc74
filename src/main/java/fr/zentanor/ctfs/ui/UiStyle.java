/*
 * Turns hex color strings from the application properties into Color objects cached under short
 * role keys such as "error:text". generate must run before _value or _valueHex, which read only
 * that cache and return null for unknown keys.
 */
package fr.zentanor.ctfs.ui;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class UiStyle {

    private final Map<String, Color> colors = new HashMap<>();


    public void generate() {
        colors.put("primary:color", get("app.ui.primary.color"));
        colors.put("secondary:color", get("app.ui.secondary.color"));

        colors.put("default:border", get("app.ui.default_border.color"));
        colors.put("default:text", get("app.ui.text_default.color"));
        colors.put("default:background", get("app.ui.default_background.color"));

        colors.put("titlebar:background", get("app.ui.titlebar.color"));

        colors.put("searchbar:background", get("app.ui.searchbar.color"));
        colors.put("searchbar:background:hover", get("app.ui.searchbar.color.hover"));

        colors.put("searchbar:btn", get("app.ui.btn_search.color"));
        colors.put("searchbar:btn:hover", get("app.ui.btn_search.color"));

        colors.put("success:border", get("app.ui.success_border.color"));
        colors.put("success:text", get("app.ui.success_text.color"));
        colors.put("success:background", get("app.ui.success_background.color"));


        colors.put("error:border", get("app.ui.error_border.color"));
        colors.put("error:text", get("app.ui.error_text.color"));
        colors.put("error:background", get("app.ui.error_background.color"));

    }



    public Color _value(String key) {
        if(colors.containsKey(key)){
            return colors.get(key);
        }

        return null;
    }

    public String _valueHex(String key) {
        if(colors.containsKey(key)){
            Color color = colors.get(key);
            // Formats the RGB channels as six lower-case hex digits and drops alpha, e.g.
            // Color(30, 144, 255) gives "#1e90ff".
            return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
        }

        return null;
    }

    /**
     * Color.decode accepts forms like "#1E90FF" and throws NumberFormatException on a malformed
     * value. A missing property is logged and falls back to black so the interface still draws.
     */
    public Color get(String name) {

        if (GlobalVariables.appProperties.getProperty(name) != null) {
            return Color.decode(GlobalVariables.appProperties.getProperty(name));
        }

        Log log = new Log(UiStyle.class);
        log.add( "error", "La couleur "+name+" n'a pas été déclarée");

        return Color.BLACK;
    }
}
