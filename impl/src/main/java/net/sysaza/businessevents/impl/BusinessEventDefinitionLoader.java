/*
 * Static helpers that fetch stored business event definitions through the metadata fetching
 * service, either by name or by nwId, using the caller's context. The class cannot be
 * instantiated.
 */
package net.sysaza.businessevents.impl;

import net.sysaza.businessevents.BusinessEventErrorCode;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.metadata.framework.MetadataFetchSpecification;
import net.sysaza.metadata.framework.MetadataFetchingService;
import net.sysaza.metadata.framework.MetadataService;
import net.sysaza.metadata.framework.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataEnabled;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A helper class that instantiates `BusinessEventDefinition` objects.
 *
 */
@NwDataEnabled(
        table = BusinessEventConstants.BUSINESS_EVENT_DEFINITION_TABLE_NAME,
        uniqueKey = "BusinessEventName")
public class BusinessEventDefinitionLoader {

    private BusinessEventDefinitionLoader() {
    }

    /**
     * Instantiates a BusinessEventDefinitionImpl object.
     *
     * @param nwContext a valid `NwContext`
     * @param name a `String` of the <i>BusinessEventName</i> of the business event definition
     * @return the loaded `BusinessEventDefinitionImpl` object
     */
    /*package*/ static @NonNull BusinessEventDefinitionImpl loadDefinition(@NonNull NwContext nwContext,
            @NonNull String name) {
        // Package-level entry point that currently does exactly what the name lookup does.
        return loadAsUserViaName(nwContext, name);
    }

    public static BusinessEventDefinitionImpl loadAsUserViaName(@NonNull NwContext nwContext, @NonNull String name) {
        MetadataFetchingService fs = MetadataService.getFetchingService();
        // The service returns a general object, so it is cast to the definition class requested.
        return (BusinessEventDefinitionImpl) fs.getObjectByName(nwContext, BusinessEventDefinitionImpl.class, name);
    }

    /*package*/ static BusinessEventDefinitionImpl loadAsUserViaNwId(@NonNull NwContext nwContext,
            @NonNull String nwId) throws BusinessEventException {
        MetadataFetchingService fs = MetadataService.getFetchingService();
        // The filter matches records whose nwId field equals the given id.
        Document fetchCriteriaDoc = new Document("nwId", nwId);
        MetadataFetchSpecification fetchSpecification =
                new MetadataFetchSpecification.Builder().setFilterCriteria(fetchCriteriaDoc)
                        .build();
        ResultSet<BusinessEventDefinitionImpl> businessEventDefinitions = fs.findObjectsByFetchCriteria(nwContext,
                BusinessEventDefinitionImpl.class, fetchSpecification);
        // Only the first match is used. When nothing matches, an UNABLE_TO_FIND_EVENT_DEFINITION
        // error carrying the id is thrown, so this never returns null.
        if (businessEventDefinitions.hasNext()) {
            return businessEventDefinitions.next();
        } else {
            throw new BusinessEventException(BusinessEventErrorCode.UNABLE_TO_FIND_EVENT_DEFINITION, nwId);
        }

    }
}
