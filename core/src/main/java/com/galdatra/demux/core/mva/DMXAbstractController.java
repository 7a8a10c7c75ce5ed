/*
 * Gathers controller field values into one shared map: subclasses fill it, and updateModel or
 * getControllerDataMap refresh it before returning that same instance.
 */
package com.galdatra.demux.core.mva;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract controller.
 */
public abstract class DMXAbstractController implements DMXController {

   
    protected final Map<String,Object> dataMap;
    
    public DMXAbstractController() {
        dataMap = new HashMap<>();
    }
    
       
    @Override
    public String getNextViewId() {
        return "";
    }

    @Override
    public String getMapping() {
        // Runtime class name, so each subclass gets its own mapping.
        return getClass().getName();
    }

    /**
     * Copy values of controller's fields into {@linkplain #dataMap }
     */
    protected abstract void updateDataMapFromFields();
    
    
     /**{@inheritDoc} */
    @Override
    public final Map<String, Object> updateModel() {
        // Refresh first so the returned map reflects current field values.
        updateDataMapFromFields();
        return dataMap;
    }

    
    /**{@inheritDoc} */
    @Override
     public final Map<String, Object> getControllerDataMap() {
        updateDataMapFromFields();
        return dataMap;
    }

    
    /**{@inheritDoc} */
    @Override
     public Set<String> getControllerDataNames() {
        // No refresh here, so names appear only after an earlier update call.
        return dataMap.keySet();
    }

}
