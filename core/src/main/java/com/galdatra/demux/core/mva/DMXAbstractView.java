package com.galdatra.demux.core.mva;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract implementation of view.
 *
 */
public abstract class DMXAbstractView implements DMXView {

    
    protected Set<String> dataIds;
    protected DMXAdapter adapter;
    
    public DMXAbstractView() {
        super();
        dataIds = new HashSet<>();
        
    }

    @Override
    public String getViewId() {
        // Defaults to the class name, so all instances of one class share an ID.
        return getClass().getName();
    }
    
    @Override
    public String getParentViewId() {
        return "";
    }

    @Override
    public Object viewPlacementConstraint() {
        return null;
    }

    
    @Override
    public void addChildView(DMXView child) {
        
    }
    
    /**
     * Load data IDs. Subclasses should override this method. Data IDs are to be added to {@linkplain #dataIds } set.
     */
    protected abstract void loadDataIds();
    
    /** {@inheritDoc} */
    @Override
    public final Set<String> getViewDataIds() {
        // Runs on every call into the same HashSet, so repeated IDs collapse and reloading does
        // not grow it. The live set is returned.
        loadDataIds();
        return dataIds;
    }

    
    /**
     * Set adapter for this view
     * @param adapter adapter used by this view
     */
    public void setAdapter(DMXAdapter adapter) {
        this.adapter = adapter;
    }    
    
}
