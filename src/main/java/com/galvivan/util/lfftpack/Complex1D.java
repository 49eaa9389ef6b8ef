/*
 * Plain holder with two public double arrays that start out null.
 */
package com.galvivan.util.lfftpack;

public class Complex1D
{
    public Complex1D()
    {}
    
    public double[] x;
    public double[] y;
}
