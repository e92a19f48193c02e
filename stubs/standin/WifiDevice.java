/*
 * Stand-in for a Wi-Fi device that waits to be provisioned (a device is not rebuilt): set up with
 * a network's SSID and password and its own MAC and id, it listens on a loopback address and
 * answers a provisioning library's credentials with its MAC ('E') or its id ('S') only when they
 * match its network; otherwise it stays silent.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class WifiDevice implements AutoCloseable {

    private final String ssid;
    private final String password;
    private final String mac;
    private final String id;
    private final DatagramSocket socket;

    public WifiDevice(String ssid, String password, String mac, String id, String address, int port) throws IOException {
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;
        this.id = id;
        socket = new DatagramSocket(port, InetAddress.getByName(address));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "wifi-device-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                byte library = in.readByte();
                if (ssid.equals(readField(in)) && password.equals(readField(in))) {
                    byte[] answer = (library == 'E' ? mac : id).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a packet of another form
            }
        }
    }

    private static String readField(DataInputStream in) throws IOException {
        byte[] field = new byte[in.readUnsignedShort()];
        in.readFully(field);
        return new String(field, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        socket.close();
    }
}
