/*
 * Stand-in for a LAN receipt printer (a device, so not part of the app). It listens on a TCP port
 * of this machine as a network ESC/POS printer does (port 9100 by default) and keeps each print
 * it receives in a folder: print-N.bin holds the bytes as received and print-N.png the printed
 * image (complete once it appears), decoded from the GS v 0 raster and ESC * column images in them, so that a print can be
 * looked at. It prints the port it listens on, then one line per print received.
 *
 * Run: java stubs/LanPrinter.java [port (0 = any free port)] [folder (default target/printer)]
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class LanPrinter {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File folder = new File(args.length > 1 ? args[1] : "target/printer");
        folder.mkdirs();
        // Binds only the loopback address, so only this machine can print to it, unlike a LAN
        // printer.
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening " + server.getLocalPort());
            System.out.flush();
            for (int n = 1; ; n++) {
                byte[] data;
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    data = in.readAllBytes();
                }
                File bytes = new File(folder, "print-" + n + ".bin.part");
                Files.write(bytes.toPath(), data);
                Files.move(bytes.toPath(), new File(folder, "print-" + n + ".bin").toPath(), StandardCopyOption.ATOMIC_MOVE);
                List<boolean[][]> parts = decode(data);
                if (!parts.isEmpty()) {
                    File part = new File(folder, "print-" + n + ".png.part");
                    ImageIO.write(toImage(parts), "png", part);
                    Files.move(part.toPath(), new File(folder, "print-" + n + ".png").toPath(),
                            StandardCopyOption.ATOMIC_MOVE);
                }
                System.out.println("print " + n + " " + data.length + " bytes");
                System.out.flush();
            }
        }
    }

    /** The images in the bytes, each as rows of dots (true = black), in the order printed. */
    static List<boolean[][]> decode(byte[] d) {
        List<boolean[][]> parts = new ArrayList<>();
        for (int i = 0; i < d.length; i++) {
            if (d[i] == 0x1d && i + 7 < d.length && d[i + 1] == 0x76 && d[i + 2] == 0x30) {
                // Ignores the scale byte at i + 3 and draws one dot per bit, where a printer
                // doubles width, height or both for modes 1 to 3.
                int wb = unsigned(d[i + 4]) | unsigned(d[i + 5]) << 8;
                int h = unsigned(d[i + 6]) | unsigned(d[i + 7]) << 8;
                boolean[][] dots = new boolean[h][wb * 8];
                int p = i + 8;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < wb * 8; x++) {
                        dots[y][x] = (unsigned(d[p + y * wb + x / 8]) & 0x80 >> (x % 8)) != 0;
                    }
                }
                parts.add(dots);
                i = p + wb * h - 1;
            } else if (d[i] == 0x1b && i + 4 < d.length && d[i + 1] == 0x2a && d[i + 2] == 33) {
                // Reads only mode 33, 24-dot double density; a printer also prints modes 0, 1 and
                // 32.
                int w = unsigned(d[i + 3]) | unsigned(d[i + 4]) << 8;
                boolean[][] dots = new boolean[24][w];
                int p = i + 5;
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < 24; y++) {
                        dots[y][x] = (unsigned(d[p + x * 3 + y / 8]) & 0x80 >> (y % 8)) != 0;
                    }
                }
                parts.add(dots);
                i = p + w * 3 - 1;
            }
        }
        return parts;
    }

    static BufferedImage toImage(List<boolean[][]> parts) {
        int width = 0;
        int height = 0;
        for (boolean[][] part : parts) {
            width = Math.max(width, part[0].length);
            height += part.length;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int top = 0;
        for (boolean[][] part : parts) {
            for (int y = 0; y < part.length; y++) {
                for (int x = 0; x < width; x++) {
                    boolean black = x < part[y].length && part[y][x];
                    image.setRGB(x, top + y, black ? 0x000000 : 0xffffff);
                }
            }
            top += part.length;
        }
        return image;
    }

    static int unsigned(byte b) {
        return b & 0xff;
    }
}
