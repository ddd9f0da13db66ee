/*
 * Carries the integer id of one number field, zero until setNumberFieldId is called.
 */
package com.fenrirel.sum_up_competitive.model;

public class NumberFieldInfo
{
    private int numberFieldId;
    
    public NumberFieldInfo() {
    }
    
    public int getNumberFieldId() {
        return this.numberFieldId;
    }
    
    public void setNumberFieldId(final int numberFieldId) {
        this.numberFieldId = numberFieldId;
    }
}
