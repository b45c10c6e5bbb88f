package net.sysaza.metadata.tables;

/**
 * Stand-in for the host platform: the base of metadata objects stored in tenant-core tables.
 */
public class NwGenericTenantCoreObject {
}
