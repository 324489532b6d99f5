// Stand-in for the app's content servers (backend.example, media-api.example, sticker-api.example,
// musicapi.example, assets6.lottiefiles.com). Runs as its own process; the app reaches it through the
// JVM's proxy settings (http(s).proxyHost=127.0.0.1, http(s).proxyPort=<port>); https goes via CONNECT.
// Usage: java stubs/backend/BackendServer.java <port> [contentDir]   (default contentDir: stubs/backend/content)
// TLS material (password changeit) was made with:
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 36500 -dname CN=backend.example -ext SAN=dns:backend.example,dns:media-api.example,dns:sticker-api.example,dns:musicapi.example,dns:assets6.lottiefiles.com -keystore server.p12 -storetype PKCS12 -storepass changeit
//   keytool -exportcert -rfc -alias server -keystore server.p12 -storepass changeit -file server.pem
//   keytool -importcert -noprompt -alias server -file server.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import javax.net.ssl.*;

public class BackendServer {
    record Resp(int code, String type, byte[] body) {}

    static final SecureRandom RND = new SecureRandom();
    static final byte[] KEY = new byte[16];
    static Path content;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        Path home = Files.isDirectory(Path.of("stubs/backend")) ? Path.of("stubs/backend") : Path.of(".");
        content = (args.length > 1 ? Path.of(args[1]) : home.resolve("content")).toAbsolutePath().normalize();
        RND.nextBytes(KEY);
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("server.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening on " + port);
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            new Thread(() -> handle(s)).start();
        }
    }

    static void handle(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            Map<String, String> headers = readHeaders(in);
            if (line.startsWith("CONNECT ")) {
                String hostPort = line.split(" ")[1];
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = hostPort.split(":")[0];
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                try (ssl) {
                    in = ssl.getInputStream();
                    line = readLine(in);
                    headers = readHeaders(in);
                    headers.putIfAbsent("host", host);
                    answer(line, headers, ssl.getOutputStream());
                }
            } else {
                answer(line, headers, out);
            }
        } catch (Exception e) {
            System.err.println("backend: " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) { if (sb.length() == 0) throw new EOFException(); break; }
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (String l; !(l = readLine(in)).isEmpty(); ) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
        }
        return h;
    }

    static void answer(String line, Map<String, String> headers, OutputStream out) throws Exception {
        String method = line.substring(0, line.indexOf(' '));
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        String host = headers.getOrDefault("host", "");
        int i = target.indexOf("://");
        if (i >= 0) {
            String rest = target.substring(i + 3);
            int slash = rest.indexOf('/');
            host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        host = host.split(":")[0].toLowerCase();
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String path = URLDecoder.decode(target.split("\\?")[0].replace("+", "%2B"), StandardCharsets.UTF_8);
        Resp r = method.equals("GET") || method.equals("HEAD") ? route(host, path, query)
                : new Resp(405, "text/plain", "method not allowed".getBytes());
        String head = "HTTP/1.1 " + r.code() + (r.code() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
                + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) out.write(r.body());
        out.flush();
    }

    static Resp route(String host, String path, String query) throws Exception {
        switch (host + path) {
            case "backend.example/api/v1/publickey":
                return json("{\"publickey\":\"" + Base64.getEncoder().encodeToString(KEY) + "\"}");
            case "backend.example/api/v1/imagefilters":
                return urls("http", host, "imagefilters", "imagefilterurl");
            case "backend.example/api/v1/frames":
                String size = param(query, "size");
                return urls("http", host, "frames/" + (size.matches("\\d+") ? size : "none"), "frameurl");
            case "media-api.example/api/v1/effects":
                return urls("https", host, "effects", "effecturl");
            case "sticker-api.example/api/v1/stickers":
                return urls("https", host, "stickers", "stickerurl");
            case "musicapi.example/api/v1/music":
                List<String> items = new ArrayList<>();
                for (Path f : files(content.resolve(host).resolve("music"))) {
                    String name = f.getFileName().toString(), lower = name.toLowerCase();
                    if (!lower.endsWith(".mp3") && !lower.endsWith(".wav")) continue;
                    long secs = (long) (lower.endsWith(".wav") ? wavSeconds(f) : mp3Seconds(f));
                    items.add("{\"musictitle\":" + q(name.substring(0, name.lastIndexOf('.')))
                            + ",\"musicurl\":" + q(url("https", host, "music", name))
                            + ",\"duration\":" + q(String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)) + "}");
                }
                return data(items);
            default:
                Path p = content.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
                if (!p.startsWith(content.resolve(host)) || !Files.isRegularFile(p))
                    return new Resp(404, "text/plain", "not found".getBytes());
                String n = p.getFileName().toString().toLowerCase();
                String type = n.endsWith(".png") ? "image/png" : n.endsWith(".json") ? "application/json"
                        : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
                return new Resp(200, type, Files.readAllBytes(p));
        }
    }

    static String param(String query, String name) {
        for (String kv : query.split("&"))
            if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        return "";
    }

    static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(Files::isRegularFile).sorted(Comparator.comparing(f -> f.getFileName().toString())).toList();
        }
    }

    static String url(String scheme, String host, String sub, String name) {
        return scheme + "://" + host + "/" + sub + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Resp urls(String scheme, String host, String sub, String key) throws Exception {
        List<String> items = new ArrayList<>();
        for (Path f : files(content.resolve(host).resolve(sub)))
            items.add("{" + q(key) + ":" + q(url(scheme, host, sub, f.getFileName().toString())) + "}");
        return data(items);
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Resp json(String s) {
        return new Resp(200, "application/json", s.getBytes(StandardCharsets.UTF_8));
    }

    // {"data": Base64(IV(16) + AES/CBC/PKCS5Padding(UTF-8 JSON array))}
    static Resp data(List<String> items) throws Exception {
        byte[] iv = new byte[16];
        RND.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + ct.length);
        System.arraycopy(ct, 0, all, 16, ct.length);
        return json("{\"data\":\"" + Base64.getEncoder().encodeToString(all) + "\"}");
    }

    static int le(byte[] b, int i, int n) {
        int v = 0;
        for (int k = n - 1; k >= 0; k--) v = v << 8 | b[i + k] & 0xff;
        return v;
    }

    // RIFF chunks: "fmt " gives the byte rate, "data" the size
    static double wavSeconds(Path f) throws IOException {
        byte[] b = Files.readAllBytes(f);
        long rate = 0, size = 0;
        for (int i = 12; i + 8 <= b.length; i += 8 + ((le(b, i + 4, 4) + 1) & ~1)) {
            String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
            if (id.equals("fmt ")) rate = le(b, i + 16, 4);
            if (id.equals("data")) { size = le(b, i + 4, 4) & 0xffffffffL; break; }
        }
        return rate == 0 ? 0 : (double) size / rate;
    }

    // walk MPEG-1/2(.5) Layer III frame headers after an optional ID3v2 tag
    static double mp3Seconds(Path f) throws IOException {
        int[] br1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] br2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[] rates = {44100, 48000, 32000};
        byte[] b = Files.readAllBytes(f);
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3')
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) + ((b[5] & 0x10) != 0 ? 10 : 0);
        double secs = 0;
        while (i + 4 <= b.length) {
            int version = b[i + 1] >> 3 & 3, layer = b[i + 1] >> 1 & 3;
            int bri = (b[i + 2] & 0xff) >> 4, sri = b[i + 2] >> 2 & 3, pad = b[i + 2] >> 1 & 1;
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0 || version == 1 || layer != 1 || bri == 0 || bri == 15 || sri == 3) {
                i++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = rates[sri] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int kbps = (mpeg1 ? br1 : br2)[bri];
            secs += (mpeg1 ? 1152.0 : 576.0) / rate;
            i += (mpeg1 ? 144 : 72) * kbps * 1000 / rate + pad;
        }
        return secs;
    }
}
