/*
 * Holds a fixed-length array of doubles and provides vector arithmetic over it, plus reading from
 * and writing to comma-separated text. Most operations come in pairs: an in-place form that
 * changes this vector's own array and returns this for chaining (scale, add), and a form that
 * builds a new vector and leaves this one alone (scaled, plus). The constructor's array and the
 * one from getValues are the very object the vector works on, so callers share its state.
 * Two-vector operations need equal sizes and either skip the work, return null or return 0.0 when
 * sizes differ.
 */
import pelnoTo.PhysicalVector$ArrayOutOfBoundsException;

import java.util.StringTokenizer;

public class DoubleVector {

    // Counts runs of the given character; consecutive occurrences count once.
    public static int countChar( String s, char c ) {
        int n = s.length();
        int count=0;
        boolean inRun = false;
        // With ',' the string "1,,2," has two runs and counts 2.
        for( int i=0; i<n; i++ ) {
            if( s.charAt(i) == c ) {
                if( !inRun ) {
                    count++;
                    inRun = true;
                }
            }
            else {
                inRun = false;
            }
        }
        return count;
    }

    /**
     * Sizes the array as one more than the number of comma runs, which matches StringTokenizer
     * because it also treats a run of commas as one delimiter and skips empty tokens. A leading or
     * trailing comma still adds a slot, so ",5" gives [5, 0]: the token fills slot 0 and the last
     * slot keeps its default 0.
     */
    public static DoubleVector parse( String s ) {
        double[] values = new double[ countChar( s, ',' )+1 ];
        StringTokenizer tok = new StringTokenizer( s, "," );
        int i=0;
        while( tok.hasMoreTokens() ) {
            try {
                values[i++] = TableSimulator.parseNumber( tok.nextToken() );
            }
            catch( NumberFormatException e ) {
                // Unparseable tokens become 0 instead of failing the whole parse. The index has
                // already moved past the token's slot.
                values[i-1] = 0;
            }
        }
        return new DoubleVector( values );
    }

    /**
     * Backing array; its length is the vector's size and never changes, but the array may be
     * shared with callers.
     */
    private double[] values;

    public DoubleVector( int size ) {
        values = new double[size];
        fill( 0 );
    }

    /**
     * Keeps the given array itself, not a copy, so changes through either reference show in both.
     */
    public DoubleVector( double[] v ) {
        values = v;
    }

