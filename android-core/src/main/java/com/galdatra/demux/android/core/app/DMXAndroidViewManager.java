package com.galdatra.demux.android.core.app;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.galdatra.demux.android.core.gui.DMXAndroidDialogFactory;
import com.galdatra.demux.android.core.proxy.AndroidViewInvocationHandler;
import com.galdatra.demux.android.core.resources.DMXAndroidResourceHandler;
import com.galdatra.demux.core.annotations.DMXViewDeclaration;
import com.galdatra.demux.core.config.DMXPreferenceEvent;
import com.galdatra.demux.core.dlg.DMXDialog;
import com.galdatra.demux.core.dlg.DMXDialogView;
import com.galdatra.demux.core.extension.DMXExtendable;
import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.log.DMXLogger;
import com.galdatra.demux.core.log.DMXLoggerFactory;
import com.galdatra.demux.core.mva.AbstractViewManager;
import com.galdatra.demux.core.mva.DMXDefaultAdapter;
import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;
import com.galdatra.demux.core.mva.DMXView;
import com.galdatra.demux.core.mva.model.DMXLocalModel;
import com.galdatra.demux.core.proxy.ProxyUtils;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceHandlerType;
import com.galdatra.demux.core.resources.ResourceListener;
import com.galdatra.demux.core.task.GUIBlockingScope;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of {@link com.galdatra.demux.core.mva.DMXViewManager} for Android applications.
 * It distinguishes views into two types depending if view is initial registered or it is added during
 * application running.
 *
 *
 */
public class DMXAndroidViewManager extends AbstractViewManager {


    private static final DMXLogger LOGGER = DMXLoggerFactory.getLogger("DMXAndroidViewManager");
    /** ID that identifies root view */
    public static final String DMX_ANDROID_ROOT_VIEW = "com.galdatra.demux.android.core.DMXAndroidViewManager.root";

    /**
     * Ids made up entirely of digits are looked up as numeric view ids. Anything else, including
     * "-5" or "12a", is resolved by name through the Android resource handler.
     */
    private final static Pattern NUM_PATTERN = Pattern.compile("[0-9]+");

    /** main activity of the application */
    private final FragmentActivity mainActivity;

    /** cache for methods that are used to register event listeners, keyed by view class and listener interface */
    private final Map<String,Method> registrationMethods;
    /** factory for creating application dialogs */
    private final DMXAndroidDialogFactory dlgFactory;
    /** reference to the currently selected dialog */
    private DMXDialog curDialog;


