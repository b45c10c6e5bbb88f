package net.sysaza.nwcontext;

import net.sysaza.nwdb.NwMemoryStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Stand-in for the host platform: builds a user's context. The tenant must be a row of the store's
 * {@link #TENANTS_TABLE}, keyed by {@link #TENANT_STRIPE} and carrying its {@link #DEFAULT_LANGUAGE_TAG}.
 */
public final class NwUserContextBuilder {
    public static final String TENANTS_TABLE = "Tenants";
    public static final String TENANT_STRIPE = "TenantStripe";
    public static final String DEFAULT_LANGUAGE_TAG = "DefaultLanguageTag";

    private final String user;
    private String tenant;
    private String zone;
    private String lifecycle;

    public NwUserContextBuilder(String user) {
        this.user = user;
    }

    public NwUserContextBuilder setTenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public NwUserContextBuilder setZone(String zone) {
        this.zone = zone;
        return this;
    }

    public NwUserContextBuilder setLifecycle(String lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    /**
     * Fails when there is no user or the tenant is not stored.
     */
    public NwContext build() throws NwException {
        if (user == null) {
            throw new NwException("A context needs a user");
        }
        final Document tenantRow = NwMemoryStore.find(TENANTS_TABLE, new Document(TENANT_STRIPE, tenant)).stream()
                .findFirst()
                .orElseThrow(() -> new NwException("Unknown tenant " + tenant));
        return new NwContext(user, tenant, zone, lifecycle, new TenantData(tenantRow));
    }
}
