/*
 * Kinds of payload entry: a single data item or a table.
 */
package net.sysaza.businessevents;

public enum PayloadEntryType {
    DataItem,
    Table
}
