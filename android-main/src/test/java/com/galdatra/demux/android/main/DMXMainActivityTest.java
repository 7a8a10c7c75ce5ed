/*
 * Runs the main activity under Robolectric and drives the running framework's DMXAdapter and view
 * manager. The tests check how views are placed, selected, updated and wired to handlers. Each
 * test gets a fresh activity and framework from the field initializers. The helper view V records
 * child IDs, render counts, model updates and resource events for the assertions, and screen()
 * flattens the visible TextViews into a list of texts.
 */
package com.galdatra.demux.android.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdatra.demux.android.core.app.AndroidEventHandler;
import com.galdatra.demux.android.core.app.DMXAndroidView;
import com.galdatra.demux.android.core.app.DMXAndroidViewManager;
import com.galdatra.demux.android.core.app.DMXMainActivityService;
import com.galdatra.demux.android.core.exception.DMXAndroidExceptionHandler;
import com.galdatra.demux.android.core.resources.DMXAndroidResourceHandler;
import com.galdatra.demux.android.main.svc.DMXMainActivityServiceImpl;
import com.galdatra.demux.core.annotations.DMXViewDeclaration;
import com.galdatra.demux.core.app.DMXApplication;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;
import com.galdatra.demux.core.extension.DMXExtendable;
import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.mva.AbstractViewManager;
import com.galdatra.demux.core.mva.DMXAbstractController;
import com.galdatra.demux.core.mva.DMXAbstractView;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.DMXView;
import com.galdatra.demux.core.mva.DMXViewManager;
import com.galdatra.demux.core.mva.model.DMXLocalModel;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceHandlerType;
import com.galdatra.demux.core.resources.ResourceListener;
import com.galdatra.demux.core.task.GUIBlockingScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.prefs.PreferencesService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DMXMainActivityTest {

    private static final String ROOT = DMXAndroidViewManager.DMX_ANDROID_ROOT_VIEW;
    /**
     * Prefix of the parameter keys passed to selectView; the tests append "dlgTitle" and
     * "progressDialog" to it.
     */
    private static final String KEY = "com.galdatra.demux.core.mva.DMXViewManager.";
    /**
     * setup() takes the activity through onCreate, so the framework is running before the fields
     * below read its bundle context; that is why the field order matters.
     */
    private final ActivityController<DMXMainActivity> controller = Robolectric.buildActivity(DMXMainActivity.class).setup();
    private final DMXMainActivity activity = controller.get();
    private final BundleContext bc = activity.getBundleContext();
    private final DMXAdapter adapter = service(DMXAdapter.class);
    private final AbstractViewManager vm = (AbstractViewManager) service(DMXViewManager.class);

    /** A view showing a TextView that records what the framework does to it. */
    class V extends DMXAbstractView implements ResourceListener, DMXExtendable, DMXViewCallback {
        /**
         * id, parent and z are returned as view ID, parent ID and placement constraint, and data
         * becomes the view's data IDs through loadDataIds.
         */
        final String id, parent;
        final Object z;
        final String[] data;
        final List<String> kids = new ArrayList<>();
        final List<Boolean> updates = new ArrayList<>();
        TextView ui;
        int renders;
        ResourceEvent event;
        DMXViewCallback callback;

        V(String id, String parent, Object z, String... data) {
            this.id = id;
            this.parent = parent;
            this.z = z;
            this.data = data;
        }
        public String getViewId() { return id; }
        public String getParentViewId() { return parent; }
        public Object viewPlacementConstraint() { return z; }
        protected void loadDataIds() { dataIds.addAll(Arrays.asList(data)); }
        public void constructUI() { ui = new TextView(activity); ui.setText(id); }
        public Object getViewUI() { return ui; }
        public void render() { renders++; }
        public void addChildView(DMXView child) { kids.add(child.getViewId()); }
        public void removeChildView(String child) { kids.remove(child); }
        public void setViewActive(String child, boolean state) { }
        public void onResourceEvent(ResourceEvent e) { event = e; }
        public void setExtensionCallback(DMXViewCallback c) { callback = c; }
        public void updateFromModel(DMXLocalModel model) {
            // Records whether each update ran on the main thread and shows the value of the first
            // data ID, so a V that receives updates needs at least one data ID.
            updates.add(Looper.myLooper() == Looper.getMainLooper());
            ui.setText(String.valueOf(model.get(data[0])));
        }
    }

    /** A declared view class that implements only part of DMXView. */
    @DMXViewDeclaration(id = "decl", parentId = ROOT, dataIds = "d")
    public static class Declared implements DMXAndroidView {
        /**
         * Declared has no getViewId or data ID methods, so the proxy answers those from the
         * annotation.
         */
        private Context context;
        private TextView ui;
        public void setContext(Context c) { context = c; }
        public void constructUI() { ui = new TextView(context); ui.setText("declared"); }
        public Object getViewUI() { return ui; }
        /**
         * Throws with the given ID, so a test can see that a call reached this instance through
         * the proxy.
         */
        public void setViewActive(String id, boolean state) { throw new IllegalStateException(id); }
    }

    /** Controller that greets a name; "length" is bound to no view. */
    static class Greeter extends DMXAbstractController {
        private String name = "";
        protected void updateDataMapFromFields() {
            dataMap.put("name", name);
            dataMap.put("greeting", "Hi " + name);
            // "length" is a data ID of no view, so its change must not cause an extra view update.
            dataMap.put("length", name.length());
        }
        public void updateFromModel(Map<String, Object> data) { }
        public void execute(Object... args) { name = (String) args[0]; }
    }

    /** Click handler that counts clicks. */
    static class Clicks extends AndroidEventHandler<View.OnClickListener> implements View.OnClickListener {
        int count;
        Clicks(DMXAdapter adapter) { super(adapter); }
        public View.OnClickListener getEventHandler() { return this; }
        public void onClick(View v) { count++; }
    }

    /** Handler that is both a click and a checked-change listener. */
    static class Both extends Clicks implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Both inherits onClick and count, so one handler object can be set under two listener
         * types.
         */
        Both(DMXAdapter adapter) { super(adapter); }
        public void onCheckedChanged(CompoundButton button, boolean checked) { }
    }

    /** A view with a setter that takes any object. */
    public static class Labelled extends TextView {
        Object label;
        Labelled(Context context) { super(context); }
        /**
         * setLabel accepts any Object, including a handler, yet the test still expects a click on
         * a Labelled view to reach Clicks.
         */
        public void setLabel(Object label) { this.label = label; }
    }

    private <T> T service(Class<T> type) {
        return bc.getService(bc.getServiceReference(type));
    }

    private V view(String id, String parent, Object z, String... data) {
        V v = new V(id, parent, z, data);
        adapter.registerView(v);
        return v;
    }

    /** Texts of the TextViews under a view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Pre-order traversal: a TextView's own text comes before its children's, and a CheckBox
        // counts as a TextView.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private List<String> screen() {
        // Only views placed in the activity's content frame appear here, not those shown in
        // dialogs.
        return texts(activity.findViewById(android.R.id.content));
    }

    @Test
    public void startRegistersServicesAndDestroyStopsFramework() throws Exception {
        // Expects the activators to have registered the application, exception handler, main
        // activity and view manager services, plus the preference service added in onCreate.
        assertNotNull(service(DMXApplication.class));
        assertTrue(service(DMXExceptionHandlerService.class).getExceptionHandler() instanceof DMXAndroidExceptionHandler);
        assertNotNull(service(PreferencesService.class));
        assertSame(activity, service(DMXMainActivityService.class).getMainActivity());
        assertTrue(vm instanceof DMXAndroidViewManager);
        // A second main activity service is expected to bring a second adapter, which goes away
        // when it is unregistered, while the view manager stays single.
        ServiceRegistration<DMXMainActivityService> second = bc.registerService(DMXMainActivityService.class, new DMXMainActivityServiceImpl(activity), null);
        assertEquals(2, bc.getServiceReferences(DMXAdapter.class, null).size());
        second.unregister();
        assertEquals(1, bc.getServiceReferences(DMXAdapter.class, null).size());
        assertEquals(1, bc.getServiceReferences(DMXViewManager.class, null).size());
        Bundle framework = bc.getBundle();
        controller.destroy();
        // The system bundle is back in RESOLVED once onDestroy has stopped the framework and
        // waited for it.
        assertEquals(Bundle.RESOLVED, framework.getState());
    }

    @Test
    public void rootStacksViewsShowsHighestZAndAttachesDeferredChild() {
        // Child "c" is registered before its parent "p", and the test expects it attached to "p"
        // once "p" arrives and rendered once. The child shows in kids but not on screen, because
        // V.addChildView only records IDs.
        view("a", ROOT, null);
        V child = view("c", "p", null);
        V parent = view("p", ROOT, null);
        assertEquals(Arrays.asList("a", "p"), screen());
        assertEquals(Arrays.asList("c"), parent.kids);
        assertEquals(1, child.renders);
        // With constraints 1, 3 and 2, only the highest, "z3", is expected on screen; after "z3"
        // is removed and "z0" added, the highest left is "z2".
        view("z1", ROOT, 1);
        view("z3", ROOT, 3);
        view("z2", ROOT, 2);
        assertEquals(Arrays.asList("z3"), screen());
        vm.removeView("z3");
        view("z0", ROOT, 0);
        assertEquals(Arrays.asList("z2"), screen());
    }

    @Test
    public void declaredClassGivesForwardingProxy() {
        // Expects the same proxy back from getView, data IDs from the annotation, and the proxied
        // UI on screen.
        DMXView proxy = vm.registerView(Declared.class);
        assertSame(proxy, vm.getView("decl"));
        assertEquals(Set.of("d"), proxy.getViewDataIds());
        assertEquals(Arrays.asList("declared"), screen());
        assertNull(proxy.viewPlacementConstraint());
        // setViewActive exists on Declared, so the call is forwarded and its IllegalStateException
        // reaches the caller unwrapped.
        assertThrows(IllegalStateException.class, () -> proxy.setViewActive("x", true));
        // String carries no DMXViewDeclaration, so registering it is expected to give null.
        assertNull(vm.registerView(String.class));
    }

    @Test
    public void selectViewSwitchesZOrderAndOpensDialogs() {
        view("z1", ROOT, 1);
        view("z2", ROOT, 2);
        // Selecting "z1" is expected to bring it above "z2" even though "z2" has the higher
        // constraint.
        vm.selectView("z1", null);
        assertEquals(Arrays.asList("z1"), screen());
        // A modal view with an empty parent is expected to open in a dialog when selected. The
        // title parameter sets the dialog's title, and the dialog's decor view should show the
        // title, the view's text and the OK button.
        adapter.registerView(new V("modal", "", null) {
            public boolean isModal() { return true; }
        });
        vm.selectView("modal", Map.of(KEY + "dlgTitle", "Title"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Title", "modal", "OK")));
        view("progress", "", null);
        // progressDialog 0 is expected to open a new dialog and 1 to close it; a second close with
        // no progress dialog open must not throw.
        vm.selectView("progress", Map.of(KEY + "progressDialog", 0));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing() && progress != dialog);
        vm.selectView("progress", Map.of(KEY + "progressDialog", 1));
        assertFalse(progress.isShowing());
        vm.selectView("progress", Map.of(KEY + "progressDialog", 1));
    }

    @Test
    public void controllerUpdatesEachBoundViewOnceOnUiThread() throws Exception {
        V v = view("greet", ROOT, null, "greeting", "name");
        adapter.registerController(new Greeter());
        // The controller is invoked from another thread, so the view update is expected to be
        // queued on the main looper and to run only when it idles.
        Thread worker = new Thread(() -> adapter.invokeController(Greeter.class.getName(), "Ann"));
        worker.start();
        worker.join();
        assertTrue(v.updates.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Only one update is expected even though both "greeting" and "name" are bound to the
        // view; renders is 2, one on registration and one after the update, and the first data ID
        // gives the shown text.
        assertEquals(Arrays.asList(true), v.updates);
        assertEquals(2, v.renders);
        assertEquals(Arrays.asList("Hi Ann"), screen());
    }

    @Test
    public void eventHandlerReachesViewsByNumberAndName() {
        V num = view("num", ROOT, null);
        V named = view("named", ROOT, null);
        // 42 is matched by number and text1 by the name "android:text1" through resource lookup,
        // while 7 matches no view and is expected to be ignored, so two clicks are counted.
        num.ui.setId(42);
        named.ui.setId(android.R.id.text1);
        Clicks clicks = new Clicks(adapter);
        clicks.addComponentId(42);
        clicks.addComponentId("android:text1");
        clicks.addComponentId(7);
        vm.registerEventHandler(clicks);
        num.ui.performClick();
        named.ui.performClick();
        assertEquals(2, clicks.count);
        // A handler given as a lambda whose event handler is null is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> vm.registerEventHandler(() -> null));
    }

    @Test
    public void eachHandlerIsSetAsItsOwnListenerTypeOnEachViewClass() {
        V box = new V("box", ROOT, null) { public void constructUI() { ui = new CheckBox(activity); } };
        V labelled = new V("labelled", ROOT, null) { public void constructUI() { ui = new Labelled(activity); } };
        adapter.registerView(box);
        adapter.registerView(labelled);
        V plain = view("plain", ROOT, null);
        // View 1 gets both handlers, and a view holds one click listener, so Clicks, registered
        // later, takes the click on the box. Both then counts only the click on "plain" (1), and
        // Clicks counts the clicks on box and "labelled" (2).
        box.ui.setId(1);
        plain.ui.setId(2);
        labelled.ui.setId(3);
        Both both = new Both(adapter);
        both.addComponentId(1);
        both.addComponentId(2);
        vm.registerEventHandler(both);
        Clicks clicks = new Clicks(adapter);
        clicks.addComponentId(1);
        clicks.addComponentId(3);
        vm.registerEventHandler(clicks);
        for (V v : Arrays.asList(box, plain, labelled)) {
            v.ui.performClick();
        }
        assertEquals(1, both.count);
        assertEquals(2, clicks.count);
    }

    @Test
    public void blockGuiDisablesAndEnablesById() {
        V v = view("b", ROOT, null);
        v.ui.setId(42);
        // With COMPONENTS scope, the string "42" is expected to match the view whose numeric ID is
        // 42; false enables it again.
        vm.blockGui(true, GUIBlockingScope.COMPONENTS, "42");
        assertFalse(v.ui.isEnabled());
        vm.blockGui(false, GUIBlockingScope.COMPONENTS, "42");
        assertTrue(v.ui.isEnabled());
    }

    @Test
    public void resourceEventReRendersListeningViews() {
        V v = view("r", ROOT, null);
        DMXAndroidResourceHandler handler = (DMXAndroidResourceHandler) adapter.getResourceManager().getResourceHandler(ResourceHandlerType.ANDROID);
        // The locale is expected on the activity's configuration, and the listening V is expected
        // to get the event with the handler as source and to render a second time.
        handler.setLocale(Locale.GERMAN);
        assertEquals(Locale.GERMAN, activity.getResources().getConfiguration().getLocales().get(0));
        assertSame(handler, v.event.getSource());
        assertEquals(2, v.renders);
    }

    @Test
    public void extensionCallbackGetsCallbackAndModelUpdates() {
        V host = view("host", ROOT, null);
        // ext is never registered with the adapter, so constructUI is called by hand to have a
        // TextView before the model update.
        V ext = new V("ext", "", null, "ext.data");
        ext.constructUI();
        vm.setViewExtensionCallback("host", ext);
        assertSame(ext, host.callback);
        // The update for "ext.data" is expected to reach ext through the host's extension
        // callback.
        vm.updateViewData(Map.of("ext.data", "x"));
        assertEquals("x", ext.ui.getText().toString());
    }

    @Test
    public void removeViewTakesItOutOfParent() {
        V parent = view("p", ROOT, null);
        view("c", "p", null);
        // Removing the child is expected to take it out of the parent's kids and render the parent
        // again; removing the parent should empty the screen.
        vm.removeView("c");
        assertTrue(parent.kids.isEmpty());
        assertEquals(2, parent.renders);
        vm.removeView("p");
        assertTrue(screen().isEmpty());
    }
}
