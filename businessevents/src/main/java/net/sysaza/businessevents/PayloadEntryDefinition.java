/*
 * Describes one payload entry: name, requiredness, description, data item, table and type.
 */
package net.sysaza.businessevents;

public interface PayloadEntryDefinition {
    String getName();

    boolean isRequired();

    String getDescription();

    String getDataItem();

    String getTable();

    PayloadEntryType getType();
}
