/*
 * Builds the ngrok tool page: a left column of protocol, region and port inputs with start and
 * stop buttons, beside the shared GlobalVariables.viewer panel. Start joins the inputs into one
 * ngrok command line and runs it through Command.external. Its callback saves the process id under
 * ngrok_local_pid in the config, then shows either the stop button with the local inspection page
 * or the waiting page. Stop reads that id back, destroys the process if it still exists, and hides
 * the button again.
 */
package fr.zentanor.ctfs.modules.ngrok;

import fr.zentanor.ctfs.app.Command;
import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.select.JSelect;
import fr.zentanor.ctfs.ui.components.text.JText;
import fr.zentanor.ctfs.ui.components.text.JTextPort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ModuleNgrok extends AbstractModule {

    public ModuleNgrok() {
        priority = 1000;
        name = "ngrok";
        iconMenu = "ngrok";
        description = "Ngrok permet de créer des tunnels sans nécessiter de configuration réseau.";
        textMenu = "Ngrok";
        isTool = true;
    }

    @Override
    public Boolean isInMenuLeft() { return true; }

    @Override
    public JComponent printContentPage() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel menuPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The selected label is lower-cased into the ngrok subcommand, so "HTTP" becomes http and
        // "TCP" becomes tcp.
        String[] protocols = {"HTTP", "TCP"};
        JSelect protocolField = new JSelect("Protocol", protocols);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(20, 0, 0, 10);
        menuPanel.add(protocolField, gbc);

        String[] regions = {"us", "eu", "ap", "au", "sa", "jp", "in"};
        JSelect regionComboBox = new JSelect("Region", regions);
        gbc.gridy++;
        menuPanel.add(regionComboBox, gbc);

        JText portField = new JTextPort("Port", false);
        // This is the default port, and the text is passed to ngrok as typed.
        portField.setText("80");
        gbc.gridy++;
        menuPanel.add(portField, gbc);

        PrettyButton okButton = new PrettyButton("Valider");
        okButton.setPreferredSize(new Dimension(160, 45));
        gbc.gridy++;
        menuPanel.add(okButton, gbc);

        // Created before the start listener so that its callback can show it; the button is added
        // to the panel further down and stays hidden until a started process is alive.
        PrettyButton stopButton = new PrettyButton("Tuer le processus");

        GlobalVariables.viewer.loader();
        okButton.addActionListener(e -> {
            // For example, HTTP, eu and 80 give the parts ngrok, http, --region=eu and 80, which
            // prepareCommand joins into "ngrok http --region=eu 80". requireNonNull throws if no
            // protocol is selected.
            String[] command = {"ngrok", ((String) Objects.requireNonNull(protocolField.getComboBox().getSelectedItem())).toLowerCase(), "--region=" + regionComboBox.getComboBox().getSelectedItem(), portField.getText()};

            try {
                Command.external(prepareCommand(command), e1 -> {
                    // The event source is the started Process. Its pid is saved before the
                    // liveness check, so Stop can find the process later.
                    Process process = (Process) e1.getSource();
                    long pid = process.pid();
                    GlobalVariables.config.change("ngrok_local_pid", Long.toString(pid));
                    GlobalVariables.config.save();

                    // Only a still-running process shows the stop button and ngrok's local web
                    // interface on port 4040; otherwise the waiting page is loaded.
                    if (process.isAlive()) {
                        stopButton.setVisible(true);
                        GlobalVariables.viewer.loadUrl("http://127.0.0.1:4040");
                    } else {
                        GlobalVariables.viewer.loadHTMLFile(new File(GlobalVariables.rootDirectory + "/html/wait_ngrok.html"));
                    }


                }, "Démarrage de Ngrok terminé", true);
            } catch (IOException ex) {
                // An IOException from starting the command is rethrown unchecked from the
                // listener.
                throw new RuntimeException(ex);
            }
        });

        JPanel topPanel = new JPanel(new BorderLayout());

        topPanel.add(menuPanel, BorderLayout.NORTH);

        mainPanel.add(topPanel, BorderLayout.WEST);


        // Puts the stop button in the row after the start button; every other constraint keeps the
        // start button's settings.
        gbc.gridy++;
        stopButton.setBackgroundColor(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.secondary.color")));
        stopButton.setPreferredSize(new Dimension(160, 45));
        stopButton.addActionListener(e -> {
            // parseLong needs the stored pid to be a decimal number. ProcessHandle.of gives an
            // empty result when no such process exists, and in that case nothing is destroyed.
            ProcessHandle.of(Long.parseLong(GlobalVariables.config._value("ngrok_local_pid"))).ifPresent(ProcessHandle::destroy);
            GlobalVariables.viewer.loadHTMLFile(new File(GlobalVariables.rootDirectory + "/html/wait_ngrok.html"));
            stopButton.setVisible(false);

        });
        stopButton.setFont(new Font("Arial", Font.BOLD, 12));
        menuPanel.add(stopButton, gbc);

        stopButton.setVisible(false);

        mainPanel.add(GlobalVariables.viewer.getPanel(), BorderLayout.CENTER);

        return mainPanel;
    }


    /**
     * Joins the parts with single spaces into the one string that Command.external receives.
     */
    public String prepareCommand(String[] command) {
        return String.join(" ", command);
    }

}
