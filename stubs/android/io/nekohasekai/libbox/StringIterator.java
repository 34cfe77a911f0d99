// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
package io.nekohasekai.libbox;

public interface StringIterator {
    int len();
    boolean hasNext();
    String next();
}
