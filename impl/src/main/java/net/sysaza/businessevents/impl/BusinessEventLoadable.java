/*
 * A business event held both as a record in the BusinessEvents tenant table and as an async task.
 * It is created from a BusinessEvent, or from a name, payload and key, and starts in Queued
 * status. saveAsUser fills in user, zone and lifecycle from the context when they are unset, and
 * BusinessEventAsyncTaskProcessor later reads them to rebuild a context. toBusinessEvent converts
 * it back through a Document round trip. Errors accumulate as documents, and both serialization
 * hooks make sure a payload document is always present.
 */
package net.sysaza.businessevents.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sysaza.asynctasks.framework.AsyncTask;
import net.sysaza.businessevents.BusinessEvent;
import net.sysaza.businessevents.BusinessEvent.Status;
import net.sysaza.businessevents.BusinessEventErrorCode;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.managedStructures.NextworldCacheUtils;
import net.sysaza.metadata.objects.NwLoadableTenantObject;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataPostDeserialization;
import net.sysaza.utilities.data.NwDataPreSerialization;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The Class BusinessEventLoadable.
 *
 */
@NwDataEnabled(table = "BusinessEvents",
    uniqueKey = "BusinessEventTextTL")
public class BusinessEventLoadable extends NwLoadableTenantObject<BusinessEventLoadable>
    implements AsyncTask {

    /**
     * Business events are stored in a tenant table.
     */
    /*package*/ static final BdmType TABLE_TYPE = BdmType.TENANT;

    /*package*/ static final long CLASS_VERSION = NextworldCacheUtils.generateDeepVersionUId(BusinessEventLoadable.class);

    protected static final Map<String, NwDataFieldType> FIELD_TYPE_MAP =
            NwDataUtils.getFieldsTypeMap(BusinessEventLoadable.class);

    @NwDataField(
            key = "BusinessEventTextTL",
            altKey = "name",
            required = true,
            type = NwDataFieldType.TEXT)
    private String name;

    @NwDataField(
            key = "BusinessEventPayload",
            type = NwDataFieldType.OBJECT)
    private Document payload;

    @NwDataField(
            key = "SequentialExecutionKey",
            type = NwDataFieldType.TEXT)
    private String sequentialExecutionKey;

    /**
     * Status is stored as a text field.
     */
    @NwDataField(
            key = "BusinessEventStatus",
            required = true,
            type = NwDataFieldType.TEXT)
    private Status status;

    /**
     * User, zone and lifecycle are stored with the event so it can be delivered later under the
     * context that saved it.
     */
    @NwDataField(
            key = "BusinessEventUserName",
            type = NwDataFieldType.TEXT)
    private String user;

    @NwDataField(
            key = "BusinessEventZone",
            altKey = "Zone",
            type = NwDataFieldType.TEXT)
    private String zone;

    @NwDataField(
            key = BusinessEventConstants.LIFECYCLE,
            type = NwDataFieldType.TEXT)
    private String lifecycle;

    @NwDataField(
            key = "BusinessEventErrors",
            type = NwDataFieldType.OBJECT)
    private List<Document> errors;

    public BusinessEventLoadable() {
        // Default constructor for NwData
    }

    /* package */ BusinessEventLoadable(@NonNull BusinessEvent event) {
        // Only name, payload and sequential execution key are taken from the event; status always
        // starts as Queued.
        this(event.getName(), event.getPayload(), event.getSequentialExecutionKey());
    }

    /* package */ BusinessEventLoadable(
            @NonNull String name,
            @NonNull Document payload,
            @Nullable String sequentialExecutionKey) {
        this.name = Objects.requireNonNull(name, "name is null in BusinessEvent constructor");
        this.payload = Objects.requireNonNull(payload, "payload is null in BusinessEvent constructor");
        this.sequentialExecutionKey = sequentialExecutionKey;
        this.status = Status.Queued;
    }

    public BusinessEvent toBusinessEvent() {
        Document serialized;
        try {
            // Serializing to a Document and reading it back as a BusinessEvent fills each
            // BusinessEvent field whose key matches. Each step wraps its NwException in its own
            // error code.
            serialized = NwDataUtils.objectToDocument(this);
        } catch (NwException ex) {
            throw new BusinessEventException(ex, true, BusinessEventErrorCode.ERROR_SERIALIZING_OBJECT,
                    getClass().getName(), getName());
        }
        try {
            return NwDataUtils.documentToObject(BusinessEvent.class,
                    serialized);
        } catch (NwException ex) {
            throw new BusinessEventException(ex, true, BusinessEventErrorCode.ERROR_DESERIALIZING_OBJECT,
                    BusinessEvent.class.getName(), getName());
        }
    }

    @Override
    public String saveAsUser(@NonNull NwContext nwCtx) throws NwException {
        // Context values are used only where the field is still null, so values already set are
        // kept. They are assigned before super.saveAsUser so they are persisted with the record.
        this.user = Objects.requireNonNullElseGet(user, nwCtx::getUser);
        this.zone = Objects.requireNonNullElseGet(zone, nwCtx::getZone);
        this.lifecycle = Objects.requireNonNullElseGet(lifecycle, nwCtx::getLifecycle);
        return super.saveAsUser(nwCtx);
    }

    /* package */ String save(NwContext nwCtx) {
        try {
            // Logs the checked NwException and rethrows it as an ERROR_SAVING_BUSINESS_EVENT
            // BusinessEventException with the event name.
            return saveAsUser(nwCtx);
        } catch (NwException ex) {
            NwServerLogger.error(() -> "Error saving BusinessEvent: ", ex);
            throw new BusinessEventException(ex, true, BusinessEventErrorCode.ERROR_SAVING_BUSINESS_EVENT,
                    getName());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public Document getPayload() {
        return payload;
    }

    public String getSequentialExecutionKey() {
        return sequentialExecutionKey;
    }

    /* package */ Status getStatus() {
        return status;
    }

    /* package */ void setStatus(Status status) {
        this.status = status;
    }

    /* package */ String getUser() {
        return user;
    }

    /* package */ String getZone() {
        return zone;
    }

    /* package*/ String getLifecycle() {
        return lifecycle;
    }

    public List<Document> getErrors() {
        return errors;
    }

    /* package */ void addError(Document doc) {
        // The list is created on the first error, so getErrors returns null until an error is
        // added.
        errors = Objects.requireNonNullElseGet(errors, ArrayList::new);
        errors.add(doc);
    }

    /* package */ void addError(BusinessEventException e) {
        // Records the exception message under "Error", plus the cause's message when there is a
        // cause.
        Document errorDoc = new Document("Error", e.getMessage());
        if (e.getCause() != null) {
            errorDoc.append("Error caused by", e.getCause().getMessage());
        }
        addError(errorDoc);
    }

    @NwDataPostDeserialization
    private void postDeserialize() {
        // A record loaded without a payload gets an empty Document, so getPayload does not return
        // null after loading.
        if (payload == null) {
            payload = new Document();
        }
    }

    @NwDataPreSerialization
    private void preSerialize() {
        // Makes sure a payload object is written even when none was set.
        if (payload == null) {
            payload = new Document();
        }
    }
}
