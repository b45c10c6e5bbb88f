package net.sysaza.metadata.framework;

/**
 * Stand-in for the host platform: a metadata object, served by {@link MetadataFetchingService}.
 */
public interface MetadataObject {
    String getLiteralNameField();

    String getTableName();

    String getSystemGroup();

    String getProductModule();
}
