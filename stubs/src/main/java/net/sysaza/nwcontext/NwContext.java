package net.sysaza.nwcontext;

import net.sysaza.context.NwBasicContext;

/**
 * Stand-in for the host platform: a user's context in one tenant, zone and lifecycle. Built by
 * {@link NwUserContextBuilder}.
 */
public final class NwContext implements NwBasicContext, AutoCloseable {
    private final String user;
    private final String tenantStripe;
    private final String zone;
    private final String lifecycle;
    private final TenantData tenantData;
    private boolean skipAllSecurity;

    /* package */ NwContext(String user, String tenantStripe, String zone, String lifecycle, TenantData tenantData) {
        this.user = user;
        this.tenantStripe = tenantStripe;
        this.zone = zone;
        this.lifecycle = lifecycle;
        this.tenantData = tenantData;
    }

    public static NwContext getNwContext(NwBasicContext basicContext) {
        return (NwContext) basicContext;
    }

    public String getUser() {
        return user;
    }

    public String getTenantStripe() {
        return tenantStripe;
    }

    public String getZone() {
        return zone;
    }

    public String getLifecycle() {
        return lifecycle;
    }

    public TenantData getTenantData() {
        return tenantData;
    }

    public boolean isSkipAllSecurity() {
        return skipAllSecurity;
    }

    public void setSkipAllSecurity(boolean skipAllSecurity) {
        this.skipAllSecurity = skipAllSecurity;
    }

    /**
     * The stand-in context holds nothing to release.
     */
    @Override
    public void close() {
    }
}
