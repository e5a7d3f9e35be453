// Stand-in for Bmob's cloud, not part of its SDK: the tables and files live in the folder that the
// system property "bmob.store" names. A table is a JSON array of rows in <RowClass>.json, with the
// bean's field names and a file field as {"filename": ..., "url": ...}. The folder's files are
// served over HTTP on a loopback port picked at the first use.
package cn.bmob.v3;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import cn.bmob.v3.exception.BmobException;

/**
 * Reads and saves take the class's lock, so a save, which rewrites the whole JSON array of its
 * table, cannot interleave with a query or another save. Their failures, including a missing
 * folder or a table Gson cannot parse, come back as a BmobException carrying NO_STORE, NO_TABLE or
 * NOT_WRITTEN. fileUrl starts one server at its first call, serving on daemon threads, and later
 * calls build their urls on that same port.
 */
public final class LocalStore {
    public static final String PROPERTY = "bmob.store";
    /**
     * How long an answer takes, as over a network.
     */
    static final long LATENCY_MS = 50;
    public static final int NO_STORE = 1;
    public static final int NO_TABLE = 2;
    public static final int NOT_WRITTEN = 3;
    private static final Gson GSON = new Gson();
    private static HttpServer sServer;

    private LocalStore() {
    }

    static File folder() throws BmobException {
        String path = System.getProperty(PROPERTY);
        if (path == null || !new File(path).isDirectory()) {
            throw new BmobException(NO_STORE, "no store folder: " + path);
        }
        return new File(path);
    }

    private static File table(Class<?> rowClass) throws BmobException {
        return new File(folder(), rowClass.getSimpleName() + ".json");
    }

    static synchronized <T> List<T> read(Class<T> rowClass, int limit) throws BmobException {
        File table = table(rowClass);
        if (!table.isFile()) {
            throw new BmobException(NO_TABLE, "no table: " + table.getName());
        }
        try (Reader reader = Files.newBufferedReader(table.toPath(), StandardCharsets.UTF_8)) {
            List<T> rows = GSON.fromJson(reader, TypeToken.getParameterized(List.class, rowClass).getType());
            return rows.subList(0, Math.min(limit, rows.size()));
        } catch (IOException | RuntimeException e) {
            throw new BmobException(NO_TABLE, "unreadable table " + table.getName() + ": " + e);
        }
    }

    static synchronized String append(BmobObject row) throws BmobException {
        File table = table(row.getClass());
        try {
            JsonArray rows = table.isFile()
                    ? JsonParser.parseString(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
                    : new JsonArray();
            row.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            rows.add(GSON.toJsonTree(row));
            try (Writer writer = Files.newBufferedWriter(table.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(rows, writer);
            }
            return row.objectId;
        } catch (IOException | RuntimeException e) {
            row.objectId = null;
            throw new BmobException(NOT_WRITTEN, "not saved in " + table.getName() + ": " + e);
        }
    }

    /**
     * The url under which the store's server hands out the file of this name.
     */
    public static synchronized String fileUrl(String name) {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.createContext("/", exchange -> {
                File file;
                try {
                    file = new File(folder(), exchange.getRequestURI().getPath().substring(1));
                } catch (BmobException e) {
                    file = null;
                }
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            });
            sServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "bmob-files");
                thread.setDaemon(true);
                return thread;
            }));
            sServer.start();
        }
        InetSocketAddress address = sServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/" + name;
    }
}
