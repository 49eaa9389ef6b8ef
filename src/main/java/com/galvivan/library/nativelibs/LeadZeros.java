package com.galvivan.library.nativelibs;

public class LeadZeros {

    /** The number of zero bits above the highest set bit of the 32-bit value; 32 for 0. */
    public static int cntLeadZeros(int value) {
        return Integer.numberOfLeadingZeros(value);
    }
}
