/*
 * Backs LocalServerSocket with a Unix-domain ServerSocketChannel bound to the file that
 * LocalSocketShadow.path gives for the name; accept hands each connection to a fresh LocalSocket's
 * shadow.
 */
package stubs.uds;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The listening side of LocalSocketShadow: a Unix-domain server socket on the name's file, which
 * goes when the socket is closed, as an abstract-namespace name does.
 */
@Implements(LocalServerSocket.class)
public class LocalServerSocketShadow {
    private ServerSocketChannel server;
    private Path path;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = LocalSocketShadow.path(name);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        // Binding throws if a file already sits at the path, so a name stays taken until close
        // deletes it.
        server.bind(UnixDomainSocketAddress.of(path));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        // server.accept() on the next line blocks until a client connects.
        LocalSocket socket = new LocalSocket();
        ((LocalSocketShadow) Shadow.extract(socket)).attach(server.accept());
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        server.close();
        // Removing the file after closing lets the same name be bound again.
        Files.deleteIfExists(path);
    }
}
