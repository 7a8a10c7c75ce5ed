/*
 * Drives DMXAdapter and DMXModel together: a controller registered under its mapping is fed model
 * values, executed with arguments, and its results reach the view manager's updateViewData,
 * captured here by a dynamic proxy. Further tests check refused registrations, an unknown mapping,
 * null result values, and that model observers receive only the pairs that changed.
 */
package com.galdatra.demux.core.mva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Controllers invoked through the adapter, and the model's notifications.
 */
public class DMXAdapterTest {

    /** Controller that adds its argument to the model's total. */
    static class AddController extends DMXAbstractController {
        /**
         * total mirrors the model value; seen keeps every map passed in through updateFromModel.
         */
        int total;
        final List<Map<String, Object>> seen = new ArrayList<>();

        @Override
        public void updateFromModel(Map<String, Object> data) {
            seen.add(data);
            // The unboxing cast throws NullPointerException if the model has no total or holds
            // null for it.
            total = (Integer) data.get("total");
        }

        @Override
        public void execute(Object... args) {
            // Adds the first argument, so invocations must pass at least one Integer.
            total += (Integer) args[0];
        }

        @Override
        protected void updateDataMapFromFields() {
            // Copies total into the inherited dataMap; the test expects these pairs to reach
            // updateViewData after each execution.
            dataMap.put("total", total);
        }
    }

    /**
     * Dynamic proxy for DMXViewManager that records each updateViewData map and returns null from
     * every method, so a method with a primitive return type would fail when that null is unboxed.
     */
    private static DMXViewManager recordingManager(List<Object> updates) {
        return (DMXViewManager) Proxy.newProxyInstance(DMXViewManager.class.getClassLoader(),
                new Class<?>[] {DMXViewManager.class}, (proxy, method, args) -> {
                    if ("updateViewData".equals(method.getName())) {
                        // A copy is recorded so that later changes to the caller's map do not
                        // alter the recorded values.
                        updates.add(new HashMap<>((Map<?, ?>) args[0]));
                    }
                    return null;
                });
    }

    @Test
    public void controllerIsInvokedByMappingWithModelValuesAndResultsReachTheViewManager() {
        List<Object> updates = new ArrayList<>();
        DMXAdapter adapter = new DMXAdapter();
        adapter.setViewManager(recordingManager(updates));
        AddController controller = new AddController();
        // total is 5 at registration, which the test expects to seed the model, and is then reset
        // to 0 so the value seen at invocation can only come from the model.
        controller.total = 5;
        adapter.registerController(controller);
        controller.total = 0;

        // Worked values: the model's 5 plus 3 gives 8, then the model's 8 plus 4 gives 12, so each
        // result becomes the next invocation's input.
        adapter.invokeController(AddController.class.getName(), 3);
        adapter.invokeController(AddController.class.getName(), 4);

        assertEquals(Map.of("total", 5), controller.seen.get(0));
        assertEquals(List.of(Map.of("total", 8), Map.of("total", 12)), updates);
    }

    @Test
    public void unsetControllerDataIsStoredAndHandedOnAsNull() {
        List<Object> updates = new ArrayList<>();
        DMXAdapter adapter = new DMXAdapter();
        adapter.setViewManager(recordingManager(updates));
        DMXAbstractController controller = new DMXAbstractController() {
            @Override
            public void updateFromModel(Map<String, Object> data) {
            }

            @Override
            public void execute(Object... args) {
            }

            @Override
            protected void updateDataMapFromFields() {
                // A null value must be stored by the model and forwarded as it is.
                dataMap.put("unset", null);
            }
        };
        adapter.registerController(controller);
        adapter.invokeController(controller.getMapping());
        // Collections.singletonMap is used because Map.of rejects null values.
        assertEquals(List.of(Collections.singletonMap("unset", null)), updates);
    }

    @Test
    public void controllersWithoutMappingAndUnknownControllersAreRefused() {
        DMXAdapter adapter = new DMXAdapter();
        // Both a null mapping and an empty mapping count as missing.
        for (String mapping : new String[] {null, ""}) {
            AddController controller = new AddController() {
                @Override
                public String getMapping() {
                    return mapping;
                }
            };
            assertThrows(IllegalArgumentException.class, () -> adapter.registerController(controller));
        }
        // Registering null itself is refused with the same exception.
        assertThrows(IllegalArgumentException.class, () -> adapter.registerController(null));
        // The adapter wraps the checked NoSuchControllerException in an unchecked exception, so
        // callers see it only as the cause.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> adapter.invokeController("missing"));
        assertTrue(ex.getCause() instanceof NoSuchControllerException);
    }

    @Test
    public void modelNotifiesEachObserverWithOnlyTheChangedPairs() {
        DMXModel model = new DMXModel();
        // a and b are set before any observer registers, so they are never reported.
        model.registerData("a", 1);
        model.registerData("b", 2);
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        // Two observers are registered, and each must receive the same notifications.
        model.registerObserver((o, arg) -> first.add(arg));
        model.registerObserver((o, arg) -> second.add(arg));
        Map<String, Object> change = new HashMap<>();
        change.put("b", 3);
        // The map form and the single-pair form both notify, and the new ID c is reported and
        // stored like an existing one.
        model.setDataValues(change);
        model.setDataValues("c", 4);

        // Observers receive only the changed pairs, never the full model, so a does not appear.
        assertEquals(List.of(Map.of("b", 3), Map.of("c", 4)), first);
        assertEquals(first, second);
        // getDataValues with several IDs returns them together in one map.
        assertEquals(Map.of("a", 1, "b", 3, "c", 4), model.getDataValues("a", "b", "c"));
    }
}
