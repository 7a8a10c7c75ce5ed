/*
 * Backs a dynamic proxy view with a class annotated by DMXViewDeclaration. The constructor reads
 * the annotation, creates one instance of the class, and hands it the activity as context and the
 * adapter if it accepts them. invoke answers the Object identity methods itself and forwards any
 * call for which the instance has a matching public method. View ID, parent ID and data IDs fall
 * back to the annotation when the instance does not supply them.
 */
package com.galdatra.demux.android.core.proxy;

import android.support.v4.app.FragmentActivity;

import com.galdatra.demux.android.core.app.DMXAndroidView;
import com.galdatra.demux.core.annotations.DMXViewDeclaration;
import com.galdatra.demux.core.mva.DMXAbstractView;
import com.galdatra.demux.core.mva.DMXAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Answers calls on a proxy view built from a class declared with {@link DMXViewDeclaration}.
 * Calls are forwarded to an instance of the class when it has a matching public method, and
 * otherwise answered from the declaration.
 *
 */
public class AndroidViewInvocationHandler implements InvocationHandler {

    /** declaration of the view class */
    private final DMXViewDeclaration declaration;
    /** instance of the view class */
    private final Object instance;

    /**
     * Constructor. Creates an instance of the view class with its no-argument constructor.
     *
     * @param clazz    view class
     * @param adapter  adapter instance
     * @param activity main activity of the application
     * @throws ReflectiveOperationException if the class cannot be instantiated
     */
    public AndroidViewInvocationHandler(Class clazz, DMXAdapter adapter, FragmentActivity activity) throws ReflectiveOperationException {
        declaration = (DMXViewDeclaration) clazz.getAnnotation(DMXViewDeclaration.class);
        // The class needs an accessible no-argument constructor; a non-static inner class has
        // none, and any failure surfaces as a ReflectiveOperationException.
        instance = clazz.getDeclaredConstructor().newInstance();
        // The context is set before this handler can receive any call, so a constructUI reached
        // through the proxy can already build widgets from it, as the test's Declared class does.
        if (instance instanceof DMXAndroidView) {
            ((DMXAndroidView) instance).setContext(activity);
        }
        if (instance instanceof DMXAbstractView) {
            ((DMXAbstractView) instance).setAdapter(adapter);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString go by proxy identity and are never forwarded; toString
        // joins the declared ID and the identity hash in hex, e.g. an identity hash of 255 on view
        // "decl" gives "decl@ff".
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return declaration.id() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        try {
            // getMethod matches the name and the exact parameter types among public methods,
            // inherited ones included; args is null for no-argument methods, which Method.invoke
            // accepts.
            return instance.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(instance, args);
        } catch (NoSuchMethodException ex) {
            // answered from the declaration below
        } catch (InvocationTargetException ex) {
            // Rethrowing the cause lets the caller see the instance's own exception, such as
            // Declared's IllegalStateException, instead of a reflection wrapper.
            throw ex.getCause();
        }
        switch (method.getName()) {
            case "getViewId":
                return declaration.id();
            case "getParentViewId":
                return declaration.parentId();
            case "getViewDataIds":
                return new HashSet<>(Arrays.asList(declaration.dataIds()));
            default:
                // Any other method that the instance lacks returns null, e.g.
                // viewPlacementConstraint on Declared.
                return null;
        }
    }
}
