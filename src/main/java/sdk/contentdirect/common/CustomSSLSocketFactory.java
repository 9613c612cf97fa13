/*
 * SSLSocketFactory that delegates to a default TLS context's factory and, on every socket it
 * creates, limits the enabled protocols to TLSv1.1 and TLSv1.2; cipher suite queries pass straight
 * through.
 */
package sdk.contentdirect.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory
{
    private SSLSocketFactory delegate;

    public CustomSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
    {
        // Passing null for key managers, trust managers and random source makes the context use
        // the platform's installed defaults.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // The unconnected socket from this overload gets the same protocol limit before it is
        // connected.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket
        // also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
    {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket s)
    {
        // Only SSLSocket instances are changed; anything else, or null, is returned as is.
        // setEnabledProtocols throws IllegalArgumentException for a protocol the platform does not
        // support, and that escapes from createSocket.
        if (s != null && s instanceof SSLSocket)
        {
            ((SSLSocket) s).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
        }
        return s;
    }

}
