package net.sysaza.metadata.objects;

import java.util.Objects;
import java.util.UUID;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwMemoryStore;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Stand-in for the host platform: an object of a tenant table, saved as a row of the table that its class's
 * {@link NwDataEnabled} names.
 */
public abstract class NwLoadableTenantObject<T extends NwLoadableTenantObject<T>> {
    @NwDataField(key = "nwId", type = NwDataFieldType.TEXT)
    private String nwId;

    @NwDataField(key = NwUserContextBuilder.TENANT_STRIPE, type = NwDataFieldType.TEXT)
    private String tenantStripe;

    public String getNwId() {
        return nwId;
    }

    public String getTenantStripe() {
        return tenantStripe;
    }

    /**
     * Writes the object to the store at once.
     *
     * @return its nwId
     */
    public String saveAsUser(NwContext nwContext) throws NwException {
        NwMemoryStore.put(table(), toRow(nwContext));
        return nwId;
    }

    /**
     * Writes the object through the connection, so that it shows in the store when the connection commits.
     */
    public void saveAsSystem(NwContext nwContext, NwDbConnection connection) throws NwException {
        connection.write(table(), toRow(nwContext));
    }

    private Document toRow(NwContext nwContext) throws NwException {
        nwId = Objects.requireNonNullElseGet(nwId, () -> UUID.randomUUID().toString());
        tenantStripe = Objects.requireNonNullElseGet(tenantStripe, nwContext::getTenantStripe);
        return NwDataUtils.objectToDocument(this);
    }

    private String table() {
        return getClass().getAnnotation(NwDataEnabled.class).table();
    }
}
