package com.elledor.app.Inventories;

/*
*   Business Layer for Inventories
 */
public class brInventories
{
    /**
     *  Get inventory GUID and Values JSON
     * @return
     */
    public beInventory GetInventory(String locationGUID, String answerGUID, String fieldID, boolean resetValues) throws Exception
    {
        // Each call makes a new daInventories, which opens and closes its own connection.
        return new daInventories().GetInventory(locationGUID, answerGUID, fieldID, resetValues);
    }

    /**
     * Update inventory data
     * @return
     */
    public boolean UpdateInventory(beInventory inventory) throws Exception
    {
        return new daInventories().UpdateInventory(inventory);
    }
}
