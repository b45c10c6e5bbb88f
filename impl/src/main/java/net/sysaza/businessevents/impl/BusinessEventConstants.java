/*
 * Holds the table names and record field keys shared by the business event classes in this
 * package; the private constructor blocks instantiation.
 */
package net.sysaza.businessevents.impl;

final class BusinessEventConstants {

    // String constants

    static final String BUSINESS_EVENTS_TABLE_NAME = "BusinessEvents";
    static final String BUSINESS_EVENT_DEFINITION_TABLE_NAME = "BusinessEventDefinitions";
    static final String PAYLOAD_ENTRY_DEFINITIONS_TABLE_NAME = "PayloadEntryDefinitions";
    static final String DESCRIPTION = "Description";
    static final String LIFECYCLE = "Lifecycle";
    static final String SYSTEM_GROUP = "SystemGroup";

    static final String PRODUCT_MODULE = "ProductModule";

    private BusinessEventConstants() {
        // Utility classes should not have a public or default constructor.
    }
}
