/*
 * A GenericBox that passes its size and modal flag straight to the parent and only sets the title
 * to the localized warning text.
 */
package fr.zentanor.ctfs.ui.components.box;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.io.IOException;

public class WarningBox extends GenericBox {
    public WarningBox(int width, int height, boolean modal) throws IOException {
        super(width, height, modal);

        this.titleBox.setText(GlobalVariables.appLanguage.getProperty("app.box.title.warning"));
    }
}
