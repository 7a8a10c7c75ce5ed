package com.galdatra.demux.core.mva;

import com.galdatra.demux.core.resources.DMXResourceManager;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * <p>
 * Class that holds data models and controllers, and connects views to them. For simplicity,
 * view managers can act as adapters, and controllers and model can be injected into view manager.
 * They can also be defined as view manager properties.
 * </p>
 * <p>
 * Each class has to register observer to adapter, and update view manager with update argument which
 * is of type {@link java.util.Map}. This map contains data values for views that need update
 * </p>
 *
 */
public class DMXAdapter implements Observer {

    /** Data manager used to manage views. */
    protected DMXViewManager viewManager;

    /** Map with all registered controllers. */
    protected Map<String, DMXController> controllerMap;

    /** Data model. */
    protected DMXModel dataModel;

    /** Resource manager, or null if the application has none. */
    protected DMXResourceManager resourceManager;

    /**
     * Create new instance of the adapter.
     */
    public DMXAdapter() {
        // The adapter starts with its own model and observes it. Model changes then reach the view
        // manager through update.
        controllerMap = new ConcurrentSkipListMap<>();
        dataModel = new DMXModel();
        dataModel.registerObserver(this);
    }

    /**
     * Attach view manager to this adapter.
     *
     * @param vm view manager instance
     */
    public void setViewManager(DMXViewManager vm) {
        this.viewManager = vm;
    }

    /**
     * Get resource manager used by the application.
     *
     * @return resource manager, or null if there is none
     */
    public DMXResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Set the model used by adapter.
     *
     * @param model model instance
     */
    public void setModel(DMXModel model) {
        // The adapter must observe the new model, or its changes never reach the views.
        this.dataModel = model;
        dataModel.registerObserver(this);
    }

    /**
     * Register controller.
     *
     * @param controller controller instance
     */
    public void registerController(DMXController controller) {
        if (controller == null) {
            throw new IllegalArgumentException("Controller cannot be null.");
        }
        // The mapping is the controller's key. A second controller with the same mapping replaces
        // the first.
        if (controller.getMapping() == null || "".equals(controller.getMapping())) {
            throw new IllegalArgumentException("Controller mapping cannot be null or empty string.");
        }
        controllerMap.put(controller.getMapping(), controller);

        // add data defined by this controller to data model
        for (Map.Entry<String, Object> entry : getControllerData(controller).entrySet()) {
            // Values with an ID already in the model are overwritten. registerData does not notify
            // observers, so views are not updated here.
            dataModel.registerData(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Register new view.
     *
     * @param view view instance
     */
    public void registerView(DMXView view) {
        // setViewManager must be called first, or this throws NullPointerException.
        viewManager.registerView(view);
    }

    /**
     * Get model data defined by controller.
     * @param controller controller instance
     * @return map with all data defined by the controller
     */
    protected Map<String, Object> getControllerData(DMXController controller) {
        return controller.getControllerDataMap();
    }

    @Override
    public void update(Observable o, Object arg) {
        // DMXModel always sends a Map. Anything else, including null, is rejected.
        if (arg instanceof Map) {
            viewManager.updateViewData((Map) arg);
        } else {
            throw new IllegalArgumentException("Argument must be an instance of " + Map.class.getName());
        }
    }

    /**
     * Invoke controller with supplied name, and execute with supplied arguments.
     *
     * @param controllerId controller id
     * @param args arguments for controller execution
     */
    public void invokeController(String controllerId, Object ... args) {
        // Order matters: the controller gets current values, executes, and then its results are
        // written back. That write notifies this adapter, which updates the views on every
        // invocation.
        try {
            // get the controller
            DMXController controller = controllerMap.get(controllerId);
            if (controller == null) {
                throw new NoSuchControllerException("Controller not found: " + controllerId);
            }
            // get data needed by controller
            Set<String> names = controller.getControllerDataNames();
            // IDs with no stored value reach the controller as null.
            Map<String, Object> dataMap = dataModel.getDataValues(names.toArray(new String[names.size()]));
            // set it to controller
            controller.updateFromModel(dataMap);
            // execute controller
            controller.execute(args);
            // update model with new values
            dataModel.setDataValues(controller.updateModel());

        } catch (ExecutionException ex) {
            // Checked failures are wrapped as unchecked, so callers need not declare them.
            throw new RuntimeException(ex);
        } catch (NoSuchControllerException nex) {
            throw new RuntimeException(nex);
        }

    }

}
