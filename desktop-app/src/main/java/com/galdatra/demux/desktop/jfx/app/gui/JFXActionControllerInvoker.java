package com.galdatra.demux.desktop.jfx.app.gui;

import com.galdatra.demux.core.mva.DMXAdapter;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Utility class that is used to invoke a controller from JFX UI when event occurs.
 *
 */
class JFXActionControllerInvoker implements EventHandler<ActionEvent> {

	/** Associated adapter. */
	private final DMXAdapter adapter;
	/** Controller ID. */
	private final String controllerId;
	/** Controller arguments. */
	private final Object[] args;

	/**
	 * Create new instance of {@code JFXActionControllerInvoker}.
	 * @param adapter adapter instance

	 * @param id controller ID
	 * @param args controller arguments
	 */
	public JFXActionControllerInvoker(DMXAdapter adapter, final String id, final Object[] args) {
		this.adapter = adapter;
		this.controllerId = id;
		this.args = args;
	}

	@Override
	public void handle(ActionEvent t) {
		// The event itself is ignored. Every action invokes the same controller with the array
		// captured at construction, so later changes to that array's contents are seen here.
		adapter.invokeController(controllerId, args);
	}

}
