/*
 * Models a circular pocket as a centre vector and a radius, plus an integer state meant to hold
 * one of three mode constants. distanceFrom measures a point against the centre, and describe
 * joins centre, radius and state with commas.
 */
import pelnoTo.Hole.ArrayOutOfBoundsException;

public class Pocket
{
		public static final int 	MODE_FIRST = 0,
                            MODE_SECOND = 1,
                            MODE_THIRD = 2;
		
		private DoubleVector	center;
		private double			    radius;
		
		/**
		 * The field starts at MODE_FIRST, so both constructors begin in that state. setState
		 * stores any int without a range check, and hasState compares for exact equality.
		 */
		private int             state = MODE_FIRST;
		
		
    public Pocket(double x, double y, double radius)
    {
    	this.state = MODE_FIRST;
    	this.center = new DoubleVector(new double[] {x,y});
        this.radius = radius;

    }
    
    public Pocket(DoubleVector vec, double radius)
    {
    	this.center = vec;
        this.radius = radius;
    }
    
    public DoubleVector getCenter()
    {
        return center;
    }
    
    public double distanceFrom(double x, double y)
    {
        try {
        DoubleVector coor = new DoubleVector(new double[] {x,y});
        // This measures to the centre, not to the rim, so a point on the rim returns the radius
        // rather than zero.
        return coor.subtract(center).norm();
        }
        catch(ArrayOutOfBoundsException e){ return 0.0; }
    }
    
    public void setCenter( DoubleVector v)
    {
        try{ center = v; }
        catch(ArrayOutOfBoundsException e){return; }
    }
    
		public double getRadius() {return radius;}
		public void setState(int v) {
    	
    	try { state=v; } catch(ArrayOutOfBoundsException e){return; }
		
  } 

			public int getState()
			{
					return state;
			}

			public boolean hasState(int v)
			{
					return (state==v);
			}
			
    public String describe()
    {
        try { return center.toString()+","+radius+","+state; }
        catch(ArrayOutOfBoundsException e){return null; }
    }
}
