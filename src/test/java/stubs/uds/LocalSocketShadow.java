package stubs.uds;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no local sockets (the device kernel's part); this shadow, with
 * LocalServerSocketShadow, carries a LocalSocket over the JDK's Unix-domain sockets. A name of the
 * abstract namespace is a file under a temporary folder. Only the members that the uds adapter and
 * SocketPeer call.
 */
@Implements(LocalSocket.class)
public class LocalSocketShadow {
    private static Path dir;
    private SocketChannel channel;
    private InputStream in;
    private OutputStream out;
    private int receiveBufferSize = 8192;

    static synchronized Path path(String name) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("localsocket");
        }
        return dir.resolve(name);
    }

    void attach(SocketChannel channel) {
        this.channel = channel;
        in = new PeekingInputStream(channel);
        out = Channels.newOutputStream(channel);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        attach(SocketChannel.open(UnixDomainSocketAddress.of(path(endpoint.getName()))));
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected void setReceiveBufferSize(int size) {
        // Only stored and reported back; nothing is set on the channel, whereas the real
        // LocalSocket sets SO_RCVBUF on its socket.
        receiveBufferSize = size;
    }

    @Implementation
    protected int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    /**
     * The size is ignored here; the real LocalSocket sets SO_SNDBUF.
     */
    @Implementation
    protected void setSendBufferSize(int size) {
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (in == null) {
            throw new IOException("not connected");
        }
        return in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        return out;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * Reads block, as a socket's do; available() counts the bytes already sent, which it takes
     * without blocking (the JDK's channel stream always answers 0).
     */
    private static final class PeekingInputStream extends InputStream {
        private final SocketChannel channel;
        private final ByteBuffer peeked = ByteBuffer.allocate(1024).flip();

        PeekingInputStream(SocketChannel channel) {
            this.channel = channel;
        }

        @Override
        public synchronized int available() throws IOException {
            if (!peeked.hasRemaining()) {
                peeked.clear();
                synchronized (channel.blockingLock()) {
                    channel.configureBlocking(false);
                    try {
                        channel.read(peeked);
                    } finally {
                        channel.configureBlocking(true);
                        peeked.flip();
                    }
                }
            }
            return peeked.remaining();
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (!peeked.hasRemaining()) {
                return channel.read(ByteBuffer.wrap(b, off, len));
            }
            int n = Math.min(len, peeked.remaining());
            peeked.get(b, off, n);
            return n;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }
}
