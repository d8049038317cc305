/*
 * Replaces the vendor's update server (not available): a small HTTP server on 127.0.0.1 that
 * answers UpdateThread's checks from a version file and serves the APK that the file names.
 * Plain JDK (com.sun.net.httpserver), so it also runs outside Android:
 *   java -cp target/classes com.talletia.mifavor.upgrade.LocalUpdateServer <version file> [port]
 * The version file is a properties file, read again for every request:
 *   packageName=zte.com.cn.filer   (optional; other packages get "no update")
 *   versionCode=145001             versionName=14.5.001
 *   releaseNotes=...  forceUpdate=false  appDesc=Files
 *   apk=filer.apk                  (optional; relative to the version file's folder)
 */
package com.talletia.mifavor.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocalUpdateServer {
    public static final int DEFAULT_PORT = 8720;
    public static final String CHECK_PATH = "/AppUpgradeServer/api/singleUpdate";
    static final String DOWNLOAD_PATH = "/download";

    private final File mVersionFile;
    private final HttpServer mServer;

    public LocalUpdateServer(File versionFile, int port) throws IOException {
        mVersionFile = versionFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(CHECK_PATH, this::check);
        mServer.createContext(DOWNLOAD_PATH, this::download);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getCheckUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + CHECK_PATH;
    }

    private Properties version() throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(mVersionFile.toPath(), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private File apk(Properties version) {
        String name = version.getProperty("apk");
        return name == null ? null : new File(mVersionFile.getAbsoluteFile().getParentFile(), name);
    }

    private void check(HttpExchange ex) throws IOException {
        try {
            Map<String, String> req = form(ex.getRequestBody());
            Properties v = version();
            int offered = Integer.parseInt(v.getProperty("versionCode").trim());
            int installed = Integer.parseInt(req.getOrDefault("versionCode", "0"));
            String pkg = v.getProperty("packageName");
            StringBuilder json = new StringBuilder("{");
            if ((pkg != null && !pkg.equals(req.get("pkgName"))) || offered <= installed) {
                json.append("\"resultCode\":0");
            } else {
                File apk = apk(v);
                json.append("\"resultCode\":1,\"versionCode\":").append(offered)
                        .append(",\"versionName\":").append(quote(v.getProperty("versionName", String.valueOf(offered))))
                        .append(",\"releaseNotes\":").append(quote(v.getProperty("releaseNotes", "")))
                        .append(",\"forceUpdate\":").append(Boolean.parseBoolean(v.getProperty("forceUpdate")))
                        .append(",\"appDesc\":").append(quote(v.getProperty("appDesc", "")));
                if (apk != null && apk.isFile()) {
                    String host = "http://127.0.0.1:" + mServer.getAddress().getPort();
                    json.append(",\"downloadUrl\":").append(quote(host + DOWNLOAD_PATH + "/" + apk.getName()))
                            .append(",\"apkSize\":").append(apk.length())
                            .append(",\"md5\":").append(quote(MD5Util.getFileMD5(apk.getPath())));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void download(HttpExchange ex) throws IOException {
        File apk = apk(version());
        if (apk == null || !apk.isFile() || !ex.getRequestURI().getPath().endsWith("/" + apk.getName())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length());
        try (OutputStream out = ex.getResponseBody(); InputStream in = new FileInputStream(apk)) {
            in.transferTo(out);
        }
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        body.transferTo(buf);
        Map<String, String> map = new HashMap<>();
        for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: LocalUpdateServer <version file> [port]");
            System.exit(2);
        }
        LocalUpdateServer server = new LocalUpdateServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        server.start();
        System.out.println("update server: " + server.getCheckUrl());
    }
}
