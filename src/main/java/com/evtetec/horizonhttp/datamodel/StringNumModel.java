package com.evtetec.horizonhttp.datamodel;

/**
 * Holds a float value together with a flag telling whether it has been set.
 */
public class StringNumModel extends BaseModel
{
    private float _float;
    private boolean _hasFloat = false;

    public float getFloat()
    {
        return _float;
    }
    public void setFloat(float to)
    {
        _float = to;
        _hasFloat = true;
    }
    public boolean hasFloat() { return _hasFloat; }
    /**
     * Clearing the flag leaves _float unchanged. Only setFloat sets the value and the flag
     * together.
     */
    public void setHasFloat(boolean to) { _hasFloat = to; }
}
