/*
 * A named set of field values keyed by non-empty field names, with a readable dump through
 * toString.
 */
package com.ralnelia.lohsy.ljsomsh;

import java.util.HashMap;
import java.util.Map;

public class NamedParams {
    private Object tag;
    private String name;
    private HashMap<String, Object> fields;

    public NamedParams(Object tag, String name) {
        this.tag = tag;
        this.name = name;
        this.fields = new HashMap<String, Object>();
    }
    /**
     * Example: name "pay" with field amount=5 gives pay:{amount="5";}. Field order follows HashMap
     * iteration and is not fixed.
     */
    public String toString() {
        StringBuilder bldr = new StringBuilder();
        bldr.append(name);
        bldr.append(":{");

        for (Map.Entry<String, Object> entry : this.fields.entrySet()) {
            bldr.append(entry.getKey());
            bldr.append("=\"");
            bldr.append(entry.getValue());
            bldr.append("\";");
        }
        bldr.append("}");
        return bldr.toString();
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void put(String field, Object value) {
        // Null or empty field names are ignored without error; get returns null for them, the same
        // as for a field that is not set.
        if (field != null && !field.isEmpty()) {
            this.fields.put(field, value);
        }
    }

    public Object get(String field) {
        if (field != null && !field.isEmpty()) {
            return this.fields.get(field);
        }
        return null;
    }

}
