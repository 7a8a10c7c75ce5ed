/*
 * Adapts one java.util.prefs node to the OSGi Preferences interface. Plain get and put calls go
 * straight to the node, while calls that can reach the backing store go through backed, which
 * rethrows the JDK BackingStoreException as the OSGi one with its message and cause. Navigation
 * calls wrap each node they return in a fresh DMXPreference, so a whole tree is reached one
 * wrapper at a time.
 */
package com.galdatra.demux.core.prefs;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * OSGi {@link Preferences} over one {@link java.util.prefs.Preferences} node.
 */
public class DMXPreference implements Preferences {

	/** Wrapped node. */
	private final java.util.prefs.Preferences node;

	/**
	 * Create new instance wrapping supplied node.
	 *
	 * @param node node to wrap
	 */
	public DMXPreference(java.util.prefs.Preferences node) {
		this.node = node;
	}

	@Override
	public void put(String key, String value) {
		node.put(key, value);
	}

	@Override
	public String get(String key, String def) {
		return node.get(key, def);
	}

	@Override
	public void remove(String key) {
		node.remove(key);
	}

	@Override
	public void clear() throws BackingStoreException {
		// The lambda returns null only because BackedCall needs a result; the void store calls
		// below follow the same pattern.
		backed(() -> { node.clear(); return null; });
	}

	@Override
	public void putInt(String key, int value) {
		node.putInt(key, value);
	}

	@Override
	public int getInt(String key, int def) {
		return node.getInt(key, def);
	}

	@Override
	public void putLong(String key, long value) {
		node.putLong(key, value);
	}

	@Override
	public long getLong(String key, long def) {
		return node.getLong(key, def);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		node.putBoolean(key, value);
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		return node.getBoolean(key, def);
	}

	@Override
	public void putFloat(String key, float value) {
		node.putFloat(key, value);
	}

	@Override
	public float getFloat(String key, float def) {
		return node.getFloat(key, def);
	}

	@Override
	public void putDouble(String key, double value) {
		node.putDouble(key, value);
	}

	@Override
	public double getDouble(String key, double def) {
		return node.getDouble(key, def);
	}

	@Override
	public void putByteArray(String key, byte[] value) {
		node.putByteArray(key, value);
	}

	@Override
	public byte[] getByteArray(String key, byte[] def) {
		return node.getByteArray(key, def);
	}

	@Override
	public String[] keys() throws BackingStoreException {
		// A method reference fits BackedCall because it returns String[] and throws the checked
		// JDK exception.
		return backed(node::keys);
	}

	@Override
	public String[] childrenNames() throws BackingStoreException {
		return backed(node::childrenNames);
	}

	@Override
	public Preferences parent() {
		java.util.prefs.Preferences parent = node.parent();
		// The root node has no parent, so null is passed on rather than wrapped.
		return parent == null ? null : new DMXPreference(parent);
	}

	@Override
	public Preferences node(String pathName) {
		// Wrappers are not cached, so two calls for the same path return distinct objects over the
		// same node.
		return new DMXPreference(node.node(pathName));
	}

	@Override
	public boolean nodeExists(String pathName) throws BackingStoreException {
		return backed(() -> node.nodeExists(pathName));
	}

	@Override
	public void removeNode() throws BackingStoreException {
		backed(() -> { node.removeNode(); return null; });
	}

	@Override
	public String name() {
		return node.name();
	}

	@Override
	public String absolutePath() {
		return node.absolutePath();
	}

	@Override
	public void flush() throws BackingStoreException {
		backed(() -> { node.flush(); return null; });
	}

	@Override
	public void sync() throws BackingStoreException {
		backed(() -> { node.sync(); return null; });
	}

	/**
	 * Call on the wrapped node that may fail in its backing store.
	 *
	 * @param <T> type of the result
	 */
	private interface BackedCall<T> {

		/**
		 * Make the call.
		 *
		 * @return result of the call
		 * @throws java.util.prefs.BackingStoreException if the backing store fails
		 */
		T call() throws java.util.prefs.BackingStoreException;
	}

	/**
	 * Make a call on the wrapped node, turning a java.util.prefs.BackingStoreException into the OSGi one.
	 *
	 * @param <T> type of the result
	 * @param call call to make
	 * @return result of the call
	 * @throws BackingStoreException if the backing store fails
	 */
	private static <T> T backed(BackedCall<T> call) throws BackingStoreException {
		try {
			// Only the checked JDK exception is converted; unchecked ones, such as
			// IllegalStateException from a removed node, pass through unchanged.
			return call.call();
		} catch (java.util.prefs.BackingStoreException ex) {
			throw new BackingStoreException(ex.getMessage(), ex);
		}
	}
}
