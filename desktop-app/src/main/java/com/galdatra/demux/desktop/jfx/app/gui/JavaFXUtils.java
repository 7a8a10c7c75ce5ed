/*
 * Searches JavaFX menus and toolbars for a node with a given ID, returning the first match in
 * order and null when none matches.
 */
package com.galdatra.demux.desktop.jfx.app.gui;

import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * Helper methods for finding JavaFX menu and toolbar items.
 */
final class JavaFXUtils {

	/**
	 * No instances.
	 */
	private JavaFXUtils() {
	}

	/**
	 * Find menu or menu item with supplied ID, searching menus and their submenus.
	 *
	 * @param menuBar menu bar to search
	 * @param id menu or menu item ID
	 * @return menu item, or null if none has this ID
	 */
	static MenuItem findMenuItemById(final MenuBar menuBar, final String id) {
		for (Menu menu : menuBar.getMenus()) {
			// Each top-level menu is searched fully, submenus included, before the next one, so
			// the first match in menu order wins.
			MenuItem result = findMenuItemById(menu, id);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Find menu item with supplied ID in item and its submenus.
	 *
	 * @param item menu item to search
	 * @param id menu item ID
	 * @return menu item, or null if none has this ID
	 */
	private static MenuItem findMenuItemById(final MenuItem item, final String id) {
		// Calling equals on id tolerates items without an ID; a null id argument throws
		// NullPointerException.
		if (id.equals(item.getId())) {
			return item;
		}
		// Only a Menu has children, so plain items and separators end the search; the recursion is
		// as deep as the submenu nesting.
		if (item instanceof Menu) {
			for (MenuItem child : ((Menu) item).getItems()) {
				MenuItem result = findMenuItemById(child, id);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Find toolbar or toolbar item with supplied ID.
	 *
	 * @param toolbar toolbar to search
	 * @param id toolbar or toolbar item ID
	 * @return node, or null if none has this ID
	 */
	static Node findToolbarItemById(final ToolBar toolbar, final String id) {
		// The toolbar's own ID is checked first, then only its direct items, so nodes nested
		// inside an item are not found.
		if (id.equals(toolbar.getId())) {
			return toolbar;
		}
		for (Node item : toolbar.getItems()) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}
}