    /**
     * Constructor. Set main activity of the application.
     *
     * @param activity main activity of the application
     * @param adapter  adapter instance
     */
    public DMXAndroidViewManager(FragmentActivity activity, DMXDefaultAdapter adapter) {
        mainActivity = activity;
        this.adapter = adapter;
        registrationMethods = new HashMap<>();
        // create root view
        final DMXAndroidRootView rootView = new DMXAndroidRootView(mainActivity);
        // The root view is registered first so later views can name DMX_ANDROID_ROOT_VIEW as
        // parent. mainActivity must already be set, because registerView hands it to the view and
        // posts work on it.
        registerView(rootView);

        dlgFactory = new DMXAndroidDialogFactory(this, activity);
        dlgFactory.setResourceManager(adapter.getResourceManager());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processDeferredViews(final String parentId, Set<String> childrenIds) {
         // A null or empty set means there is nothing deferred to attach.
         if(childrenIds == null || childrenIds.isEmpty()) {
            return;
        }

        for(final String id : childrenIds) {
             // Each child is attached and rendered in its own UI-thread task, since Android views
             // may only be changed on that thread.
             mainActivity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     DMXView view = getView(id);
                     getView(parentId).addChildView(view);
                     view.render();
                 }
             });
        }
    }

    @Override
    public void selectView(final String viewId, final Map<String, Object> params) {
      mainActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (viewId != null) {
                // For a progress dialog request, value 0 opens a progress dialog for viewId and
                // any other value closes the current dialog.
                if(params != null && params.containsKey("com.galdatra.demux.core.mva.DMXViewManager.progressDialog")) {
                    int val = (Integer) params.get("com.galdatra.demux.core.mva.DMXViewManager.progressDialog");
                    // display progress dialog
                    if(val == 0) {
                        curDialog = dlgFactory.createDialog(viewId, null);
                        curDialog.showDialog();


                    } else {
                        // close progress dialog, if one is open
                        if(curDialog != null) {
                            curDialog.closeDialog();
                        }
                        curDialog = null;
                    }
                } else {
                    // ordinary view
                    DMXView view = registeredViews.get(viewId);
                    // Unknown view ids are ignored.
                    if (view == null) {
                        return;
                    }

                    String parentId = view.getParentViewId();
                    boolean isdialog = true;
                    // A view counts as a dialog only when its own class declares isModal.
                    // getDeclaredMethod does not see inherited methods.
                    try {
                        view.getClass().getDeclaredMethod("isModal");
                    } catch (NoSuchMethodException ex) {
                        isdialog = false;
                    }

                    if (isdialog) {
                        String title = null;
                        // The title is optional and stays null when not given.
                        if (params != null && params.containsKey("com.galdatra.demux.core.mva.DMXViewManager.dlgTitle")) {
                            title = (String) params.get("com.galdatra.demux.core.mva.DMXViewManager.dlgTitle");
                        }
                        curDialog = dlgFactory.createDialog(viewId, title);
                        curDialog.showDialog();
                    } else {
                        DMXView parent = registeredViews.get(parentId);
                        // The view state defaults to true when params or the key is absent. A
                        // present value must be a Boolean.
                        boolean state = params != null && params.containsKey("com.galdatra.demux.core.mva.DMXViewManager.viewState") ? (Boolean) params.get("com.galdatra.demux.core.mva.DMXViewManager.viewState") : true;
                        parent.setViewActive(viewId, state);
                    }
                }
            }
        }

      });
    }

    /**
     * Runs on the calling thread, so callers must already be on the UI thread. Unknown ids are
     * ignored, and the whole data map is handed to the view.
     */
    public void updateView(String viewId, Map<String,Object> dataValues) {
       DMXView view = getView(viewId);
        if(view != null) {
            view.updateFromModel(DMXLocalModel.instance().set(dataValues));
            view.render();
        }
    }

    @Override
    public void updateViewData(final Map<String, Object> dataMap) {
        // find which views should be updated
        final Set<String> viewIds = new HashSet<>();
        // A set is used so a view bound to several changed keys is updated once. For example, keys
        // a and b both mapped to view V give one update of V.
        for(String id : dataMap.keySet()) {
            Set<String> ids = getViewIdsForData(id);
            if(ids != null) {
                viewIds.addAll(ids);
            }
        }

          // invoke view update methods on UI thread
        mainActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  for(String id : viewIds) {
                      updateView(id, dataMap);
                  }
              }
        });

    }

    @Override
    public final void registerView(final DMXView view) {
        // The superclass call comes first so the view is already registered when the posted task
        // looks up views.
        super.registerView(view);
        if(view instanceof DMXAndroidView) {
            ((DMXAndroidView) view).setContext(mainActivity);
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI construction, attaching to the parent and rendering all run on the UI thread.
                // A view whose parent is not yet registered is left unattached here.
                view.constructUI();
                String parentId = view.getParentViewId();
                if (parentId != null && !parentId.isEmpty()) {
                    DMXView parent = getView(parentId);
                    if(parent != null) {
                        parent.addChildView(view);
                        view.render();
                    }
                }
                // view is registered, so check if there any deferred views to be processed
                afterInitialViewRegistration(view);
                LOGGER.info("Registered view " + view.getViewId());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public DMXView registerView(Class clazz) {
        DMXView view = null;
        // Classes without DMXViewDeclaration yield null, and nothing is registered.
        if(clazz.isAnnotationPresent(DMXViewDeclaration.class)) {
            try {
                AndroidViewInvocationHandler handler = new AndroidViewInvocationHandler(clazz, adapter, mainActivity);
                List<Class> interfaces = new ArrayList<>();
                // Dialog views get DMXDialogView as their base interface; all others get DMXView.
                if(ProxyUtils.isDialogView(clazz)) {
                    interfaces.add(DMXDialogView.class);
                } else {
                    interfaces.add(DMXView.class);
                }
                // add all other interfaces implemented by annotated class
                interfaces.addAll(ProxyUtils.getAllImplementedInterfaces(clazz));
                // The proxy is defined in this class's loader, so every listed interface must be
                // visible from it.
                view = (DMXView) Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces.toArray(new Class[interfaces.size()]),
                        handler);
                registerView(view);
            } catch(Exception ex) {
                // Any failure while building or registering the proxy reaches the caller as an
                // unchecked exception.
                throw new RuntimeException(ex);
            }
        }
        return view;
    }

    @Override
    public void handleResourceEvent(final ResourceEvent event) {
        // One UI task is posted per listener. Listeners that are views are re-rendered after
        // handling the event.
        for(final ResourceListener listener : localeListeners) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResourceEvent(event);
                    if(listener instanceof DMXView) {
                        ((DMXView) listener).render();
                    }
                }
            });
        }
    }

    @Override
    public void blockGui(final boolean state, final GUIBlockingScope scope, final String ... ids) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the COMPONENTS scope has an effect. Its ids must be decimal integers,
                // because there is no name lookup here and Integer.parseInt throws on anything
                // else.
                switch (scope) {
                    case COMPONENTS:
                        for (String id : ids) {
                            View v = mainActivity.findViewById(Integer.parseInt(id));
                            if (v != null) {
                                // Blocking disables the component and unblocking enables it. Ids
                                // with no matching view are skipped.
                                v.setEnabled(!state);
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DMXAndroidDialogFactory getDialogFactory() {
        return dlgFactory;
    }

    @Override
    public void preferenceChanged(DMXPreferenceEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setViewExtensionCallback(final String viewId, final DMXViewCallback callback) {
        // call handle extension data to perform all of the necessary processing
        handleExtensionData(callback);
        // invoke method on extendable view
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is looked up on the UI thread, after handleExtensionData has already
                // run on the caller's thread. Unknown or non-extendable views are ignored.
                DMXView view = getView(viewId);
                if(view != null && view instanceof DMXExtendable) {
                    ((DMXExtendable) view).setExtensionCallback(callback);
                }
            }
        });
    }

    @Override
    public void registerEventHandler(final DMXEventRegistrationHandler handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler type is checked inside the UI task, so a wrong type fails on the UI
                // thread, not in the caller.
                DMXAndroidResourceHandler resourceHandler = (DMXAndroidResourceHandler) adapter.getResourceManager().getResourceHandler(ResourceHandlerType.ANDROID);
                if(handler instanceof AndroidEventHandler) {
                    AndroidEventHandler androidHandler = (AndroidEventHandler) handler;
                    String[] ids = androidHandler.getComponentIds();
                    for(String id : ids) {
                        View view = null;
                        Matcher matcher = NUM_PATTERN.matcher(id);
                        // matches() tests the whole id, so only all-digit ids count as numeric.
                        if(matcher.matches()) {
                            view = mainActivity.findViewById(Integer.parseInt(id));
                        } else {
                            view = mainActivity.findViewById(resourceHandler.getId(id));
                        }
                        // Components not found in the activity are skipped.
                        if(view == null) {
                            continue;
                        }
                        // Only interfaces declared directly by the handler's own class are used,
                        // not those of its superclasses.
                        String[] interfaces = getInterfaceNames(handler.getEventHandler().getClass());
                        // The cache is keyed by view class and interface name. The first interface
                        // already seen for this view class reuses its setter and skips the
                        // reflective search.
                        String cacheKey = getCachedMethodKey(view.getClass().getName(), interfaces);
                        if(cacheKey != null) {
                            Method method = registrationMethods.get(cacheKey);
                            try {
                                method.invoke(view, androidHandler.getEventHandler());
                            } catch(Exception ex){
                                System.err.println("Could not invoke method " + method.getName());
                            }
                        } else {
                            // find setter method in view which supports event handler
                            Method[] methods = view.getClass().getMethods();
                            for(Method method : methods) {
                                // A setter candidate takes exactly one parameter that accepts the
                                // handler's class. Its name must start with "set" and end in
                                // "listener", ignoring case for the end, as in setOnClickListener.
                                if(method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isAssignableFrom(androidHandler.getEventHandler().getClass())) {
                                    if(method.getName().startsWith("set") && method.getName().toLowerCase().endsWith("listener")) {
                                        for(String i : interfaces) {
                                            // The method is cached, for this view class, under the
                                            // interface it takes, before it is invoked, even if
                                            // the invocation then fails.
                                            if(method.getParameterTypes()[0].getName().equals(i)) {
                                                registrationMethods.put(view.getClass().getName() + "#" + i, method);
                                            }
                                        }
                                        try {
                                            method.invoke(view, androidHandler.getEventHandler());
                                            // The search stops at the first successful invocation.
                                            // If an invocation fails, the next candidate is tried.
                                            break;
                                        } catch(Exception ex){
                                            System.err.println("Could not invoke method " + method.getName());
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else {
                    throw new IllegalArgumentException("Event handler must be a type of com.galdatra.demux.android.core.app.AndroidEventHandler");
                }
            }
        });

    }

    /**
     * Gets fully qualified names of interfaces that are implemented by passed class.
     *
     * @param clazz class to check
     * @return array having names of all implemented interfaces
     */
    private String[] getInterfaceNames(Class clazz) {
        // getInterfaces returns only directly implemented interfaces. It returns an empty array
        // when there are none, and then nothing is cached.
        Class[] ifaces = clazz.getInterfaces();
        String[] names = new String[ifaces.length];
        for(int i = 0; i < ifaces.length; i++) {
            names[i] = ifaces[i].getName();
        }
        return names;
    }

    /**
     * Finds the cache key under which a registration method is already stored for the view class
     * and one of the interface names.
     *
     * @param viewClass name of the view class
     * @param names list of names to check
     * @return key that is already registered, or {@code null} if none is registered
     */
    private String getCachedMethodKey(String viewClass, String[] names) {
        // Returns the first cached name, in the order of the given names.
        String result = null;
        for(String name : names) {
            if(registrationMethods.containsKey(viewClass + "#" + name)) {
                result = viewClass + "#" + name;
                break;
            }
        }
        return result;
    }

    @Override
    protected void removeFromParent(final String viewId) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // viewId must still be registered when this task runs, because its entry is read
                // without a null check.
                String parentId = registeredViews.get(viewId).getParentViewId();
                if(parentId != null && !parentId.isEmpty()) {
                    DMXView parent = getView(parentId);
                    if(parent != null) {
                        parent.removeChildView(viewId);
                        // The parent is re-rendered so the removal shows.
                        parent.render();
                    }
                }
            }
        });
    }

     /**
     * Android view implementation representing root view of the application.
     *
     */
    private static class DMXAndroidRootView implements DMXView {
        /** list of all internal views in the order of their z-axis */
        private final List<DMXView> zOrder;
        /** compares z-index of views */
        private final ViewComparator comparator;
        /** layout containing UI components */
        private final LinearLayout root;
        /** flag that tells if UI is already initialized */
        private boolean initialized = false;
        /** main activity of the application */
        private final Activity mainActivity;
        /** mapping of ID-s and {@link android.view.View} object directly contained by this view */
        private final Map<String,View> viewUiMap;

        /**
         * Constructor. Sets main activity that this view will field.
         *
         * @param activity main activity of the application
         */
        public DMXAndroidRootView(Activity activity) {
            mainActivity = activity;
            zOrder = new ArrayList<>();
            comparator = new ViewComparator();
            root = new LinearLayout(mainActivity);
            viewUiMap = new HashMap<>();
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void render() {
        }

        /**
         * Initializes UI for this view. Performed only once.
         */
        private void initView() {
            // The activity's content view is replaced only when the first child is added.
            if(!initialized) {
                root.setOrientation(LinearLayout.VERTICAL);
                mainActivity.setContentView(root);
                initialized = true;
            }
        }

        /**
         * Returns ID of this view.
         *
         * @return view ID
         */
        @Override
        public String getViewId() {
            return DMX_ANDROID_ROOT_VIEW;
        }

        @Override
        public String getParentViewId() {
            return null;
        }

        @Override
        public Object viewPlacementConstraint() {
            return null;
        }

        /**
         * {@inheritDoc}
         *
         * @param child
         */
        @Override
        public void addChildView(DMXView child) {
            // A child's UI must be an Android View; anything else is rejected before the layout
            // changes.
            if(!(child.getViewUI() instanceof View)) {
                throw new IllegalArgumentException("View UI must be instance of android.view.View");
            }
            View viewUi = (View) child.getViewUI();
            // add child view to layout
            initView();
            Object constraint =  child.viewPlacementConstraint();
            // An Integer constraint makes the child z-ordered. Only the highest child is shown,
            // and it replaces everything in the layout, including unordered children. With z 1 and
            // 3, only 3 shows; adding z 2 still shows 3. The sort is stable, so among equal
            // highest values the latest added child wins.
            if(constraint != null && constraint instanceof Integer) {
                zOrder.add(child);
                // sort list of child views by z-axis and get view with highest order which should be displayed
                Collections.sort(zOrder, comparator);
                root.removeAllViews();
                root.addView((View)zOrder.get(zOrder.size()-1).getViewUI());
            } else {
                // Children without an Integer constraint are stacked vertically in the order they
                // are added.
                root.addView(viewUi);
            }

            // A repeated child id replaces the earlier entry in the map.
            viewUiMap.put(child.getViewId(), viewUi);

        }

        @Override
        public void removeChildView(String childId) {
            // The layout, the id map and zOrder are updated here.
            View view = viewUiMap.get(childId);
            if(view != null) {
                root.removeView(view);
                viewUiMap.remove(childId);
                for(DMXView child : zOrder) {
                    if(childId.equals(child.getViewId())) {
                        zOrder.remove(child);
                        break;
                    }
                }
            }
        }

        public Set<String> getViewDataIds() {
            return Collections.emptySet();
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public void updateFromModel(DMXLocalModel dataMap) {
        }

        @Override
        public Object getViewUI() {
            // The root's UI is the activity itself, not a View.
            return mainActivity;
        }

        @Override
        public void constructUI() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setViewActive(String id, boolean state) {
            // The matching z-ordered child replaces everything shown. An id not in zOrder leaves
            // the layout unchanged.
            for(DMXView view : zOrder) {
                if(id.equals(view.getViewId())) {
                    root.removeAllViews();
                    root.addView((View)view.getViewUI());
                    break;
                }
            }
        }

    }

    /**
     * Compares z-indexes of supplied {@link com.galdatra.demux.core.mva.DMXView} objects.
     */
    private static class ViewComparator implements Comparator<DMXView> {

        /**
         * Compare two views.
         *
         * @param o1 first view to compare.
         * @param o2 second view to compare.
         * @return comparison value:
         * <ul>
         *     <li>-1 if o1 should be considered as lower in z-axis than o2</li>
         *     <li>0 if o1 and o2 are on same position in z-axis</li>
         *     <li>1 if o1 should be considered as higher in z-axis than o2</li>
         * </ul>
         */
        @Override
        public int compare(DMXView o1, DMXView o2) {
            // Constraints that are not an Integer, including null, count as z 0. For example,
            // "top" against 2 compares as 0 against 2.
            Object c1 = o1.viewPlacementConstraint();
            Integer z1 = 0;
            if(c1 instanceof Integer) {
                z1 = (Integer) c1;
            }
            Object c2 = o2.viewPlacementConstraint();
            Integer z2 = 0;
            if(c2 instanceof Integer) {
                z2 = (Integer) c2;
            }
            return z1.compareTo(z2);
        }
    }

}
