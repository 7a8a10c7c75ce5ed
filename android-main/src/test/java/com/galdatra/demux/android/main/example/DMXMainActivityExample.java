/*
 * Shows the smallest piece of app work done through the framework. It starts the main activity and
 * fetches the DMXAdapter from the framework. It then registers a view under the Android root bound
 * to data ID "greeting" and a controller that produces that data. Finally it prints the screen
 * texts before and after invoking the controller with "Demux".
 */
package com.galdatra.demux.android.main.example;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatra.demux.android.core.app.DMXAndroidView;
import com.galdatra.demux.android.core.app.DMXAndroidViewManager;
import com.galdatra.demux.android.main.DMXMainActivity;
import com.galdatra.demux.core.mva.DMXAbstractController;
import com.galdatra.demux.core.mva.DMXAbstractView;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.model.DMXLocalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Starts the Android app under Robolectric, then does an app's part through the framework: a view
 * bound to data id "greeting", a controller that sets it, and a print of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DMXMainActivityExample {

    /** Shows the greeting under the root view. */
    public static class GreetingView extends DMXAbstractView implements DMXAndroidView {
        private Context context;
        private TextView text;

        /**
         * The context must arrive before constructUI, which builds the TextView from it.
         */
        public void setContext(Context context) { this.context = context; }
        public String getParentViewId() { return DMXAndroidViewManager.DMX_ANDROID_ROOT_VIEW; }
        protected void loadDataIds() { dataIds.add("greeting"); }
        /**
         * This placeholder is the text the "before" print shows.
         */
        public void constructUI() { text = new TextView(context); text.setText("(no greeting yet)"); }
        public Object getViewUI() { return text; }
        /**
         * The model value is cast to String, which holds because GreetController only ever puts a
         * String under "greeting".
         */
        public void updateFromModel(DMXLocalModel model) { text.setText((String) model.get("greeting")); }
        public void render() { }
        public void setViewActive(String id, boolean state) { }
        public void removeChildView(String childId) { }
    }

    /** Greets the name it is invoked with. */
    public static class GreetController extends DMXAbstractController {
        private String greeting = "";

        /**
         * Only "greeting" is put, so only views bound to it are updated.
         */
        protected void updateDataMapFromFields() { dataMap.put("greeting", greeting); }
        public void updateFromModel(Map<String, Object> data) { }
        /**
         * An args[0] of "Demux" makes the greeting "Hello, Demux!"; until execute runs it stays
         * empty.
         */
        public void execute(Object... args) { greeting = "Hello, " + args[0] + "!"; }
    }

    @Test
    public void run() {
        // setup() runs onCreate, so the framework and its services exist before the lookups below.
        DMXMainActivity activity = Robolectric.buildActivity(DMXMainActivity.class).setup().get();
        BundleContext bc = activity.getBundleContext();
        DMXAdapter adapter = bc.getService(bc.getServiceReference(DMXAdapter.class));
        adapter.registerView(new GreetingView());
        adapter.registerController(new GreetController());
        print(activity.findViewById(android.R.id.content), "before: ");
        // The controller is addressed by its class name, as in the tests.
        adapter.invokeController(GreetController.class.getName(), "Demux");
        print(activity.findViewById(android.R.id.content), "after: ");
    }

    /** Prints the texts of all TextViews under a view. */
    private static void print(View view, String prefix) {
        // Pre-order traversal: each TextView is printed before its children, each text led by the
        // prefix.
        if (view instanceof TextView) {
            System.out.println(prefix + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), prefix);
        }
    }
}
