package net.sysaza.nwdb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;

/**
 * Stand-in for the host platform's database: one in-memory store of tables, each holding Documents keyed by their
 * "nwId". The host side (the example, the tests) seeds and reads it here; the stand-in's saves and connections write
 * to it. Rows go in and come out as copies.
 */
public final class NwMemoryStore {
    private static final Map<String, Map<String, Document>> TABLES = new ConcurrentHashMap<>();

    private NwMemoryStore() {
    }

    /**
     * Writes the row under its nwId, replacing the row stored under the same nwId; a row without one gets a new nwId.
     *
     * @return the row's nwId
     */
    public static String put(String table, Document row) {
        final Document stored = copy(row);
        final String nwId = Objects.requireNonNullElseGet(stored.getString("nwId"), () -> UUID.randomUUID().toString());
        stored.put("nwId", nwId);
        TABLES.computeIfAbsent(table, name -> new LinkedHashMap<>()).put(nwId, stored);
        return nwId;
    }

    /**
     * Returns the rows of the table whose fields equal every entry of the filter, in the order they were first stored.
     */
    public static List<Document> find(String table, Document filter) {
        final List<Document> rows = new ArrayList<>();
        for (Document row : TABLES.getOrDefault(table, Map.of()).values()) {
            if (filter.entrySet().stream().allMatch(entry -> Objects.equals(row.get(entry.getKey()), entry.getValue()))) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    public static void clear() {
        TABLES.clear();
    }

    private static Document copy(Document row) {
        return new RawBsonDocument(row, new DocumentCodec()).decode(new DocumentCodec());
    }
}
