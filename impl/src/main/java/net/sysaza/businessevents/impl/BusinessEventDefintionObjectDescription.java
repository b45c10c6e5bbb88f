package net.sysaza.businessevents.impl;

import net.sysaza.metadata.framework.MetadataObjectDescriptionBase;

/**
 * Supplies the metadata object description for business event definitions, with all behavior
 * inherited from its base class.
 */
public class BusinessEventDefintionObjectDescription extends MetadataObjectDescriptionBase<BusinessEventDefinitionImpl>{

}
