/*
 * Read and write entry points for items and item types that hand every argument straight to a new
 * daItems instance on each call. They keep no state of their own, and each daItems method opens
 * and closes its own connection.
 */
package com.elledor.app.Items;

import core.controls.beBinaryResource;

import java.util.ArrayList;

import org.json.JSONArray;

public class brItems {

    public brItems() { }

    // READ:
    public ArrayList<beItem> GetItems(String itemType, Integer paginationLimit, Integer paginationOffset, String searchKey) throws Exception {

        return (new daItems()).GetItems(itemType, paginationLimit, paginationOffset, searchKey);
    }

    public ArrayList<beItem> GetItems(String itemType) throws Exception {

        // Null limit, offset and search key make daItems skip both the search filter and
        // pagination, so every non-deleted item of this type for the current company comes back,
        // ordered by name.
        return (new daItems()).GetItems(itemType, null, null, null);
    }

    public beItem GetItem(String guid) throws Exception {

        return (new daItems()).GetItem(guid);
    }

    public ArrayList<beItemType> GetItemTypes(int companyID) throws Exception {

        return (new daItems()).GetItemTypes(companyID);
    }

    public beItemType GetItemType(String guid) throws Exception {

        return (new daItems()).GetItemType(guid);
    }



    // WRITE:
    public boolean UpdateItem(beItem item
            , JSONArray metaSearches
            , boolean isNew
            , ArrayList<beBinaryResource> resources
            , JSONArray jsonTitle) throws Exception {

        return (new daItems()).UpdateItem(item, metaSearches, isNew, resources, jsonTitle);
    }
}
