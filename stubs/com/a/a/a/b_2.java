/*
 * Stand-in for the first Wi-Fi provisioning library's searcher: sends the network's credentials
 * over UDP to the provisioning addresses (the settings targets and port) and collects the devices
 * that answer with their BSSID.
 */
package com.a.a.a;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class b_2 implements e {

    public static String[] targets = {"255.255.255.255"};
    public static int port = 7001;
    public static int timeout = 60000;

    private final byte[] packet;
    private final InetAddress localAddress;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;

    public b_2(byte[] ssid, byte[] bssid, byte[] password, InetAddress localAddress, Context context) {
        this.localAddress = localAddress;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte('E');
            out.writeShort(ssid.length);
            out.write(ssid);
            out.writeShort(password.length);
            out.write(password);
            out.write(bssid);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        packet = bytes.toByteArray();
    }

    @Override
    public List<d_2> a(int count) {
        Map<String, d_2> found = new LinkedHashMap<String, d_2>();
        long deadline = System.currentTimeMillis() + timeout;
        try (DatagramSocket socket = new DatagramSocket(0, localAddress)) {
            this.socket = socket;
            socket.setSoTimeout(200);
            byte[] buffer = new byte[64];
            while (!cancelled && System.currentTimeMillis() < deadline && (count <= 0 || found.size() < count)) {
                for (String target : targets) {
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(target), port));
                }
                try {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.receive(answer);
                    String bssid = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                    if (!found.containsKey(bssid)) {
                        found.put(bssid, new d_2(true, false, bssid, answer.getAddress()));
                    }
                } catch (SocketTimeoutException e) {
                    // no answer yet: send again
                }
            }
        } catch (IOException e) {
            // closed by a() or the network is gone
        }
        List<d_2> results = new ArrayList<d_2>();
        if (cancelled) {
            results.add(new d_2(false, true, null, null));
        } else if (found.isEmpty()) {
            results.add(new d_2(false, false, null, null));
        } else {
            results.addAll(found.values());
        }
        return results;
    }

    @Override
    public void a() {
        cancelled = true;
        DatagramSocket running = socket;
        if (running != null) {
            running.close();
        }
    }
}
