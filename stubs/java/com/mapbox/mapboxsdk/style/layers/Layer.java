// Stand-in for the Mapbox Maps SDK's Layer: keeps the properties set on it by name.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, PropertyValue<?>> propriedades = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... valores) {
        for (PropertyValue<?> valor : valores)
            propriedades.put(valor.name, valor);
    }

    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> getProperty(String nome) {
        return (PropertyValue<T>) propriedades.get(nome);
    }
}
