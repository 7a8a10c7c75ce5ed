package com.galdatra.demux.desktop.gui;

import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceListener;

/**
 * This interface should be implemented to offer support and
 * manage the DMX application menu.
 * @param <T> type of menus and submenus supported by this menu service.
 * @param <S> type of menu items supported by this menu service.
 *
 */
public interface DMXMenuService<T, S> extends ResourceListener, ModelChangeListener {

    /**
     * Appends menu to the menu bar of the application.
     * @param m menu to append.
     */
    void appendToMenuBar(T m);

    /**
     * Adds <code>menu</code> after menu with id <code>menuId</code>.
     *
     * @param menuId id of menu, after which to add new menu.
     * @param menu menu to add.
     */
    void addAfterMenu(String menuId, T menu);

    /**
     * Inserts <code>menu</code> to the menu bar at specific index.
     *
     * @param index index to insert at.
     * @param menu menu to insert
     */
    void insertAtIndex(int index, T menu);

    /**
     * Adds menu item to the specified menu.
     * @param menuId menu identifier
     * @param menuItem menu item to add
     */
    void addMenuItemToMenu(String menuId, S menuItem);

    /**
     * Inserts <code>menu</code> item to menu with <code>menuId</code> at specific index.
     *
     * @param menuId menu identifier.
     * @param index index to insert at
     * @param menu menu item to insert
     */
    void insertMenuItem(String menuId, int index, S menu);

    /**
     * Adds submenu as an item to the menu.
     * @param menuId identifier of the menu.
     * @param submenu submenu to add as item to the menu.
     */
    void addSubmenuToMenu(String menuId, T submenu);

    /**
     * Inserts separator into menu with id <code>menuId</code> at specific index.
     *
     * @param menuId menu id
     * @param index index
     */
    void insertSeparator(String menuId, int index);

    /**
     * Register specific action to be used by menu item with specific id.
     * @param menuItemId menu/menu item id
     * @param actionId action id
     * @param params parameters for the action
     */
    void registerControllerForAction(String menuItemId, String actionId, Object...params);

    /**
     * Register handler to be notified when event occurs on menu item with specific id.
     * @param menuItemId menu/menu item id
     * @param handler event handler to register
     */
    void registerEventHandlerForMenuItem(String menuItemId, DMXEventRegistrationHandler handler);

    /**
     * Get resource manager to be used by this menu service.
     *
     * @return {@link DMXResourceManager} instance.
     */
    DMXResourceManager getResourceManager();
}
