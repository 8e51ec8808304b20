package com.netease.messiah.gamesdk.uds;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.netease.messiah.gamesdk.base.GameSDKBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKBase{
    private LocalSocket m_socket = null;
    private InputStream m_in = null;
    private OutputStream m_out = null;

    private Thread m_receive_thread = null;
    private volatile boolean m_receive_stop = false;
    private volatile boolean m_receiving = false;

    public GameSDK(String className) {
        super(className);
    }

    @Override
    public boolean initialize(String args) {
        try {
            // Tears down any previous socket and receive thread first, so a repeated initialize
            // reconnects with the new config.
            onDestroy();
            m_gamesdk_is_init = false;
            JSONObject cfg = _parseJSON(args);
            String sock_name = cfg.getString("name");
            String sock_address_namespace = cfg.getString("namespace");
            boolean enable_receive = cfg.getBoolean("useCallback");
            m_socket = new LocalSocket();
            // "namespace" must be the exact name of a LocalSocketAddress.Namespace constant, e.g.
            // "ABSTRACT" or "FILESYSTEM". Any other value throws IllegalArgumentException from
            // valueOf, and initialize returns false.
            LocalSocketAddress address = new LocalSocketAddress(sock_name, LocalSocketAddress.Namespace.valueOf(sock_address_namespace));
            m_socket.connect(address);
            if (m_socket.isConnected()) {
                // readSocket reads in chunks of the receive buffer size, here up to 256 bytes per
                // read.
                m_socket.setReceiveBufferSize(256);
                m_socket.setSendBufferSize(256);

                m_in = m_socket.getInputStream();
                m_out = m_socket.getOutputStream();

                if (enable_receive) {
                    m_receive_stop = false;
                    // Polls once per second and reads only after m_gamesdk_is_init is set below.
                    // Empty reads produce no callback, and an interrupt ends the loop. m_receiving
                    // is set before start, so a teardown at once still stops the thread.
                    m_receive_thread = new Thread(){
                        public void run() {
                            m_receiving = true;
                            while (!m_receive_stop) {
                                if (m_gamesdk_is_init) {
                                    String info = readSocket();
                                    if (info.length() > 0) {
                                        onGameSDKCallback(makeResult("Input", info));
                                    }
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                            m_receiving = false;
                        }
                    };
                    m_receiving = true;
                    m_receive_thread.start();
                }
                m_gamesdk_is_init = true;
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        }
        return m_gamesdk_is_init;
    }

    @Override
    public void onDestroy() {
        if (m_socket != null) {
            try {
                // The streams exist only once a connect has succeeded, which is also what sets
                // init. The socket itself is closed in either case.
                if (m_gamesdk_is_init) {
                    // Ask the receive thread to stop and wait until it has left its loop
                    while (m_receiving) {
                        m_receive_stop = true;
                    }
                    m_in.close();
                    m_out.close();
                }
                m_socket.close();
            } catch (IOException e) {
            }
        }
    }

    @DeclareFunc
    private String readSocket() {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        try {
            // Drains only the bytes already available, without blocking. It returns "" when
            // nothing is pending.
            int size_max = m_socket.getReceiveBufferSize();
            byte[] buffer = new byte[size_max];
            while (m_in.available() > 0) {
                int size_read = m_in.read(buffer, 0, size_max);
                if (size_read > 0) {
                    // The chunks are decoded together with the platform default charset, so a
                    // character split between two chunks stays whole.
                    ret.write(buffer, 0, size_read);
                }
            }
        } catch (IOException e) {
        }
        return ret.toString();
    }

    @DeclareFunc(parameters = {"info"})
    private void writeSocket(String info) {
        try {
            // Encoded with the platform default charset. Write errors are dropped.
            m_out.write(info.getBytes());
            m_out.flush();
        } catch (IOException e) {
        }
    }

}
