// Stand-in for the aws-android-sdk-ddb-document artifact, which no registry serves: only the members
// that core.sync.brSync calls. Wraps the served aws-android-sdk-ddb's AttributeValue.
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

/** One attribute value of a Document. */
public class DynamoDBEntry {

    final AttributeValue value;

    DynamoDBEntry(AttributeValue value) {
        this.value = value;
    }

    /** The value as text: the string itself, or the number's digits. */
    public String asString() {
        return value.getS() != null ? value.getS() : value.getN();
    }
}
