package net.sysaza.metadata.objects;

/**
 * Stand-in for the host platform: the base of objects loaded from tenant-core tables.
 */
public abstract class NwLoadableTenantCoreObject<T extends NwLoadableTenantCoreObject<T>> {
}
