/*
 * ArrayList that counts as empty when all its elements are null; e.g. [null, null] is empty though
 * its size is 2.
 */
package com.evtetec.disneylife.utils;

import java.util.ArrayList;

public class SparseArrayList<T> extends ArrayList<T>
{

    @Override
    public boolean isEmpty()
    {
        if(super.isEmpty())
            return true;

        for(T item : this)
        {
            if(item != null)
                return false;
        }
        return true;
    }
}
