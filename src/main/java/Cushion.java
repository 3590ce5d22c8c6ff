/*
 * Models one cushion as a straight segment, holding both endpoints and the vector between them.
 * Each constructor builds offset as origin plus direction, so the three vectors agree.
 */
import pelnoTo.Line.ArrayOutOfBoundsException;

public class Cushion
{


	private DoubleVector 	origin,  // first endpoint
						offset,  // second endpoint
						direction; // offset-origin

	private double length;


    public Cushion(double originX, double originY, double offsetX, double offsetY)
    {
        this.origin=new DoubleVector( new double[] {originX, originY} );
        // Direction is built first because offset is then derived from it. For example, origin
        // (1,2) and offset (4,6) give direction (3,4), and offset is rebuilt as (1,2)+(3,4).
        this.direction = new DoubleVector( new double[]{offsetX-originX, offsetY-originY} );
        this.length = direction.norm();
        this.offset = origin.plus( direction );
    }

   
    public Cushion(double originX, double originY, DoubleVector v)    
    {
        this.origin = new DoubleVector( new double[]{originX, originY} );
        // The given vector is kept by reference, so the caller and this cushion share it.
        this.direction = v;
        this.offset = (origin).plus( direction );
    }

    public DoubleVector getOrigin() { return this.origin; }
    public DoubleVector getOffset() { return this.offset; }
    public DoubleVector getDirection() { return this.direction; }

    public String describe()
    {
        try {
    	return origin.toString()+","+offset.toString()+","+direction.toString();
    	}
    	catch (ArrayOutOfBoundsException e)
    	{
    		return null;
    	}
    	}
}
