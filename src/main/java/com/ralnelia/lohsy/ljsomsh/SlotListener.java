/*
 * Receives a named slot message together with its parameter map.
 */
package com.ralnelia.lohsy.ljsomsh;

import java.util.Map;

public interface SlotListener {
    public void slotHandled(String slot, Map<String, Object> params);
}
