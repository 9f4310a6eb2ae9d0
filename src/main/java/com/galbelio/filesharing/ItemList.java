/*
 * Holds Item objects in a Vector and finds one either by its position or by the first item whose
 * title exactly equals a given name.
 */
package com.galbelio.filesharing;

import java.util.Vector;

public class ItemList extends Vector
{
   /**
    * n번째 Item 정보를 return
    */
    public Item getItem(int n)
    {
        return (Item)get(n);
    }

    /**
     * name과 일치하는 title을 가진 Item 정보를 return
     */
    public Item getItem(String name)
    {
        int nItems = size();
        for (int n=0; n<nItems; n++) 
        {
            Item iObj = getItem(n);
            String iObjName = iObj.getTitle();
            // Items without a title are skipped, and if nothing matches or the list is empty the
            // loop ends and null is returned.
            if (iObjName != null && iObjName.equals(name) == true)
            {
                return iObj;
            }
        }
        return null;
    }
}
