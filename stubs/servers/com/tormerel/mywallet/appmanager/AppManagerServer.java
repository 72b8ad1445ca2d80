// Stand-in for the app-manager server IMac calls (app config and device registration), which can't be had here: a small working HTTP server on this machine.
package com.tormerel.mywallet.appmanager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each package's config and the devices registered with it, and answers
 * {@code /SAppManager/getAdsInfo?packageName=} with {@code {"status", "obj": {"application", "listAds"}}}
 * and {@code /smac2/insertDevice?data_request=} (a Device as JSON) with {@code {"status"}}.
 */
public class AppManagerServer {
    private final HttpServer server;
    private final Map<String, JsonObject> applications = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, Integer> configRequests = new HashMap<>();
    private int registrations;

    /**
     * Listens on the loopback address; port 0 takes a free one.
     */
    public AppManagerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/SAppManager/getAdsInfo", this::getAdsInfo);
        server.createContext("/smac2/insertDevice", this::insertDevice);
    }

    public AppManagerServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The address to give the app, e.g. http://127.0.0.1:40123.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sets a package's config: the hours between reloads, and how often ads come.
     */
    public synchronized void putApplication(String packageName, int timeToReloadConfig, int randomToAds,
                                            int randomToShow, boolean activeAds) {
        JsonObject application = new JsonObject();
        application.addProperty("id", applications.containsKey(packageName)
                ? applications.get(packageName).get("id").getAsInt() : applications.size() + 1);
        application.addProperty("packageName", packageName);
        application.addProperty("activeAds", activeAds);
        application.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        application.addProperty("randomToAds", randomToAds);
        application.addProperty("randomToShow", randomToShow);
        application.addProperty("timeToReloadConfig", timeToReloadConfig);
        applications.put(packageName, application);
    }

    /**
     * The registered device with that code, as sent (null when none).
     */
    public synchronized JsonObject getDevice(String devicecode) {
        return devices.get(devicecode);
    }

    /**
     * How many registrations were kept (a device sent again counts again).
     */
    public synchronized int getRegistrations() {
        return registrations;
    }

    /**
     * How many times a package's config was asked for.
     */
    public synchronized int getConfigRequests(String packageName) {
        Integer count = configRequests.get(packageName);
        return count == null ? 0 : count;
    }

    private void getAdsInfo(HttpExchange exchange) throws IOException {
        String packageName = query(exchange, "packageName");
        JsonObject result = new JsonObject();
        synchronized (this) {
            if (packageName != null) {
                configRequests.put(packageName, getConfigRequests(packageName) + 1);
            }
            JsonObject application = packageName == null ? null : applications.get(packageName);
            result.addProperty("status", application != null);
            if (application != null) {
                JsonObject obj = new JsonObject();
                obj.add("application", application.deepCopy());
                obj.add("listAds", new JsonArray());
                result.add("obj", obj);
            }
        }
        reply(exchange, result);
    }

    private void insertDevice(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        boolean status = false;
        try {
            JsonObject device = new JsonParser().parse(query(exchange, "data_request")).getAsJsonObject();
            if (device.has("devicecode") && device.has("devicetoken")) {
                synchronized (this) {
                    devices.put(device.get("devicecode").getAsString(), device);
                    registrations++;
                }
                status = true;
            }
        } catch (RuntimeException e) {
            status = false;
        }
        result.addProperty("status", status);
        reply(exchange, result);
    }

    private static String query(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Usage: AppManagerServer [port [packageName timeToReloadConfig randomToAds]]
     */
    public static void main(String[] args) throws IOException {
        AppManagerServer server = new AppManagerServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 3) {
            server.putApplication(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), 0, true);
        }
        server.start();
        System.out.println("App-manager server at " + server.getAddress());
    }
}
