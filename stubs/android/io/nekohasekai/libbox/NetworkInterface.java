// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
package io.nekohasekai.libbox;

/** One physical interface as the platform reports it. */
public final class NetworkInterface {
    public int index;
    public int mtu;
    public String name = "";
    public StringIterator addresses;
    public StringIterator dnsServer;
    public int type;

    public void setIndex(int v) { index = v; }
    public void setMTU(int v) { mtu = v; }
    public void setName(String v) { name = v; }
    public void setAddresses(StringIterator v) { addresses = v; }
    public void setDNSServer(StringIterator v) { dnsServer = v; }
    public void setType(int v) { type = v; }
}
