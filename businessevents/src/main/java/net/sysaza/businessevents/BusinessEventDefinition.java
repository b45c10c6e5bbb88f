package net.sysaza.businessevents;

import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * <p>Definition of <em>a kind of</em> business event (each instance of which is represented by an object of type
 * {@link BusinessEvent}).</p>
 */
public interface BusinessEventDefinition {
    String getName();

    String getDescription();

    @NonNull
    Map<String, PayloadEntryDefinition> getPayloadEntriesKeyed();

    /**
     * This never returns null. A table with no entries gives an empty list.
     */
    @NonNull
    List<PayloadEntryDefinition> getPayloadEntriesForTable(@NonNull String table);

    /**
     * This may return null, so callers must handle the case where there is no first entry.
     */
    @Nullable
    String getFirstPayloadEntryName();
}
