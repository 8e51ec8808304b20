package stubs.uds;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the local socket peer that the uds game-SDK adapter talks to (a device-side
 * process). It listens on an abstract-namespace local socket, serves one connection after the
 * other until it is closed, and answers each chunk it reads with "got <n> bytes: <text>". Under
 * Robolectric the local sockets are those of src/test/java/stubs/uds/LocalSocketShadow.
 */
public class SocketPeer extends Thread {
    private static final String TAG = "SocketPeer(stand-in)";
    private final LocalServerSocket server;

    public SocketPeer(String name) throws IOException {
        server = new LocalServerSocket(name);
        setDaemon(true);
    }

    public void run() {
        try {
            while (true) {
                LocalSocket socket = server.accept();
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buffer = new byte[256];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    String text = new String(buffer, 0, n);
                    Log.d(TAG, "read " + text);
                    out.write(("got " + n + " bytes: " + text).getBytes());
                    out.flush();
                }
                socket.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "closed: " + e.getMessage());
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
