/*
 * Holds a table of size*2+15 doubles prepared by initTable, and passes it to transform together
 * with data of exactly that size.
 */
package com.galvivan.util.wavetable;

public class WaveTable extends WaveTableBase
{

	public double scale;
	
	private int size;
	private double[] table;
	
	public WaveTable( int tableSize )
	{
	  size = tableSize;
	  scale = (double)size;
	  if ( table == null || table.length != size * 2 + 15 )
	  {
	    table = new double[size * 2 + 15];
	  }
	  initTable( size, table );
	}

	public void loadData( double[] data )
	{
	  // Any other length throws before transform runs.
	  if ( data.length != size )
	  {
	    throw new IllegalArgumentException("The length of data can not match that of the wavetable");
	  }
	  transform( size, data, table );
	}
	
}
