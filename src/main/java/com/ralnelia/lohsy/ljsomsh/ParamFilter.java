/*
 * Decides whether a given NamedParams set is accepted, by returning true.
 */
package com.ralnelia.lohsy.ljsomsh;

public interface ParamFilter {
    public boolean accept(NamedParams params);
}
