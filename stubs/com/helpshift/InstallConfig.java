/* Stand-in for Helpshift's InstallConfig (see com.helpshift.Core). */
package com.helpshift;

public class InstallConfig {
    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
