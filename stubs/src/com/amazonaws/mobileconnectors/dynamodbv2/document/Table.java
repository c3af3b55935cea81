// Stand-in for the aws-android-sdk-ddb-document artifact, which no registry serves: only the members
// that core.sync.brSync calls. The real work is done by the served AmazonDynamoDBClient (aws-android-sdk-ddb).
package com.amazonaws.mobileconnectors.dynamodbv2.document;

import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;

/** A DynamoDB table reached through the given client. */
public class Table {

    private final AmazonDynamoDBClient client;
    private final String tableName;

    private Table(AmazonDynamoDBClient client, String tableName) {
        this.client = client;
        this.tableName = tableName;
    }

    public static Table loadTable(AmazonDynamoDBClient client, String tableName) {
        return new Table(client, tableName);
    }

    /** Writes the document as one item, replacing an item with the same key. */
    public void putItem(Document document) {
        client.putItem(new PutItemRequest(tableName, document.toAttributeMap()));
    }
}
