/*
 * Describes one kind of business event as a metadata record in a tenant-core table, unique by
 * BusinessEventName. The NwData framework fills the annotated fields through the no-arg
 * constructor, while the package constructor builds one directly from a map of payload entries
 * keyed by name. Payload entries are kept twice: as the persisted subtable list and as a transient
 * name-keyed map. After deserialization the map is rebuilt from the list, and lookups by table
 * scan the list.
 */
package net.sysaza.businessevents.impl;

import static java.util.Map.entry;
import static net.sysaza.businessevents.impl.BusinessEventConstants.BUSINESS_EVENT_DEFINITION_TABLE_NAME;
import static net.sysaza.businessevents.impl.BusinessEventConstants.DESCRIPTION;
import static net.sysaza.businessevents.impl.BusinessEventConstants.LIFECYCLE;
import static net.sysaza.businessevents.impl.BusinessEventConstants.PRODUCT_MODULE;
import static net.sysaza.businessevents.impl.BusinessEventConstants.SYSTEM_GROUP;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sysaza.businessevents.BusinessEventDefinition;
import net.sysaza.businessevents.PayloadEntryDefinition;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.metadata.framework.MetadataObject;
import net.sysaza.metadata.tables.NwGenericTenantCoreObject;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataPostDeserialization;
import net.sysaza.utilities.data.NwDataUtils;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The Class Business Event Definition.
 */
@NwDataEnabled(
    table = BUSINESS_EVENT_DEFINITION_TABLE_NAME,
    uniqueKey = "BusinessEventName")
public class BusinessEventDefinitionImpl extends NwGenericTenantCoreObject
    implements BusinessEventDefinition, MetadataObject {

    protected static final Map<String, NwDataFieldType> FIELD_TYPE_MAP =
        NwDataUtils.getFieldsTypeMap(BusinessEventDefinitionImpl.class);

    /**
     * Pairs the table name with its storage type, TENANTCORE, for callers that need both together.
     */
    public static final Entry<String, BdmType> TABLE_ENTRY =
        entry(BUSINESS_EVENT_DEFINITION_TABLE_NAME, BdmType.TENANTCORE);

    private static final String BUSINESS_EVENT_DEFINITION_NAME_DATA_ITEM = "BusinessEventName";
    private static final String PAYLOAD_ENTRY_DEFINITIONS_DATA_ITEM = "PayloadEntryDefinitions";

    @NwDataField(
        key = BUSINESS_EVENT_DEFINITION_NAME_DATA_ITEM,
        altKey = "name",
        required = true,
        type = NwDataFieldType.TEXT)
    private String name;

    @NwDataField(
        key = DESCRIPTION,
        type = NwDataFieldType.TEXT)
    private String description;

    @NwDataField(
        key = SYSTEM_GROUP,
        type = NwDataFieldType.TEXT)
    private String systemGroup;

    @NwDataField(
        key = PRODUCT_MODULE,
        type = NwDataFieldType.TEXT)
    private String productModule;

    @NwDataField(
        key = LIFECYCLE,
        type = NwDataFieldType.TEXT)
    private String lifecycle;

    @NwDataField(
        key = PAYLOAD_ENTRY_DEFINITIONS_DATA_ITEM,
        required = true,
        type = NwDataFieldType.SUBTABLE)
    private List<PayloadEntryDefinitionLoadable> payloadEntries;

    /**
     * Transient, so it is not serialized; getPayloadEntriesKeyed rebuilds it from payloadEntries.
     */
    private transient Map<String, PayloadEntryDefinition> payloadEntriesKeyed;

    public BusinessEventDefinitionImpl() {
        // Default constructor for NwData
    }

    /* package */ BusinessEventDefinitionImpl(
        @NonNull String name,
        @NonNull String systemGroup,
        @NonNull String productModule,
        @NonNull String lifecycle,
        @Nullable String description,
        Map<String, PayloadEntryDefinitionLoadable> payloadEntriesKeyed) {
        // The four required values fail fast with a NullPointerException naming the field; only
        // description may be null.
        this.name = Objects.requireNonNull(name, "name is null in BusinessEventDefinitionImpl constructor");
        this.systemGroup = Objects.requireNonNull(systemGroup, "systemGroup is null in BusinessEventDefinitionImpl constructor");
        this.productModule = Objects.requireNonNull(productModule, "productModule is null in BusinessEventDefinitionImpl constructor");
        this.lifecycle = Objects.requireNonNull(lifecycle, "lifecycle is null in BusinessEventDefinitionImpl constructor");
        this.description = description;
        this.payloadEntriesKeyed = Collections.unmodifiableMap(payloadEntriesKeyed);
        // The list takes the map's iteration order, and that order decides which entry
        // getFirstPayloadEntryName returns.
        this.payloadEntries = payloadEntriesKeyed.values()
            .stream()
            .collect(Collectors.toUnmodifiableList());
    }

    @NwDataPostDeserialization
    private void init() {
        // Builds the keyed map right after loading, so later reads find it ready.
        getPayloadEntriesKeyed();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public @NonNull String getLiteralNameField() {
        return BUSINESS_EVENT_DEFINITION_NAME_DATA_ITEM;
    }

    @Override
    public @NonNull String getTableName() {
        return BUSINESS_EVENT_DEFINITION_TABLE_NAME;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public @NonNull Map<String, PayloadEntryDefinition> getPayloadEntriesKeyed() {
        // The map is built at most once, and only when the list exists. Duplicate entry names make
        // toUnmodifiableMap throw IllegalStateException, and a null name throws
        // NullPointerException.
        if (payloadEntriesKeyed == null && payloadEntries != null) {
            payloadEntriesKeyed = payloadEntries.stream()
                .collect(Collectors.toUnmodifiableMap(
                        PayloadEntryDefinitionLoadable::getName, p -> p));
        }
        // With no list and no map, for example a record lacking payload entries, callers get an
        // empty map instead of null.
        return Objects.requireNonNullElseGet(payloadEntriesKeyed, Collections::emptyMap);
    }

    @Override
    public @NonNull List<PayloadEntryDefinition> getPayloadEntriesForTable(@NonNull String table) {
        // Expects payloadEntries to be set. StringUtils.equals matches nulls too, so a null table
        // selects entries whose table is null. The result is a new list.
        return payloadEntries.stream()
            .filter(payloadEntry -> StringUtils.equals(payloadEntry.getTable(), table))
            .collect(Collectors.toList());
    }

    @Override
    public @Nullable String getFirstPayloadEntryName() {
        // For entries [a, b] this returns the name of a; with no entries it returns null.
        if (payloadEntries != null && !payloadEntries.isEmpty()) {
            return payloadEntries.get(0).getName();
        }
        return null;
    }

    @Override
    public String getSystemGroup() {
        return systemGroup;
    }

    @Override
    public String getProductModule() {
        return productModule;
    }
}
