// Stand-in for the aws-android-sdk-ddb-document artifact, which no registry serves: only the members
// that core.sync.brSync calls. Values are held as the served aws-android-sdk-ddb's AttributeValue.
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes of one item: strings as S values, numbers as N values. */
public class Document {

    private final Map<String, DynamoDBEntry> entries = new LinkedHashMap<String, DynamoDBEntry>();

    public Document() {
    }

    public Document put(String key, String value) {
        entries.put(key, new DynamoDBEntry(new AttributeValue().withS(value)));
        return this;
    }

    public Document put(String key, int value) {
        entries.put(key, new DynamoDBEntry(new AttributeValue().withN(String.valueOf(value))));
        return this;
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public DynamoDBEntry get(String key) {
        return entries.get(key);
    }

    /** The item as the low-level client takes it. */
    public Map<String, AttributeValue> toAttributeMap() {
        Map<String, AttributeValue> item = new LinkedHashMap<String, AttributeValue>();
        for (Map.Entry<String, DynamoDBEntry> e : entries.entrySet())
            item.put(e.getKey(), e.getValue().value);
        return item;
    }
}
