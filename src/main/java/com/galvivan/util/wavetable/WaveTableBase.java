package com.galvivan.util.wavetable;

/**
 * The forward discrete Fourier transform of real data, with the cosines and sines of the n angles
 * 2*pi*j/n kept in a table. The result replaces the data in the packed order r[0] = sum of x,
 * then for each k from 1 the pair r[2k-1] = sum x[j]*cos(2*pi*j*k/n), r[2k] = -sum
 * x[j]*sin(2*pi*j*k/n), and for even n finally r[n-1] = sum x[j]*(-1)^j.
 */
public class WaveTableBase {

    /** Fills table[0..n-1] with the cosines and table[n..2n-1] with the sines. */
    protected void initTable(int n, double[] table) {
        for (int j = 0; j < n; j++) {
            double angle = 2 * Math.PI * j / n;
            table[j] = Math.cos(angle);
            table[n + j] = Math.sin(angle);
        }
    }

    /** Transforms the first n values of data in place. */
    protected void transform(int n, double[] data, double[] table) {
        double[] x = new double[n];
        System.arraycopy(data, 0, x, 0, n);
        double sum = 0;
        for (int j = 0; j < n; j++) {
            sum += x[j];
        }
        data[0] = sum;
        for (int k = 1; 2 * k - 1 < n; k++) {
            double re = 0;
            double im = 0;
            for (int j = 0; j < n; j++) {
                int index = (int) ((long) j * k % n);
                re += x[j] * table[index];
                im -= x[j] * table[n + index];
            }
            data[2 * k - 1] = re;
            if (2 * k < n) {
                data[2 * k] = im;
            }
        }
    }
}
