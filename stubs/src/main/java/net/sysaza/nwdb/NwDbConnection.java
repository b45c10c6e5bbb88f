package net.sysaza.nwdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;

import org.bson.Document;

/**
 * Stand-in for the host platform: a connection to {@link NwMemoryStore}. Rows written through it show in the store
 * at {@link #commit()}; what is not committed by {@link #close()} is dropped.
 */
public final class NwDbConnection implements AutoCloseable {
    private final List<Map.Entry<String, Document>> pending = new ArrayList<>();

    private NwDbConnection() {
    }

    public static NwDbConnection getUncachedConnection(NwContext nwContext, BdmType bdmType) {
        return new NwDbConnection();
    }

    public void write(String table, Document row) {
        pending.add(Map.entry(table, row));
    }

    public void commit() {
        pending.forEach(write -> NwMemoryStore.put(write.getKey(), write.getValue()));
        pending.clear();
    }

    @Override
    public void close() {
        pending.clear();
    }
}
