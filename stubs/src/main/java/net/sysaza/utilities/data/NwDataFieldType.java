package net.sysaza.utilities.data;

/**
 * Stand-in for the host platform: how {@link NwDataUtils} stores a field. TEXT holds a String or an enum (by name),
 * OBJECT a Document or list as it is, SUBTABLE a list of mapped objects, TRUEFALSE a boolean.
 */
public enum NwDataFieldType {
    TEXT,
    OBJECT,
    SUBTABLE,
    TRUEFALSE
}