    /**
     * Changes one element in place and returns this so calls can be chained.
     */
    public DoubleVector setElement( int i, double v ) {
        DoubleVector res = this;
        try {
            values[i] = v;
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    public int size() {
        int res = 0;
        try {
            res = values.length;
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = 0;
        }
        return res;
    }

    /**
     * Returns the backing array itself; writing to it changes this vector.
     */
    public double[] getValues() {
        return values;
    }

    /**
     * Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2; the long result is then
     * narrowed to int.
     */
    public int[] toRoundedInts() {
        int[] res = null;
        try {
            res = new int[this.values.length];
            for( int i=values.length-1; i>=0; i--) {
                res[i] = (int) Math.round( values[i] );
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    public DoubleVector fill( double v ) {
        DoubleVector res = this;
        try {
            for( int i=values.length-1; i>=0; i-- ) {
                values[i] = v;
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    /**
     * Euclidean length; for (3, 4) this is sqrt(9 + 16) = 5.
     */
    public double norm() {
        double res = 0;
        try {
            res = Math.sqrt( normSquared() );
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = 0;
        }
        return res;
    }

    public double normSquared()  {
        double res = 0;
        try {
            for( int i=values.length-1; i>=0; i-- ) {
                res += values[i] * values[i];
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = 0;
        }
        return res;
    }

    /**
     * Subtracts v element by element in place; if the sizes differ nothing changes and this is
     * still returned.
     */
    public DoubleVector subtract( DoubleVector v ) {
        DoubleVector res = this;
        if( v.size() == size() ) {
            double[] vV = v.getValues();
            for( int i=values.length-1; i>=0; i-- ) {
                values[i] -= vV[i];
            }
        }
        return res;
    }

    public DoubleVector scale( double s ) {
        DoubleVector res = this;
        for( int i=values.length-1; i>=0; i-- ) {
            values[i] *= s;
        }
        return res;
    }

    /**
     * Adds s to every element in place; unlike scale it returns nothing, so it can't be chained.
     */
    public void addScalar( double s ) {
        for( int i=values.length-1; i>=0; i-- ) {
            values[i] += s;
        }
    }

    /**
     * Adds v element by element in place; differing sizes leave this unchanged and still return
     * this.
     */
    public DoubleVector add( DoubleVector v ) {
        DoubleVector res = this;
        try {
            if( v.size() == this.size() ) {
                double[] vV = v.getValues();
                for( int i=values.length-1; i>=0; i-- ) {
                    values[i] += vV[i];
                }
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    /**
     * Returns this minus v as a new vector, leaving both inputs unchanged; differing sizes give
     * null.
     */
    public DoubleVector minus( DoubleVector v ) {
        DoubleVector res = null;
        try {
            if( v.size() == this.size() ) {
                double[] vField = new double[values.length];
                double[] vV = v.getValues();
                for( int i=values.length-1; i>=0; i-- ) {
                    vField[i] = values[i] - vV[i];
                }
                res = new DoubleVector( vField );
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    public DoubleVector scaled( double s ) {
        double[] vField = new double[values.length];
        for( int i=values.length-1; i>=0; i-- ) {
            vField[i] = values[i] * s;
        }
        return new DoubleVector( vField );
    }

    /**
     * Returns the element-wise sum as a new vector, leaving both inputs unchanged; differing sizes
     * give null.
     */
    public DoubleVector plus( DoubleVector v ) {
        DoubleVector res = null;
        if( v.size() == this.size() ) {
            double[] vField = new double[values.length];
            double[] vV = v.getValues();
            for( int i=values.length-1; i>=0; i-- ) {
                vField[i] = values[i] + vV[i];
            }
            res = new DoubleVector( vField );
        }
        return res;
    }

    /**
     * True when every element equals 0, including for an empty vector; -0.0 counts as zero and NaN
     * does not.
     */
    public boolean isZero() {
        boolean res = true;
        for( int i=0; i<values.length; i++ ) {
            if( values[i] != 0 ) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * Sum of element products; when sizes differ it returns 0.0, the same value as for
     * perpendicular vectors, so callers can't tell the two cases apart.
     */
    public double dot( DoubleVector v ) {
        double res = 0.0;
        if( v.size() == this.size() ) {
            double[] vV = v.getValues();
            for( int i=values.length-1; i>=0; i-- ) {
                res += values[i] * vV[i];
            }
        }
        return res;
    }

    /**
     * Scales this vector in place to length l: for (3, 4) and l = 10 the norm is 5 and the factor
     * 2, giving (6, 8). A zero vector is left as it is because it has no direction to keep.
     */
    public DoubleVector normalize( double l ) {
        DoubleVector res = this;
        double n = norm();
        if( n != 0 ) {
            res = scale( l/n );
        }
        return res;
    }

    /**
     * Like normalize but returns a new vector; a zero vector yields a new all-zero vector of the
     * same size rather than null.
     */
    public DoubleVector normalizedTo( double l ) {
        DoubleVector res = null;
        try {
            double n = norm();
            if( n != 0 ) {
                res = scaled( l/n );
            }
            else {
                res = scaled( 0 );
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    /**
     * Rotates a 2D vector a quarter turn counterclockwise, (x, y) to (-y, x), so (1, 0) becomes
     * (0, 1); any other size gives null.
     */
    public DoubleVector perpendicular() {
        DoubleVector res = null;
        try {
            if( size() == 2 ) {
                double[] vField = new double[2];
                vField[0] = -values[1];
                vField[1] = values[0];
                res = new DoubleVector( vField );
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

    /**
     * Copies v's values into this vector's own array rather than adopting v's array, so the two
     * stay independent; differing sizes leave this unchanged.
     */
    public DoubleVector copyFrom( DoubleVector v ) {
        if( v.size() == size() ) {
            double[] vV = v.getValues();
            for( int i=values.length-1; i>=0; i-- ) {
                values[i] = vV[i];
            }
        }
        return this;
    }

    /**
     * Scaling by 1 builds a new vector with its own array, so later changes to either one don't
     * affect the other.
     */
    public DoubleVector copy() {
        DoubleVector res = null;
        try {
            res = scaled( 1 );
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

	/**
	 * Joins elements with commas and no spaces, such as "1.0,2.5"; an empty vector prints as "-".
	 */
	@Override
	public String toString() {
        String res = null;
        try {
            res = "";
            if( values.length > 0 ) {
                res += values[0] +"";
                for( int i=1; i<values.length; i++ ) {
                    res += ("," + values[i] );
                }
            }
            else {
                res = "-";
            }
        }
        catch( PhysicalVector$ArrayOutOfBoundsException e ) {
            res = null;
        }
        return res;
    }

}
