/*
 * Reflection helpers for proxy views: one method tells dialog views apart by a declared isModal
 * method, and the other collects the interfaces a proxy needs besides its base view type.
 */
package com.galdatra.demux.core.proxy;

import com.galdatra.demux.core.dlg.DMXDialogView;
import com.galdatra.demux.core.mva.DMXView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper methods for building proxy views.
 */
public final class ProxyUtils {

    /**
     * No instances.
     */
    private ProxyUtils() {
    }

    /**
     * Check if class is a dialog view, i.e. it declares {@code isModal}.
     *
     * @param clazz class to check
     * @return {@code true} if class is a dialog view
     */
    public static boolean isDialogView(Class<?> clazz) {
        // getDeclaredMethods covers only methods declared on this class itself, so an inherited
        // isModal does not count; any parameter list matches.
        return Arrays.stream(clazz.getDeclaredMethods()).anyMatch(m -> "isModal".equals(m.getName()));
    }

    /**
     * Get all interfaces implemented by class and its superclasses, except {@link DMXView} and
     * {@link DMXDialogView}, which the proxy gets as its base. Each interface is listed once.
     *
     * @param clazz class to check
     * @return list of interfaces
     */
    public static List<Class<?>> getAllImplementedInterfaces(Class<?> clazz) {
        // LinkedHashSet drops repeated interfaces but keeps first-seen order, subclass first: if A
        // implements X and Y and its superclass implements Y and Z, the result is X, Y, Z.
        Set<Class<?>> result = new LinkedHashSet<>();
        // The loop ends after Object, whose superclass is null; getInterfaces gives only directly
        // named interfaces, not the ones those extend.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            result.addAll(Arrays.asList(c.getInterfaces()));
        }
        // Removing after collection drops the base types however many classes in the chain name
        // them.
        result.remove(DMXView.class);
        result.remove(DMXDialogView.class);
        return new ArrayList<>(result);
    }
}
