package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.SVGViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TitleBar extends JPanel {

	/** Frame principale */
	private final JFrame frame;
	/** Dernière position X de la souris */
	private int mouseX;
	/** Dernière position Y de la souris */
	private int mouseY;
	/** Bloc de la barre de titre gérant les actions utilisateur */
	public JPanel blockTitleUserAction;
	/**
	 * Set on the press that starts a double-click so the drag handler ignores motion until the
	 * next single press.
	 */
	private boolean isDoubleClicked = false;

	/**
	 * Constructeur chargé de transmettre la frame, appliquer la couleur de fond, et ajouter le comportement pour déplacer ou maximiser la fenêtre.
	 */
	public TitleBar() throws IOException, FontFormatException {
		// The frame is read from GlobalUI once, when this bar is built; GlobalUI.frame must be set
		// by then.
		frame = GlobalUI.frame;
		setLayout(new GridBagLayout());
		setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.titlebar.color")));
		// Only the height of 40 px matters here; the width comes from the layout, because
		// getWidth() is still 0 before layout.
		setPreferredSize(new Dimension(getWidth(), 40));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The second press of a double-click toggles maximize and keeps the stored drag
				// origin, so no jump comes from it.
				if (e.getClickCount() == 2) {
					isDoubleClicked = true;
					toggleMaximizedState();
				} else {
					// The press point is stored in bar coordinates; later drags move the frame by
					// their offset from this point.
					mouseX = e.getX();
					mouseY = e.getY();
					isDoubleClicked = false;
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Every drag event moves the frame by the full offset from the press point, so the
				// cursor keeps its place on the bar.
				movedState(e);
			}
		});
	}

	public void display() throws IOException {

		// Removes the old children first so display() can be called again after a login change
		// without adding the components twice.
		removeAll();

		GridBagConstraints gbc = new GridBagConstraints();

		// Ajout logo
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 5);
		add(appLogo(), gbc);

		// Ajout nom de la fenêtre
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// The name and the user block both take extra width, so the spare room is split between
		// them.
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 50);
		add(appName(), gbc);

		// Ajout du bloc de la barre de recherche
		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 200, 0, 0);
		add(addBlockUserAction(), gbc);

		// Ajout des boutons de gestion de la fenêtre
		gbc.gridx = 3;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(actionsWindows(), gbc);

		revalidate();
		repaint();
	}

	/**
	 * Appliquer le panel de gestion de la barre de recherche et le menu supérieur
	 * @return Panel des fonctions
	 * @throws IOException
	 */
	public JPanel addBlockUserAction() throws IOException {
		// A new panel replaces the public field on each call, so earlier references go stale.
		blockTitleUserAction = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();

		blockTitleUserAction.setLayout(new GridBagLayout());
		blockTitleUserAction.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.titlebar.color")));

		// Without full authentication, two transparent panels with the same constraints hold the
		// layout so the bar keeps its shape.
		if (GlobalVariables.user.isFullAuthenticated()) {
			// Appliquer le panel de recherche
			blockTitleUserAction.add(searchField(), gbc);

			// Appliquer le menu supérieur
			gbc.gridx = 2;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 50, 0, 0);
			blockTitleUserAction.add(GlobalUI.topMenu, gbc);
		}
		else {
			JPanel invisibleSearch = new JPanel();
			invisibleSearch.setOpaque(false);
			blockTitleUserAction.add(invisibleSearch, gbc);

			JPanel invisibleTopMenu = new JPanel();
			invisibleTopMenu.setOpaque(false);
			gbc.gridx = 2;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 50, 0, 0);
			blockTitleUserAction.add(invisibleTopMenu, gbc);
		}
		return blockTitleUserAction;
	}

	private void movedState(MouseEvent e) {
		// After a double-click, drags are ignored until a single press resets the flag.
		if (!isDoubleClicked) { // Déplacement seulement si ce n'est pas un double clic
			// Dragging a maximized window first restores it to normal size, then moves it by the
			// offset.
			if (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
				frame.setExtendedState(JFrame.NORMAL);
			}
			int deltaX = e.getX() - mouseX;
			int deltaY = e.getY() - mouseY;
			frame.setLocation(frame.getLocation().x + deltaX, frame.getLocation().y + deltaY);
		}
	}

	private void toggleMaximizedState() {
		if (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
			frame.setExtendedState(JFrame.NORMAL);
		}
		else {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
	}

	/**
	 * @return texte du titre de la fenêtre
	 */
	public JLabel appName() {
		JLabel textLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.title"));
		textLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.maintitle.color")));
		textLabel.setFont(new Font("Segoe UI", Font.PLAIN, 16));
		return textLabel;
	}

	/**
	 * @return logo de la fenêtre
	 */
	public JLabel appLogo() throws IOException {

		// Logo svg en couleur ou logo full
		InputStream svgStream;
		// Any title_icone value other than "colored" gives the full icon.
		if (GlobalVariables.config._value("title_icone").equals("colored")) {
			svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_ctf.svg");
		}
		else {
			svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_ctf_full.svg");
		}

		ImageIcon scaledImageIcon = SVGViewer.get(svgStream, 26, 26,
			GlobalVariables.appProperties.getProperty("app.ui.maintitle.color"),
			GlobalVariables.appProperties.getProperty("app.ui.titlebar.color")
		);

		int leftMargin = 15;
		int rightMargin = 10;
		JLabel logoLabel = new JLabel(scaledImageIcon);
		logoLabel.setBorder(new EmptyBorder(0, leftMargin, 0, rightMargin));

		return logoLabel;
	}

	/**
	 * Barre de recherche cliquable afin de lancer la SearchBarOverlay (overlay de recherche).
	 * @return SearchBar
	 */
	public JPanel searchField() throws IOException {
		JPanel searchField = new SearchBar();
		searchField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// A new overlay is built on each release over the search bar.
				new SearchBarOverlay(frame);
			}
		});
		searchField.setBackground(GlobalVariables.color._value("searchbar:background"));
		return searchField;
	}

	/**
	 * Boutons de gestion de la fenêtre.
	 * @return actionButtons
	 */
	public JPanel actionsWindows() throws IOException {
		JPanel actionButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		actionButtons.setOpaque(false);

		// Minimize Button
		MinButton minimizeButton = new MinButton();
		minimizeButton.addActionListener(e1 -> frame.setExtendedState(JFrame.ICONIFIED));
		actionButtons.add(minimizeButton);

		// Redim Button
		RedimButton maximizeButton = new RedimButton();
		maximizeButton.addActionListener(e1 -> toggleMaximizedState());
		actionButtons.add(maximizeButton);

		// Close Button
		CloseButton close = new CloseButton(true);
		actionButtons.add(close);

		return actionButtons;
	}
}
