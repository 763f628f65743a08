/*
 * Empty base class that AasConfig extends; it declares no members.
 */
package com.ralnelia.lohsy.ljsomsh.ads;

public class ConfigBase {
}
