// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
package io.nekohasekai.libbox;

public final class SetupOptions {
    String basePath = "";
    String workingPath = "";
    String tempPath = "";
    boolean fixAndroidStack;

    public void setBasePath(String v) { basePath = v; }
    public void setWorkingPath(String v) { workingPath = v; }
    public void setTempPath(String v) { tempPath = v; }
    public void setFixAndroidStack(boolean v) { fixAndroidStack = v; }
}
