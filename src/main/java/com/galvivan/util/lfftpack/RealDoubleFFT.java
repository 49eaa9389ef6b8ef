package com.galvivan.util.lfftpack;

import com.galvivan.util.wavetable.WaveTable;

/**
 * The forward Fourier transform of n real values, in place, as WaveTable computes it.
 */
public class RealDoubleFFT {

    private final WaveTable table;

    public RealDoubleFFT(int n) {
        table = new WaveTable(n);
    }

    /** Replaces the n values of x by their transform; x must hold exactly n values. */
    public void ft(double[] x) {
        table.loadData(x);
    }
}
