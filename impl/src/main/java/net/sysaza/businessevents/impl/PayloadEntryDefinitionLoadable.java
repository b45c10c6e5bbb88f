/*
 * Describes one payload entry of a business event definition, filled either by the data framework
 * from stored fields or by the package-private constructor. The entry's type is stored as text in
 * typeString; the enum field is not stored and is derived from it, by init after deserialization
 * or directly in the constructor. BusinessEventServiceImpl's validation reads the name and
 * required flag.
 */
package net.sysaza.businessevents.impl;

import java.util.Map;
import java.util.Objects;

import net.sysaza.businessevents.PayloadEntryDefinition;
import net.sysaza.businessevents.PayloadEntryType;
import net.sysaza.metadata.objects.NwLoadableTenantCoreObject;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.data.NwDataPostDeserialization;
import net.sysaza.utilities.data.NwDataUtils;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The runtime implementation of the {@link PayloadEntryDefinition} objects contained in a
 * {@link BusinessEventDefinitionImpl}. This is an automatically-loaded class used to read from
 * the <strong>PayloadEntryDefinition</strong> subObject in the <strong>BusinessEventDefinition</strong>
 * object.
 */
@NwDataEnabled(
	table = "PayloadEntryDefinitions",
	uniqueKey = "PayloadEntry")
public class PayloadEntryDefinitionLoadable extends NwLoadableTenantCoreObject<PayloadEntryDefinitionLoadable>
		implements PayloadEntryDefinition {
	/**
	 * Field-type map built once from this class's NwDataField annotations.
	 */
	protected static final Map<String, NwDataFieldType> FIELD_TYPE_MAP = NwDataUtils.getFieldsTypeMap(PayloadEntryDefinitionLoadable.class);

	@NwDataField(key = "PayloadEntry", altKey = "name", required = true, type = NwDataFieldType.TEXT)
	private String name;

	@NwDataField(key = "Required", type = NwDataFieldType.TRUEFALSE)
	private boolean required = false;

	@NwDataField(key = "Description", type = NwDataFieldType.TEXT)
	private String description;

	@NwDataField(key = "PayloadEntryDataItem", type = NwDataFieldType.TEXT)
	private String dataItem;

	@NwDataField(key = "PayloadEntryTable", type = NwDataFieldType.TEXT)
	private String table;

	/**
	 * Must hold the exact name of a PayloadEntryType constant, because init parses it with
	 * valueOf.
	 */
	@NwDataField(key = "PayloadEntryShapeType", required = true, type = NwDataFieldType.TEXT)
	private String typeString;
	private PayloadEntryType type;

	/**
	 * Used by the data framework; type stays null until init runs after deserialization.
	 */
	public PayloadEntryDefinitionLoadable() {
		super();
	}

	PayloadEntryDefinitionLoadable(@NonNull String name,
                                  boolean required,
			                         String description,
		                            @NonNull PayloadEntryType type,
			                         String table,
		                            String dataItem) {

		// StringUtils.isEmpty treats null and "" as empty, so a DataItem entry needs a non-empty
		// dataItem and a Table entry a non-empty table; a blank string such as " " passes.
		if (type == PayloadEntryType.DataItem && StringUtils.isEmpty(dataItem)) {
			throw new IllegalArgumentException(
				"Must specify dataItem if type is " + type.name());
		}
		else if (type == PayloadEntryType.Table && StringUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Must specify table if type is " + type.name());
		}

		this.name = Objects.requireNonNull(name, "name is null in PayloadEntryDefinitionLoadable constructor");
		this.description = description;
		this.required = required;
		this.type = type;
		// Keeps the stored text in step with the enum so the entry deserializes to the same type.
		this.typeString = type.name();
		this.table = table;
		this.dataItem = dataItem;
	}

	@NwDataPostDeserialization
	private void init() {
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException if
		// typeString is null.
		this.type = PayloadEntryType.valueOf(this.typeString);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public String getDescription() {
		return description;
	}

	public String getDataItem() {
		return dataItem;
	}

	public String getTable() {
		return table;
	}

	public PayloadEntryType getType() {
		return type;
	}
}
