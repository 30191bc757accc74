package fr.zentanor.ctfs.ui.themes.advanced.TopMenu;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TopMenu extends JPanel {
	private final List<AbstractModule> modules = new ArrayList<>();

	/**
	 * Composant pour le menu contenant les différents modules du framework
	 */
	public TopMenu() {
		// A null background lets the parent's background set the colour.
		setBackground(null);
		setBorder(new EmptyBorder(0, 0, 0, 30));
	}

	/**
	 * Ajoute un module à la liste interne.
	 * @param module Le module à ajouter
	 */
	public void addModule(AbstractModule module) {
		// Duplicates are not checked; the same module added twice shows twice.
		modules.add(module);
	}

	/**
	 * Supprime tous les modules du panneau et les réajoute en fonction de ceux présents dans la liste.
	 * @throws IOException
	 */
	public void print() throws IOException {
		removeAll();
		// N'ajoute que les modules du menu supérieur qui ne sont pas des outils
		for (AbstractModule module : modules) {
			// Only modules flagged for the top menu that are not tools get a button, in the order
			// they were added.
			if (module.isInMenuTop() && !module.isTool())
				addMenuTop(module);
		}
		revalidate();
		repaint();
	}

	/**
	 * Ajoute un module spécifique au panneau.
	 * @param module Le module à ajouter
	 */
	public void addMenuTop(final AbstractModule module) throws IOException {
		// The button comes from the module and is added again on each print(), so every print()
		// adds one more listener to it.
		final JButton button = module.getButtonIcon();
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setHandCursor();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				setDefaultCursor();
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					changeCurrent(module);
				} catch (IOException ex) {
					// Listener methods cannot throw a checked IOException, so it is rethrown
					// unchecked on the event thread.
					throw new RuntimeException(ex);
				}
			}
		});
		add(button);
	}

	/**
	 * Change le module actuel par un nouveau en cliquant sur son bouton.
	 * @param module le nouveau module qui sera défini si n'est pas une fenêtre
	 * @throws IOException
	 */
	public void changeCurrent(AbstractModule module) throws IOException {
		// Full-panel modules run onClick without becoming the current module.
		if (!module.getFullPanel())
			GlobalVariables.currentModule = module.getName();

		// The menu is redrawn before onClick so the buttons reflect the new current module.
		print();
		module.onClick();
	}

	/**
	 * Passe le curseur souris en main.
	 */
	private void setHandCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Passe le curseur souris par défaut
	 */
	private void setDefaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
}
