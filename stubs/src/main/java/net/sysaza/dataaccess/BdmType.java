package net.sysaza.dataaccess;

/**
 * Stand-in for the host platform: the kind of storage that a table belongs to.
 */
public enum BdmType {
    TENANT,
    TENANTCORE
}
