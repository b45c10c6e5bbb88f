package net.sysaza.nwcontext;

import org.bson.Document;

/**
 * Stand-in for the host platform: a tenant, read from its row in the store's tenants table.
 */
public final class TenantData {
    private final Document row;

    /* package */ TenantData(Document row) {
        this.row = row;
    }

    public String getDefaultLanguageTag() {
        return row.getString(NwUserContextBuilder.DEFAULT_LANGUAGE_TAG);
    }
}
