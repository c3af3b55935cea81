/*
 * Item type data whose toString returns Name, so string conversion shows the name.
 */
package com.elledor.app.Items;

public class beItemType
{
    public String GUID;
    public int CompanyID;
    public String Name;
    public String JSONFields;
    public String JSONProperties;
    public String JSONDescriptors;

    @Override
    public String toString()
    {
        return this.Name;
    }
}
