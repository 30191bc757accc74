/*
 * Builds the RequestBin tool page: a side menu to pick a tunnel option and a host port, and a
 * "Démarrer" button that starts a request-collecting container and points the viewers at it. When
 * the page is built, it asks Docker for containers carrying the RequestBin label and offers their
 * host ports as port choices, next to the default port. The tunnel select only shows or hides its
 * Ngrok or LocalTunnel settings panel. Starting runs `docker run` with the chosen port; once the
 * command finishes, the viewers are loaded with the URLs built from that port.
 */
package fr.zentanor.ctfs.modules.requestbin;

import fr.zentanor.ctfs.JavaFX.CompleteHTMLViewer;
import fr.zentanor.ctfs.app.Command;
import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.select.JSelect;
import fr.zentanor.ctfs.ui.components.text.JText;
import fr.zentanor.ctfs.ui.components.text.JTextPort;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ModuleRequestbin extends AbstractModule {
    /**
     * Always offered as a port choice, after any ports already bound by running RequestBin
     * containers.
     */
    private Integer DEFAULT_PORT = 8101;
    private JText portField;

    public ModuleRequestbin() {
        this.priority = 700;
        this.name = "requestbin";
        this.iconMenu = "requestbin";
        this.textMenu = "RequestBin";
        this.title = "RequestBin";
        this.description = "RequestBin vous donne une URL qui collecte les requêtes que vous lui envoyez afin que vous puissiez les inspecter.";
        this.isTool = true;
    }

    public Boolean isInMenuLeft() { return true;  }

    public JComponent printContentPage() {
        // The start command below adds this same label, so containers started from this page are
        // found again the next time the page is built.
        List<String> containers = GlobalVariables.docker.getContainer().searchByLabel("ho.ctf.zephyrin=ho_requestbin");
        List<String> portsUse = new ArrayList<>();
        if(!containers.isEmpty()){
            for(String containerId:containers){
                // The bindings are turned into a string, and the helper pulls the host-side port
                // out of it; one entry is added per labelled container.
                String bindings = String.valueOf(GlobalVariables.docker.getContainer().getBindingPortsById(containerId));
                portsUse.add(GlobalVariables.docker.getHelper().extractHostPort(bindings));
            }
        }
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel menuPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        String[] tunnels = { "Pas de Tunnel", "Ngrok", "LocalTunnel" };
        JSelect tunnelsComboBox = new JSelect("Tunnel", tunnels);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(20, 0, 0, 10);
        menuPanel.add(tunnelsComboBox, gbc);
        gbc.insets = new Insets(0, 0, 0, 10);
        gbc.gridy = gbc.gridy + 1;
        // The Ngrok and LocalTunnel panels are added with the same constraints, so they share one
        // grid cell; the listener keeps at most one of them visible.
        JPanel ngrokPanel = ngrokConfig();
        ngrokPanel.setVisible(false);
        menuPanel.add(ngrokPanel, gbc);
        JPanel ltPanel = localTunnelConfig();
        ltPanel.setVisible(false);
        menuPanel.add(ltPanel, gbc);
        tunnelsComboBox.getComboBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String selectedTunnel = (String) tunnelsComboBox.getComboBox().getSelectedItem();
                if ("Ngrok".equals(selectedTunnel)) {
                    ngrokPanel.setVisible(true);
                    ltPanel.setVisible(false);
                } else if ("LocalTunnel".equals(selectedTunnel)) {
                    ltPanel.setVisible(true);
                    ngrokPanel.setVisible(false);
                } else {
                    ngrokPanel.setVisible(false);
                    ltPanel.setVisible(false);
                }
                // Revalidating and repainting are needed so the grid lays out again after a
                // panel's visibility changes.
                menuPanel.revalidate();
                menuPanel.repaint();
            }
        });
        portField = new JTextPort("Port", true);
        // The field starts with the saved config value, and the choices list only suggests other
        // ports.
        portField.setText(GlobalVariables.config._value("port_requestbin"));
        portField.addChoices(portsUse);
        portField.addChoice(DEFAULT_PORT.toString());
        gbc.gridy = gbc.gridy + 1;
        gbc.insets = new Insets(0, 0, 0, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        menuPanel.add(portField, gbc);
        PrettyButton okButton = new PrettyButton("Démarrer");
        gbc.insets = new Insets(20, 0, 0, 10);
        gbc.gridy = gbc.gridy + 1;
        gbc.fill = GridBagConstraints.NONE;
        menuPanel.add(okButton, gbc);
        // Shows the shared viewer's loading state until the deferred wait page below replaces it.
        GlobalVariables.viewer.loader();
        CompleteHTMLViewer completeViewer = new CompleteHTMLViewer();
        okButton.addActionListener(e -> {
            // The typed port is added to the choices so it can be picked again later;
            // `portRequestBin` throws `NumberFormatException` if the text is not an integer.
            portField.addChoice(portRequestBin().toString());
            // Maps the chosen host port to port 8000 inside the container, e.g. port 8101 gives
            // `8101:8000`; `-d` detaches and `--rm` removes the container once it stops.
            String[] command = {"docker", "run", "--rm", "-d", "-p", portRequestBin() + ":8000", "--label", "ho.ctf.zephyrin=ho_requestbin", "hackoeil/requestbin"};
            Command.execute(command, ex -> {
                // Called through `Command.execute` with the completion message; the URLs are
                // rebuilt from the port field at that moment.
                List<String> urls = urlsRequestBin();
                completeViewer.loadUrls(urls);
                if(!urls.isEmpty()){
                    GlobalVariables.viewer.loadUrl(urls.get(0));
                }else{
                    GlobalVariables.viewer.loadHTMLFile(new File(GlobalVariables.rootDirectory + "/html/wait_requestbin.html"));
                }
            }, "Démarrage de RequestBin terminé", true);
        });
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(menuPanel, BorderLayout.NORTH);
        mainPanel.add(topPanel, BorderLayout.WEST);
        // Loading the wait page is queued on the Swing event thread, so it runs after this method
        // has returned the panel.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GlobalVariables.viewer.loadHTMLFile(new File(GlobalVariables.rootDirectory + "/html/wait_requestbin.html"));
            }
        });
        mainPanel.add(completeViewer.getPanel(), BorderLayout.CENTER);

        return mainPanel;
    }
    private JPanel ngrokConfig(){
        JPanel ngrokConfig = new JPanel(new BorderLayout());
        String[] regions = { "us", "eu", "ap", "au", "sa", "jp", "in" };
        JSelect regionComboBox = new JSelect("Region", regions);
        ngrokConfig.add(regionComboBox);
        return ngrokConfig;
    }
    private JPanel localTunnelConfig(){
        JPanel ltConfig = new JPanel(new BorderLayout());
        JText subDomain = new JText("Sous domaine");
        ltConfig.add(subDomain);
        return ltConfig;
    }

    private List<String> urlsRequestBin(){
        List<String> urls = new ArrayList<>();
        int port = portRequestBin();
        if(GlobalVariables.dockerInstalled) {
            urls.add("http://host.docker.internal:" + port);
        }
        urls.add("http://localhost:" + port);
        return urls;
    }
    private Integer portRequestBin(){
        return Integer.parseInt(portField.getText());
    }

}
