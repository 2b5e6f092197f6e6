/*
 * Wraps another SSLSocketFactory: each overridden createSocket call goes to the delegate, and the
 * resulting socket, if it is an SSLSocket, is limited to the protocols in the array before being
 * returned. The cipher suite queries are forwarded unchanged, so the protocol list is all that
 * differs from the wrapped factory.
 */
package com.obsanex.plus.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link SSLSocketFactory} that enables TLS v1.2 only.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] protocols = new String[]{"TLSv1.2"};
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * A socket that is not an SSLSocket is returned untouched. setEnabledProtocols throws
     * IllegalArgumentException when the platform does not support a listed protocol.
     */
    private Socket enableTls(Socket base) {
        if (base instanceof SSLSocket)
            ((SSLSocket) base).setEnabledProtocols(protocols);
        return base;
    }

    @Override
    public Socket createSocket(Socket base, String host, int port, boolean auto) throws IOException {
        // Layers TLS over an already connected socket; with auto set to true, closing the returned
        // socket also closes base.
        return enableTls(delegate.createSocket(base, host, port, auto));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
