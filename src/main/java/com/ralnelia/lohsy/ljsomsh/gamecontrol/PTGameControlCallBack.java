package com.ralnelia.lohsy.ljsomsh.gamecontrol;

import com.ralnelia.lohsy.ljsomsh.PTUser;

/**
 * Routes a logged-in user to the test or official server when the small game is not launched.
 */
public interface PTGameControlCallBack {

    public void shouldGoToTestServer(PTUser user);

    public void shouldGoToOfficialServer(PTUser user);
}
