package com.galdatra.demux.core.mva;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Data model used in MVA implementation. Each time a model value is changed, all observers will be notified,
 * sending {@link java.util.Map} with ID/value pairs as argument.
 *
 */
public final class DMXModel {

    /** Map with stored data and their identifiers. */
    private Map<String, Object> dataMap;

    /** List of registered observers. */
    private List<Observer> observers;

    /**
     * Create new instance of data model.
     */
    public DMXModel() {
        // This map keeps null values, so data that a controller leaves unset is stored as null.
        dataMap = Collections.synchronizedMap(new HashMap<String, Object>());
        observers = new ArrayList<>();
    }

    /**
     * Register data with given ID. If another data is registered with same ID, then it will be overridden.
     *
     * @param dataId data mapping ID
     * @param value data value
     */
    public void registerData(String dataId, Object value) {
        // Does not notify observers.
        dataMap.put(dataId, value);
    }

    /**
     * Set data with given id to new value.
     *
     * @param id data identifier
     * @param value new value
     */
    public void setDataValues(String id, Object value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(id, value);
        setDataValues(data);
    }

    /**
     * Set new values of the data.
     *
     * @param map map with new data values.
     */
    public void setDataValues(Map<String, Object> map) {
        // Values are stored before observers are notified, so observers read the new state.
        // Observers receive only the changed pairs, not the whole model. An empty map still
        // triggers notification.
        dataMap.putAll(map);
        notifyObservers(map);
    }

    /**
     * Get value for data with supplied id.
     *
     * @param dataId data identifier
     * @return data value or null if value for supplied id is not set
     */
    public Object getDataValue(String dataId) {
        return dataMap.get(dataId);
    }


    /**
     * Get data associated with supplied IDs.
     *
     * @param dataIds identifiers of the data needed
     * @return map containing supplied identifiers as keys, and their corresponding data values as values.
     *          If some of the supplied identifiers doesn't have value defined, then it's value will be null
     *          in returned map
     */
    public Map<String, Object> getDataValues(String ... dataIds) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (String id : dataIds) {
            // Missing IDs map to null, and repeated IDs collapse into one entry.
            result.put(id, getDataValue(id));
        }
        return result;
    }

    /**
     * Register new observer which will be notified when values change.
     *
     * @param observer observer instance
     */
    public void registerObserver(Observer observer) {
        // Duplicates are not checked, so an observer added twice is notified twice per change.
        observers.add(observer);
    }

    /**
     * Notify all registered observers.
     *
     * @param data data ID/value pairs
     */
    private void notifyObservers(Map<String, Object> data) {
        for (Observer ob : observers) {
            // The model is not an Observable, so the source argument is always null.
            ob.update(null, data);
        }
    }
}
