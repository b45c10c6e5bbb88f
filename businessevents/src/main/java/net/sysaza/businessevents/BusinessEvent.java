/*
 * Holds one occurrence of a named business event: its name and BSON payload document, an optional
 * sequential execution key, and five more fields (id, status, user, zone, lifecycle) that only the
 * annotations and getters touch. Each field carries an NwDataField annotation naming its key and
 * type, and the public key constants are shared with those annotations. Two events are equal when
 * all eight fields match, and the hash code is built from the same eight.
 */
package net.sysaza.businessevents;

import java.util.Objects;

import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * <p>Representation of an instance of a kind of business event. This is the object that is passed to specific
 * {@link BusinessEventHandler event handlers} to have their logic applied to the given data.</p>
 */
@NwDataEnabled
public class BusinessEvent {
    /**
     * These constants serve as key values in the field annotations below, so changing one changes
     * the key that field is declared under.
     */
    public static final String BUSINESS_EVENT_NAME_DATA_ITEM = "BusinessEventTextTL";
    public static final String BUSINESS_EVENT_PAYLOAD_DATA_ITEM = "BusinessEventPayload";
    public static final String SEQUENTIAL_EXECUTION_KEY_DATA_ITEM = "SequentialExecutionKey";
    public static final String BUSINESS_EVENT_STATUS_DATA_ITEM = "BusinessEventStatus";
    public static final String BUSINESS_USER_NAME_DATA_ITEM = "BusinessEventUserName";
    public static final String ZONE_DATA_ITEM = "Zone";
    public static final String BUSINESS_EVENT_ZONE_KEY = "BusinessEventZone";
    public static final String LIFECYCLE_DATA_ITEM = "Lifecycle";

    @NwDataField(key = BUSINESS_EVENT_NAME_DATA_ITEM, altKey = "name", required = true, type = NwDataFieldType.TEXT)
    private String name;
    @NwDataField(key = BUSINESS_EVENT_PAYLOAD_DATA_ITEM, required = true, type = NwDataFieldType.OBJECT)
    private Document payload;
    @NwDataField(key = SEQUENTIAL_EXECUTION_KEY_DATA_ITEM, type = NwDataFieldType.TEXT)
    private String sequentialExecutionKey;

    @NwDataField(key = "nwId", type = NwDataFieldType.TEXT)
    private String nwId;
    @NwDataField(key = BUSINESS_EVENT_STATUS_DATA_ITEM, type = NwDataFieldType.TEXT)
    private Status status;
    @NwDataField(key = BUSINESS_USER_NAME_DATA_ITEM, type = NwDataFieldType.TEXT)
    private String user;
    /**
     * Zone is declared under BUSINESS_EVENT_ZONE_KEY with ZONE_DATA_ITEM as its alternate key,
     * just as name has the alternate key "name".
     */
    @NwDataField(key = BUSINESS_EVENT_ZONE_KEY, altKey = ZONE_DATA_ITEM, type = NwDataFieldType.TEXT)
    private String zone;
    @NwDataField(key = LIFECYCLE_DATA_ITEM, type = NwDataFieldType.TEXT)
    private String lifecycle;

    /**
     * Leaves every field null, including name and payload, which the other constructors require.
     */
    public BusinessEvent() {
    }

    public BusinessEvent(@NonNull String name, @NonNull Document payload) {
        this(name, payload, null);
    }

    /**
     * Name and payload fail fast with a NullPointerException carrying the given message; a null
     * sequential execution key is kept as is, and the two-argument constructor passes null here.
     */
    public BusinessEvent(@NonNull String name, @NonNull Document payload, @Nullable String sequentialExecutionKey) {
        this.name = Objects.requireNonNull(name, "name is null in BusinessEvent constructor");
        this.payload = Objects.requireNonNull(payload, "payload is null in BusinessEvent constructor");
        this.sequentialExecutionKey = sequentialExecutionKey;
    }

    public String getName() {
        return name;
    }

    public Document getPayload() {
        return payload;
    }

    public String getSequentialExecutionKey() {
        return sequentialExecutionKey;
    }

    public @Nullable String getNwId() {
        return nwId;
    }

    public @Nullable Status getStatus() {
        return status;
    }

    public @Nullable String getUser() {
        return user;
    }

    public @Nullable String getZone() {
        return zone;
    }

    public String getLifecycle() {
        return lifecycle;
    }

    /**
     * Compares all eight fields; status by reference, which is enough for an enum, name by calling
     * equals directly, and the rest through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusinessEvent that = (BusinessEvent) o;
        return name.equals(that.name)
                && Objects.equals(payload, that.payload)
                && Objects.equals(sequentialExecutionKey, that.sequentialExecutionKey)
                && Objects.equals(nwId, that.nwId)
                && status == that.status
                && Objects.equals(user, that.user)
                && Objects.equals(zone, that.zone)
                && Objects.equals(lifecycle, that.lifecycle);
    }

    /**
     * Hashes the same eight fields that equals compares, so a field added to one must be added to
     * the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, payload, sequentialExecutionKey, nwId, status, user, zone, lifecycle);
    }

    /**
     * Values the status field can hold; no code in this class changes status.
     */
    public enum Status {
        Queued, Processing, Delivered, Failed, Terminated
    }
}
