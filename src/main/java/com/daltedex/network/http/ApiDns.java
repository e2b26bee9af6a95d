/*
 * Resolves host names for OkHttp through the system resolver, reordering the results so IPv4
 * addresses come before IPv6 ones, and turns a NullPointerException from the resolver into an
 * UnknownHostException.
 */
package com.daltedex.network.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class ApiDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Rejected up front so a null never reaches the resolver.
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            List<InetAddress> addressList = new ArrayList<>();
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
            for (InetAddress inetAddress:inetAddresses){
                if(inetAddress instanceof Inet4Address){
                    // Inserting at index 0 also reverses the IPv4 order: resolver output v4a, v6,
                    // v4b yields v4b, v4a, v6.
                    addressList.add(0,inetAddress);
                }else{
                    addressList.add(inetAddress);
                }
            }
            return addressList;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
