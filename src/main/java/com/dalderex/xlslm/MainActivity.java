/*
 * Launcher activity that adds nothing to the shared MainActivityPublic behaviour and only forwards
 * onCreate to it.
 */
package com.dalderex.xlslm;

import android.os.Bundle;

import com.dorvatia.common.MainActivityPublic;

public class MainActivity extends MainActivityPublic
{
	@Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }
}
