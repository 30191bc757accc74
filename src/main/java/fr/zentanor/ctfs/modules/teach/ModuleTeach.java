/*
 * Registers the online-school module in the left menu; its page wraps the shared global viewer and
 * points it at the school site.
 */
package fr.zentanor.ctfs.modules.teach;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ModuleTeach extends AbstractModule
{
    public ModuleTeach()
    {
        this.priority = 900;
        this.name = "teach";
        this.iconMenu = "teach";
        this.textMenu = "HackOeil Online School";
        this.description = "La zone apprentissage vous permettra d'avoir un support de cours en cybersécurité.";

    }

    public Boolean isInMenuLeft() { return true; }

    public JComponent printContentPage()
    {
        JPanel panel = new JPanel(new BorderLayout());
        // The loader shows first, and the URL load is queued on the Swing event thread so it runs
        // after the panel is returned.
        GlobalVariables.viewer.loader();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                GlobalVariables.viewer.loadUrl("https://school.example/");
            }
        });
        // The viewer is a single shared component, and Swing lets a component have only one
        // parent, so adding it here takes it out of any panel that held it before.
        panel.add(GlobalVariables.viewer.getPanel());
        return panel;
    }
}
