/*
 * A borderless dialog base owned by the main frame, with its own title bar (logo, title, close
 * button) and a glass-pane overlay over the frame. The constructor builds the dialog at a fixed
 * size, centers it on the frame, installs and shows the overlay, and binds Escape. Subclasses then
 * fill the center and bottom of the BorderLayout before show is called. close both disposes the
 * dialog and hides the overlay.
 */
package fr.zentanor.ctfs.ui.components.box;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.SVGViewer;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;
import fr.zentanor.ctfs.ui.themes.advanced.OverlayPanel;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.CloseButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class GenericBox {

    public final JDialog dialog;
    public final OverlayPanel overlayPanel;
    protected String title;
    protected JLabel titleBox;

    public GenericBox(int width, int height, boolean modal) throws IOException {

        dialog = new JDialog(GlobalUI.frame, modal);
        dialog.setLayout(new BorderLayout());

        // Must come before pack, because pack makes the dialog displayable and Swing refuses to
        // change decoration after that.
        dialog.setUndecorated(true);

        dialog.pack();

        dialog.setSize(width, height);
        // Setting the minimum and maximum to the current size, e.g. 400 by 200, pins the dialog to
        // exactly that size.
        dialog.setMinimumSize(dialog.getSize());
        dialog.setMaximumSize(dialog.getSize());
        dialog.setResizable(false);

        if (modal)
            dialog.setModal(true);

        dialog.setLocationRelativeTo(GlobalUI.frame);

        JPanel titleBar = new JPanel();
        titleBar.setLayout(new GridBagLayout());
        titleBar.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.titlebar.color")));
        // A fixed title bar height of 30.
        titleBar.setPreferredSize(new Dimension(dialog.getWidth(), 30));
        titleBar.setBorder(new RoundedBorderField(8));

        // Four grid columns: the logo, the title, a transparent filler whose weightx of 1 takes
        // all spare width, and the close button pushed to the right edge.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        titleBar.add(appLogo(), gbc);

        gbc.gridx = 1;
        titleBar.add(addTitleBox(), gbc);

        gbc.gridx = 2;
        gbc.weightx = 1.0;
        JPanel invisiblePanel = new JPanel();
        invisiblePanel.setOpaque(false);
        titleBar.add(invisiblePanel, gbc);

        gbc.gridx = 3;
        gbc.weightx = 0.0;
        titleBar.add(actions(), gbc);

        dialog.add(titleBar, BorderLayout.NORTH);

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


        // Each new box installs its own overlay as the frame's glass pane, replacing the one that
        // was there before.
        overlayPanel = new OverlayPanel(GlobalUI.frame);
        overlayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));
        GlobalUI.frame.setGlassPane(overlayPanel);
        overlayPanel.showOverlay();

        // Releasing the mouse on the overlay, or pressing Escape in the frame, hides only the
        // overlay; the dialog itself stays until close or disposal.
        overlayPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                overlayPanel.hideOverlay();
            }
        });


        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Associer l'action à la clé d'échappement dans la InputMap du JFrame
        InputMap inputMap = GlobalUI.frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = GlobalUI.frame.getRootPane().getActionMap();

        // The same action key is reused, so the newest box's binding replaces the previous one in
        // the frame's root pane.
        inputMap.put(escapeKeyStroke, "escapeAction");
        actionMap.put("escapeAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                overlayPanel.hideOverlay();
            }
        });
    }

    public JLabel addTitleBox() {
        // Called from the constructor before any subclass code runs, so subclasses set the title
        // text on titleBox afterwards.
        titleBox = new JLabel(title);
        titleBox.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.maintitle.color")));
        titleBox.setFont(new Font("Segoe UI", Font.PLAIN, 16));
        return titleBox;
    }

    public JLabel appLogo() throws IOException {
        InputStream svgStream;
        // The config value "colored" picks icon_ctf.svg; any other value picks the full variant.
        if (GlobalVariables.config._value("title_icone").equals("colored")) {
            svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_ctf.svg");
        } else {
            svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_ctf_full.svg");
        }

        // A 20 by 20 icon tinted with the title colors.
        ImageIcon scaledImageIcon = SVGViewer.get(svgStream, 20, 20, GlobalVariables.appProperties.getProperty("app.ui.maintitle.color"),  GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"));

        JLabel logoLabel = new JLabel(scaledImageIcon);
        logoLabel.setBorder(new EmptyBorder(0, 0, 0, 10));

        return logoLabel;
    }

    public CloseButton actions() throws IOException {
        CloseButton close = new CloseButton(false, false);
        close.setBorder(new EmptyBorder(0, 10, 0, 0));

        // ActionListener cannot throw checked exceptions, so an IOException from close is rethrown
        // unchecked.
        close.addActionListener(e -> {
            try {
                this.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });

        return close;
    }

    public void close() throws IOException {
        dialog.dispose();
        overlayPanel.hideOverlay();
    }

    /**
     * For a modal box this call blocks until the dialog is closed.
     */
    public void show() {
        dialog.setVisible(true);
    }

}
