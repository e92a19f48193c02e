/*
 * Stand-in for the second Wi-Fi provisioning library's linker: sends the network's credentials
 * over UDP to the provisioning addresses (the settings targets and port) until a device answers
 * with its id or the time-out; the listener is told on the main thread.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.b;
import com.hiflying.smartlink.c;
import com.hiflying.smartlink.e;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class a implements b {

    public static String[] targets = {"255.255.255.255"};
    public static int port = 49999;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private c listener;
    private int timeout = 60000;
    private int mode;
    private volatile DatagramSocket socket;

    private final Runnable timedOut = new Runnable() {
        @Override
        public void run() {
            c current = listener;
            e();
            if (current != null) {
                current.ad();
            }
        }
    };

    public static a h() {
        return new a();
    }

    /** Sets the mode. */
    public void b(int mode) {
        this.mode = mode;
    }

    @Override
    public void a(c listener) {
        this.listener = listener;
    }

    @Override
    public void a(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void a(Context context, String password, String ssid) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        out.writeByte('S');
        out.writeShort(ssidBytes.length);
        out.write(ssidBytes);
        out.writeShort(passwordBytes.length);
        out.write(passwordBytes);
        out.writeByte(mode);
        final byte[] packet = bytes.toByteArray();
        final DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(200);
        this.socket = socket;
        mainHandler.postDelayed(timedOut, timeout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                try {
                    while (true) {
                        for (String target : targets) {
                            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(target), port));
                        }
                        try {
                            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                            socket.receive(answer);
                            joined(socket, new e(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8),
                                    answer.getAddress().getHostAddress()));
                            return;
                        } catch (SocketTimeoutException e) {
                            // no answer yet: send again
                        }
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }).start();
    }

    private void joined(final DatagramSocket from, final e device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (socket != from) {
                    return;
                }
                c current = listener;
                e();
                if (current != null) {
                    current.a(device);
                    current.b();
                }
            }
        });
    }

    @Override
    public void e() {
        mainHandler.removeCallbacks(timedOut);
        DatagramSocket running = socket;
        socket = null;
        if (running != null) {
            running.close();
        }
    }
}
