// Stand-in for com.mct.lib.NetLib (the maker's own library, not available): the server address the
// app's API URLs start from. Read once at class load: system property "netlib.domain", else the
// environment variable NETLIB_DOMAIN, else http://127.0.0.1:8080.
package com.mct.lib;

public class NetLib {
    public static String DOMAIN = readDomain();

    private static String readDomain() {
        String domain = System.getProperty("netlib.domain");
        if (domain == null || domain.isEmpty()) domain = System.getenv("NETLIB_DOMAIN");
        if (domain == null || domain.isEmpty()) domain = "http://127.0.0.1:8080";
        return domain;
    }
}
