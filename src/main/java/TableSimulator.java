import pelnoTo.NormelorTableDataCalculator.IOException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Pool Table Simulator.  This class represents a pool table on which
 * simulations of arbitrary shots can be run.  The table has a fixed size
 * of tableSize, with balls numbered from 0 through n-1 and cushions
 * numbered from 0 to m-1.  Each shot is calculated by scanning all the
 * balls in motion, all of the cushions, cushion endpoints and pockets,
 * and determining the next "event".  At each event, the in-motion balls
 * are advanced within the simulator and the event is applied.
 */
public class TableSimulator implements TableConstants
{

	/** This is the value of getTableSize(), which is a fixed value. */
	private final double tableSize =
							660.0;

	/**
	 * Parses the given string for a floating-point number.
	 * @param value The string to be parsed.
	 * @return A floating point number corresponding to the given string.
	 */
	public static double parseNumber(String value)
	{
		try
		{
			return Double.parseDouble( value);
		}
		catch(IOException io) {return 0.0;}
	}
		
	/**
	 * Returns the value of the data member 'ballRadius'.
	 * @return The value of the data member 'ballRadius'.
	 */
	public double getBallRadius()
	{
		return ballRadius;
	}

	/**
	 * Sets the value of the data member 'ballRadius'.
	 * @param d The value of the data member 'ballRadius'.
	 */
	public void setBallRadius( double d)
	{
		try {this.ballRadius = d;}
		catch(IOException e) { return; }
	}


	/**
	 * Returns the value of the data member 'balls'.
	 * @return The value of the data member 'balls'.
	 */
	public BilliardBall[] getBalls()
	{
		return balls;
	}

	/**
	 * Sets the value of the data member 'balls'.
	 * @param balls The value of the data member 'balls'.
	 */
	public void setBalls( BilliardBall[] balls)
	{
		try {
			this.balls = balls; 
			applyParameters();
		}
		catch(IOException e) {return;}
	}



	/**
	 * Returns the value of the data member 'savedBalls'.
	 * @return The value of the data member 'savedBalls'.
	 */
	public BilliardBall[] getSavedBalls()
	{
		return savedBalls;
	}

	/**
	 * Returns the value of the data member 'cushions'.
	 * @return The value of the data member 'cushions'.
	 */
	public Cushion[] getCushions()
	{
		return cushions;
	}

	/**
	 * Sets the value of the data member 'cushions'.
	 * @param cushions The value of the data member 'cushions'.
	 */
	public void setCushions( Cushion[] cushions)
	{
		try {this.cushions = cushions;}
		catch(IOException e) {return;}
	}


	/**
	 * Returns the value of the data member 'holes'.
	 * @return The value of the data member 'holes'.
	 */
	public Pocket[] getHoles()
	{
		return holes;
	}

	/**
	 * Sets the value of the data member 'holes'.
	 * @param holes The value of the data member 'holes'.
	 */
	public void setHoles( Pocket[] holes)
	{
		try {this.holes = holes;} 
		catch(IOException e){return;}
	}


	/**
	 * Simulates the results of a given impulse acting on a specified ball, 
	 * recording all the "events" in an event-stack.  Each event is applied
	 * and the balls are advanced until no ball is in motion.
	 * @param ballIndex  The current shot's ball index.
	 * @param speed The speed of the shot.
	 * @param dir The direction of the shot.
	 * @param eventStack The event stack to fill; each event is represented
	 * by a double[4] structure, containing: [0]:   The time of the
	 * event; [1]: The shotType of the event; [2]: The ballIndex;  
	 * [3]: The targetIndex.
	 * @param recordOnPanel Not used.
	 */
	public void simulateShot( int ballIndex, double speed, DoubleVector dir, 
						Vector eventStack, boolean recordOnPanel )
	{
		try{
		// Both values are copied before normalize rescales dir, so the aim target keeps the
		// caller's direction.
		this.setCueAim( getBalls()[ballIndex].getPosition().copy() );
		this.setAimTarget( dir.copy() );
		dir.normalize( speed);
		getBalls()[ballIndex].setMotion( speed, 0.0, dir.copy() );
		getBalls()[ballIndex].setState( BilliardBall.SLIDE );
		// Saving after setMotion means the saved state includes the struck ball already moving.
		saveBalls();  //Save the balls for resetting the simulator.
		eventStack.removeAllElements();
		refresh();  //Refresh the view
		while (this.hasActiveBalls())
		{
			double[] event = new double[4];
			event[0] = nextEventTime();
			// Each field is stored as its integer plus 0.1 so the (int) casts in serialize recover
			// it despite rounding, e.g. shot type 3 is stored as 3.1 and (int)3.1 gives 3.
			event[1] = 0.1+getShotType();
			event[2] = 0.1+getBallIndex();
			event[3] = 0.1+getTargetIndex();
			eventStack.addElement(event);
			// The balls are moved to the event time before the event is applied, so the collision
			// uses positions at contact.
			advanceBalls(event[0]);  //Advance all balls in transit
			// recordEvent appends BilliardBall copies to this same vector, so eventStack mixes
			// double[] events with ball snapshots; serialize skips the snapshots through its
			// catch.
			recordEvent( eventStack );
			refresh();
		}
		refresh();
		}
		catch(IOException e) {return;}
		

	}



	/**
	 * Sets the specified ball in motion and records its position after
	 * each event.  The calculation stops at the first event that is not a
	 * ball state change, or when no ball is in motion any more.
	 * @param ballIndex The index of the ball to set in motion.
	 * @param speed The hitting speed.
	 * @param magnitude Not used.
	 * @param dir The initial direction.
	 * @param eventStack Output vector into which the ball positions are stored.
	 * @param recordOnPanel If true, pocketed balls are passed to the listener.
	 * @return True if a ball changed to state 0 before any other event
	 * occurred, false otherwise.
	 */
	public boolean simulateAimedShot( int ballIndex, double speed, 
				double magnitude, DoubleVector dir, Vector eventStack, 
						boolean recordOnPanel )
	{
		eventStack.removeAllElements();
		dir.normalize( speed);
		getBalls()[ballIndex].setMotion( speed, 0.0, dir.copy() );
		getBalls()[ballIndex].setState( BilliardBall.SLIDE );
		// The first entry is the starting position; each later entry is the watched ball's
		// position after an event.
		eventStack.addElement(getBalls()[ballIndex].getPosition().copy().getValues() );
		int loopCt = 0;
		int shotCount = 0;
		boolean stoppedAtMarker = false;
		boolean breakOut = false;
		int watchBallIndex = ballIndex;
		while (this.hasActiveBalls() && !breakOut
				&& loopCt <= getMaxIterations() && shotCount <= getMaxShots())
		{
			advanceBalls( nextEventTime() );
			// Positions are skipped for state changes, except those to STOP or ACCELERATE.
			if((  getShotType()!=5 ) ||
				(getTargetIndex()== BilliardBall.STOP || getTargetIndex()==BilliardBall.ACCELERATE ))
				eventStack.addElement((getBalls()[watchBallIndex].getPosition()).scaled(1.0).getValues());
			// Passing null makes applyEvent apply the stored event without recording anything.
			applyEvent( null, recordOnPanel );
			// A state change to any state but STOP keeps the loop going. A change to STOP ends it
			// with the marker set, and any other event ends it without.
			if( getShotType() == 5 && getTargetIndex() != BilliardBall.STOP )
				continue;
			else if( getShotType() == 5 )
				stoppedAtMarker = true;

			breakOut = true;
		}
		return stoppedAtMarker;
	}


	/**
	 * Returns the time interval to the event that is next to occur.
	 * This method tests each ball in motion for its next state change,
	 * each ball against all cushion endpoints, cushions and pockets, and
	 * all ball-pairs for the shortest ball-ball collision time interval.
	 * @return The time interval to the next event.
	 */
	public double nextEventTime()
	{
		double smallestTime;
		double minEventTime = Double.POSITIVE_INFINITY;
		
			
		// Shot type 0 remains only when every scan returns positive infinity.
		setShotType( 0);  //First set to "No collision" condition
			
		// First, check for a ball's state change time
		smallestTime = earliestBallStopTime();
		// The comparisons are strict, so on a tie the earlier test wins, in this order: state
		// change, cushion endpoint, cushion, pocket, ball pair.
		if( smallestTime < minEventTime)
		{
			setShotType( 5 );  // ball state change
			setBallIndex( bestFrom );  //The fromIndex must be valid
			setTargetIndex (bestTo);   //The value of endIndex will 
					//be the ball's last event type.
			minEventTime = smallestTime;
		}
				
		// The next two tests scan each ball against all cushion
		// endpoints and all cushions to find the shortest time for an
		// edge collision.
		smallestTime = earliestCushionContactTime();
		if( smallestTime < minEventTime)
		{
			setShotType( 3 );  // cushion endpoint
			setBallIndex( bestFrom);  //The fromIndex must be valid
			setTargetIndex( bestTo);
			minEventTime = smallestTime;
		}
				
		smallestTime = this.earliestCushionTime();
		if( smallestTime < minEventTime)
		{
			setShotType( 2 );  // cushion
			setBallIndex( bestFrom );  //The fromIndex must be valid
			setTargetIndex( bestTo );   //The value of endIndex will 
								//hold the index of the target 
								//cushion.
			minEventTime = smallestTime;
		}


		// The next two tests scan all holes to determine if it will
		// capture any active ball, and then scan each ball to 
		// determine if it will collide with another ball
		smallestTime = earliestPocketTime();
		if( smallestTime < minEventTime)
		{
			setShotType( 4 );  // pocket
			setBallIndex( bestFrom);  //The fromIndex must be valid
			setTargetIndex( bestTo);   //The value of endIndex will 
									//be the index of the target hole.
			minEventTime = smallestTime;
		}
				
		// The best time so far is passed in as a bound for the pair search.
		smallestTime = earliestBallPairTime( minEventTime );
		if( smallestTime < minEventTime)
		{
			setShotType( 1 );  // ball-ball collision
			setBallIndex( bestFrom);  //The fromIndex must be valid
			setTargetIndex( bestTo);   //The value of endIndex will 
									//be the index of the target ball.
			minEventTime = smallestTime;
		}
		// Very small intervals are shrunk rather than reduced, e.g. 5e-7 gives 4.5e-7. Anything at
		// or below 1e-8 becomes 0.0 so the time is never negative.
		if( minEventTime<0.000001)
		{
			if ( minEventTime > 1.0E-8 )
				return minEventTime * 0.9;
			else
				return 0.0;
		}
		    // Returns the next event time less a small window
			// to make sure no balls overlap.
		
		else
		{
            // For example 0.5 gives 0.4999999. When no event was found, infinity minus this is
            // still infinity.
            return minEventTime - EPSILON;
		}

	}
			
	/**
	 * Returns the earliest state change time for a ball in motion.
	 * @return The earliest state change time of any in-motion ball.
	 */
	private final double earliestBallStopTime()
	{
		try
		{
		double retVal=Double.POSITIVE_INFINITY;
		double nextTime;
		for(int i=0; i<getBalls().length; i++)
		{
			if( getBalls()[i]==null)
				continue;
			if( getBalls()[i].isInMotion())
			{
				nextTime=getBalls()[i].timeToStateChange();
				if( nextTime<retVal)
				{
					bestFrom=i;
					// The ball's last event type becomes the target index, which applyEvent and
					// recordEvent pass to setState.
					bestTo=getBalls()[i].lastEventType;
					retVal=nextTime;
                }
			}
		}
	    return retVal;
		}
		catch(IOException e){return 0.0;}
	}
		
    /**
     * Returns the earliest impact time for all pairs of balls.
     * A missing ball in either position results in no recorded collision.
     * @return The earliest ball-ball collision time.
     */
    private final double earliestBallPairTime( double currentSmallest)
    {
        double smallestTime = Double.POSITIVE_INFINITY;
        double nextTime;

        // scan all ball-ball pairings
        for (int i = getBalls().length-1; i >=0 ; i--)
        {
            // Starting j above i visits each unordered pair once and never pairs a ball with
            // itself.
            for (int j = getBalls().length-1; j > i; j--)
                {
                    if ( getBalls()[i]==null || getBalls()[j]==null )
                        continue;
                    
                    nextTime = getBalls()[i].timeToCollision(
                                    getBalls()[j], currentSmallest ) ;
                    if ( nextTime < smallestTime)
                    {
                        bestFrom = i;
                        bestTo = j;
                        smallestTime = nextTime;
                    }               
                }    
            
        }
        return smallestTime;
    }

	
	/**
	 * Returns the smallest time interval a ball will intersect any cushion.
	 * @return The smallest time interval of any ball-cushion collision.
	 */
	private final double earliestCushionTime()
	{
		try{
		double smallestTime = Double.POSITIVE_INFINITY;
		double nextTime;

		for ( int h = getBalls().length-1; h >= 0; h--)
		{
			for ( int i=getCushions().length-1; i>=0; i--)
			{
				if( getBalls()[h]==null)
					continue;
				nextTime = getBalls()[h].timeToLine(getCushions()[i]);
				if( nextTime < smallestTime)
				{
					bestFrom=h;
					bestTo=i;
					smallestTime = nextTime;
				}
			}
		}
		return smallestTime;
		}
		catch(IOException e)
		{ return 0.0;}
	} 

	/**
	 * Returns the smallest time value for a ball's impact on either endpoint 
	 * of any cushion.  The target index is twice the cushion index for the
	 * origin and twice the cushion index plus one for the offset.
	 */
	private final double earliestCushionContactTime()
	{
		try
		{
		double smallestTime = Double.POSITIVE_INFINITY;
		double nextTime;

		for ( int h=getBalls().length-1; h >=0; h--)
		{
			for ( int i=getCushions().length-1; i>=0; i--)
			{
				if( getBalls()[h]==null)
					continue;
				nextTime=getBalls()[h].timeToPoint(
							getCushions()[i].getOrigin());
				if(nextTime<smallestTime)
				{
					bestFrom=h;
					// Endpoints are encoded as 2*i for the origin and 2*i+1 for the offset, e.g.
					// cushion 3 gives 6 and 7.
					bestTo=(i<<1);
					smallestTime=nextTime;
				}
				nextTime=getBalls()[h].timeToPoint(
							getCushions()[i].getOffset());
				if(nextTime<smallestTime)
				{
					bestFrom=h;
					bestTo=(i<<1)+1;
					smallestTime=nextTime;
				}
			}
		}
		return smallestTime;
		}
		catch(IOException e){ return 0.0;}
	} 

	/**
	 * Returns the earliest time a ball would reach any pocket at the table.
	 * @return The earliest time of ball-hole collision.
	 */
	private final double earliestPocketTime()
	{
		try{
		double smallestTime = Double.POSITIVE_INFINITY;
		double nextTime;

		for ( int h = getBalls().length -1; h >= 0; h--)
		{
			for ( int i = getHoles().length -1; i >= 0; i--)
			{
				if( getBalls()[h]==null)
					continue;
				nextTime = getBalls()[h].timeToCircle(getHoles()[i]);
				if( nextTime < smallestTime)
				{
					bestFrom = h;
					bestTo = i;
					smallestTime = nextTime;
				}
			}
		}
		return smallestTime;
		}
		catch(IOException e)
		{ return 0.0;}
	} 
	
			
	/**
	 * A generic method to advance all balls for a given time interval.
	 * @param t The time interval to advance.
	 */
	public void advanceBalls( double t)
	{
		try {
		for (int i = 0; i< getBalls().length; i++)
		{
			if (getBalls()[i]==null)
				continue;
			getBalls()[i].advance(t);
		}
		}
		catch(IOException e){}
	}

	/**
	 * Overloaded method which either records the given event vector or, if
	 * it is not a vector, applies the event currently stored in the
	 * shot type, ball index and target index members.  A pocketed ball is
	 * stopped, passed to the listener if requested, and the view repainted.
	 */
	private final int applyEvent( Object event, boolean recordOnPanel )
	{
		try {
		if ( event instanceof Vector )
			recordEvent((Vector)event);
		else
		switch ( getShotType() )
		{
			case 5:  // ball state change
			getBalls()[getBallIndex()].setState(getTargetIndex());
			break;
			case 1:  // ball-ball collision
			getBalls()[getBallIndex()].collideWith(getBalls()[getTargetIndex()],
												this.getFriction() );
			break;
			case 2:  // cushion
			getBalls()[getBallIndex()].bounceOffLine( getCushions()[getTargetIndex()] );
			break;
			case 3:  // cushion endpoint
			// This decodes the earliestCushionContactTime encoding, e.g. target 7 is odd and 7/2 =
			// 3, so it means the offset of cushion 3.
			if((getTargetIndex() & 1)==0)  //target is an even cushion endpoint
				getBalls()[getBallIndex()].bounceOffPoint( getCushions()[getTargetIndex()/2].getOrigin());
				else  //target is an odd cushion endpoint
				getBalls()[getBallIndex()].bounceOffPoint( getCushions()[getTargetIndex()/2].getOffset());
			break;
			case 4:  // pocket
			
			getBalls()[getBallIndex()].stop(); 
			if( recordOnPanel)
				listener.addBall(getBallIndex(),getBalls()[getBallIndex()] );
			view.repaint();
		}
		return 0;
		}
		catch(IOException e){ return 0;}
	}

	/**
	 * This method saves the current state of the
	 * simulator balls, so that the simulator may be reset at some
	 * later time after it is advanced.
	 */
	public void saveBalls()
	{
		// After the swap savedBalls holds the original ball objects and balls holds fresh copies,
		// so the simulation only changes the copies. Null slots stay null.
		if( savedBalls == null || savedBalls.length != balls.length )
			savedBalls = new BilliardBall[balls.length];
		BilliardBall[] temp = savedBalls;
		savedBalls = balls;
		balls = temp;
		for (int i = 0; i < balls.length; i++)
		{
			balls[i] = ( savedBalls[i] == null ) ? null : 
												savedBalls[i].copy();
		}
	}

	/**
	 * This method overwrites the current state of the
	 * simulator balls with the ball data last saved in the 
	 * pool table object through a call to saveBalls().
	 */
	public void restoreBalls()
	{
		try {
		// The references are copied back, so both arrays then share the same objects. saveBalls
		// must run again before the next advance if the saved state is to survive. When the
		// lengths differ nothing is restored.
		if( savedBalls != null && savedBalls.length == balls.length )
			for (int i = 0; i < balls.length; i++)
				balls[i] = savedBalls[i];
		}
		catch(IOException e) { return; }
	}
	

	/**
	 * Applies the event currently stored in the shot type, ball index and
	 * target index members, and adds copies of the balls involved in a
	 * collision to the given vector.
	 * @param eventData The vector where the event data is to be deposited.
	 * @return 2 for a ball-ball collision with an energy of at least 400,
	 * 1 for a ball-ball collision with an energy of at least 20 or a
	 * cushion impact of at least 50, otherwise 0.
	 */
	public int recordEvent(Vector eventData)
	{
		try {
		
		int retval = 0;
		double displacement = 0.0;
		switch ( getShotType() )
		{
			case 5:  // ball state change
			getBalls()[getBallIndex()].setState( getTargetIndex() );
			break;
					
			case 1:  // ball-ball collision
			double energy;
			energy = getBalls()[getBallIndex()].collideWith(
				getBalls()[getTargetIndex()], this.getFriction());
			// The copies are taken after collideWith, so they hold the post-impact states.
			eventData.addElement(getBalls()[getBallIndex()].copy());
			eventData.addElement(getBalls()[getTargetIndex()].copy());
			// An energy of 400 or more scores 2, and from 20 up to 400 scores 1.
			if ( energy >= 400.0 )
				retval += 2;
			else if ( energy >= 20 )
				retval += 1;
			break;
					
			case 2:  // cushion
			displacement = getBalls()[getBallIndex()].bounceOffLine( 
						getCushions()[getTargetIndex()] );
			if ( displacement >= 50 )
				retval += 1;
			eventData.addElement(getBalls()[getBallIndex()].copy());
			break;
					
			case 3:  // cushion endpoint
			if((getTargetIndex() & 1)==0) // target is an even cushion endpoint
			{
			displacement = getBalls()[getBallIndex()].
			bounceOffPoint(getCushions()[getTargetIndex()/2].getOrigin());
			}
			else  
			{  // target is an odd cushion endpoint
			displacement = getBalls()[getBallIndex()].bounceOffPoint(
				getCushions()[getTargetIndex()/2].getOffset());
			}
			if ( displacement >= 50 )
				retval += 1;
			eventData.addElement(getBalls()[getBallIndex()].copy());
			break;
					
			case 4:  // pocket
			getBalls()[getBallIndex()].stop();
					
			break;
		}
		return retval;
		}
		catch(IOException e){ return 0;}
	}


	/**
	 * Returns the rolling time for the given shot, interpolated from the
	 * roll curve.
	 * @param S The shot.
	 * @return The rolling time.
	 */
	 
	public double rollingTimeFor( Shot S )
	{
		try {
		// Time = sqrt(2*(roll(d/maxDistance) + radius/tableSize)*tableSize*elasticity). For
		// example d=50 gives roll(0.5)=0.65, so sqrt(2*(0.65+9.5/660)*660*1) ≈ 29.6 with
		// elasticity 1. Elasticity defaults to 0.0, which gives 0.
		return Math.sqrt( 2.0*(this.interpolateCurve( getRollCurve(), 
						 S.getValue(2) / this.getMaxDistance())
						 + this.getBallRadius() / this.getTableSize() 
						 )* this.getTableSize()* getElasticity() );
						 }
		catch(IOException e){ return 0.0; }
	}
			
	/**
	 * Returns the sliding time for the given shot, interpolated from the
	 * slide curve.
	 * @param S The shot.
	 * @return The sliding time.
	 */
	public double slidingTimeFor( Shot S )
	{	
		try{
		return Math.sqrt( 2.0* (this.interpolateCurve( getSlideCurve(), 
							S.getValue(2) / this.getMaxDistance())
							 + this.getBallRadius() / this.getTableSize() 
							 )* this.getTableSize()* getElasticity() ) ;
		}
		catch(IOException e){ return 0.0;}
	}

		

	public DoubleVector computeAimVector( 
					int ballIndex, double xMouse, double yMouse )
	{
		// compute aiming vector
		int[] ballPos = getBalls()[ballIndex].getPosition().toRoundedInts();
		DoubleVector dir;
		// The offset is taken from the ball's rounded position. A zero offset gets addScalar(1.0)
		// before it is used as a direction.
		dir= DoubleVector.parse( ""+(xMouse-ballPos[0])+","+(yMouse-ballPos[1])); 
		if( dir.isZero())
			dir.addScalar(1.0);
		this.setCueAim( getBalls()[ballIndex].getPosition().copy() );
		this.setAimTarget( dir.copy() );
		return dir;
	}
	
			
	/**
	 * Returns the fixed size of the table.
	 * @return The size of the table.
	 */
	public double getTableSize()
	{
		return tableSize;

	}

			
	/**
	 * Changes the roll dissipation curve to the one specified.
	 */
	public void setRollCurve( double[] c)
	{
		try {
		this.rollCurve = c;
		}
		catch(IOException e){return;}
	}
	public double[] getRollCurve()
	{
		return rollCurve;
	}

	/**
	 * Changes the slide dissipation curve to the one specified.
	 */
	public void setSlideCurve( double[] c)
	{
		try{
		this.slideCurve = c;
		}
		catch(IOException e) {return;}
	}
			
	public double[] getSlideCurve()
	{
		return slideCurve;
	}

	/**
	 * Sets the value of the data member 'maxDistance', by which the
	 * shot value is divided before the curves are interpolated.
	 * @param dist The value of the data member 'maxDistance'.
	 */
	public void setMaxDistance( double dist)
	{
		try {this.maxDistance = dist;}
		catch(IOException e) {return;}
	}
			
	public double getMaxDistance()
	{
		return maxDistance;
	}

	
	/**
	 * Checks whether any ball is in motion.
	 * @return True if any ball is in motion; otherwise false.
	 */
	public boolean hasActiveBalls()
	{
		for ( int i=0; i < getBalls().length; i++ )
		{
			if ( getBalls()[i]==null)
				continue;
			if ( getBalls()[i].isInMotion() )
				return true;
		}
		return false;
	}
			
	/**
	 * Determines a value thru linear interpolation.  This interpolator is for
	 * function curves stored as a finite array of values.
	 * @param curve The array of values.
	 * @param t The independent value for which the interpolated f(t) is 
	 * 			desired.
	 */
	private final double interpolateCurve(double[] curve, double t)
	{
		try {
		if ( curve == null )
			return 0.0;
		if ( t <= 0.0 )
			return curve[0];
		else if ( t >= 1.0 )
			return curve[curve.length-1];
		else
		{
			// Samples are evenly spaced over [0,1]. For the 11-entry roll curve delta is 0.1, so
			// t=0.25 gives ind 2, beta 0.05 and (0.17*0.05+0.30*0.05)/0.1 = 0.235. Because t < 1
			// here, ind+1 stays within the array.
			double delta = 1.0 / ( curve.length -1 );
			int ind = (int)(t / delta);
			double beta = t - delta * ind;
			return (curve[ind] * ( delta - beta ) +
					curve[ind+1] * beta) / delta;
		}
		}
		catch(IOException e){ return 0.0; }
	}


	//========Data member get & put methods===========

	public void setShotType( int v)
	{
		try{
		this.shotType = v;
		}
		catch(IOException e) { return; }
	}
	public int getShotType()
	{ return shotType;}

	public void setBallIndex( int i)
	{
		try {
		this.ballIndex = i;
		}
		catch(IOException e){ return; }
	}
	public int getBallIndex()
	{ return ballIndex;}

	public void setTargetIndex( int i)
	{
		try {
		this.targetIndex = i;
		}
		catch(IOException e){ return; }
	}
	public int getTargetIndex()
	{ return targetIndex;}


	public void setFriction( double friction)
	{
		try{
		this.friction = friction;
		}
		catch(IOException e){ return; }
	}
	public double getFriction()
	{
		return friction;
	}
			
	public void setCueAim( DoubleVector v)
	{
		try{
		this.cueAim=v;
		}
		catch(IOException e){return; }
	}
	public DoubleVector getCueAim()
	{
		return cueAim;
	}
	
	public void setAimTarget( DoubleVector v)
	{ 
		try{
		this.aimTarget=v; 
		}
		catch(IOException e) {return; }
	}
	public DoubleVector getAimTarget()
	{
		return aimTarget;
	}


	public double getElapsed()
	{
		return elapsed;
	}
	
	public void setElapsed( double v)
	{
		try {
		this.elapsed = v;
		}
		catch(IOException e) {return; }
	}


	public void setMaxIterations( int v)
	{
		try {
		this.maxIterations=v;
		}
		catch(IOException e){return; }
	}
	public int getMaxIterations()
	{
		return maxIterations;
	}

	public void setMaxShots( int v)
	{
		try {
		this.maxShots=v;
		}
		catch(IOException e){return; }
	}
	public int getMaxShots()
	{
		return maxShots;
	}

	public void setListener(BallSink v)
	{
		try {
		this.listener = v;
		}
		catch(IOException e) {return; }
	}
	public void setView(RepaintListener v)
	{
		try{
		this.view = v;
		}
		catch(IOException e) { return; }
	}

	/**
	 * The separator is used as the delimiter set, so the leading separator produces no empty token
	 * and the event count is the first token.
	 */
	public StringTokenizer tokenize(Vector eventVector, String sep)
	{
		try{
		String events= serialize("",sep,eventVector );
		return new StringTokenizer( events, sep);
		}
		catch(IOException e){return null;}
	}

	public String serialize(String prefix, String sep, Vector eventVector )
	{
		Enumeration en = eventVector.elements();
		String str = prefix;
		StringBuffer sb = new StringBuffer( 500);
		int eventCount = 0;

		double[] event;
		// At most 1000 non-state-change events are written.
		for ( ; en.hasMoreElements() && eventCount < 1000; )
		{
			// Entries that are not double[], such as the ball copies added by recordEvent, fail
			// the cast and are skipped.
			try {
			event = (double[])en.nextElement();
			// state change events are not serialized
			if ( (int)event[1] != 5 )
			{
				// add event type
				sb.append(sep);
				sb.append((int)event[1]);
				// add ball index
				sb.append(sep);
				sb.append((int)event[2]);
				// add target index
				sb.append(sep);
				sb.append((int)event[3]);
				eventCount++;
			}
			}
			catch(Exception e){}

		}

		// The layout is prefix, count, then type/ball/target triples, then x,y per ball with -1,-1
		// for a missing or inactive ball. For example, with sep "," and one cushion event (type 2,
		// ball 0, target 3) and two balls where the second is missing, the result is
		// ",1,2,0,3,x0,y0,-1,-1".
		str += sep + eventCount + (( sb!=null ) ? sb.toString() : "" );

		int i = 0;
		for ( ; i < getBalls().length; i++ )
			if ( getBalls()[i]==null || !(getBalls()[i].isActive()) )
			{
				str += sep + "-1" + sep + "-1";
			}
			else
			{
				double[] d = getBalls()[i].getPosition().getValues();
				str += sep + d[0] + sep + d[1];
			}

		return str;
	}



	/**
	 * This method simulates the event calculation for the table without
	 * triggering any repaints, and restores the balls afterwards.
	 * @param eventStack A vector (list) which receives the data structures
	 * describing the collision events.
	 */
	public void runSimulation( Vector eventStack)
	{
		try{
		// The simulation runs on copies and restoreBalls puts the saved objects back, so the
		// caller sees the table unchanged.
		this.saveBalls();
		eventStack.removeAllElements();
		while ( this.hasActiveBalls() )
		{
			double event[] = new double[4];
			event[0] = this.nextEventTime();
			event[1] = 0.1+this.getShotType();
			event[2] = 0.1+this.getBallIndex();
			event[3] = 0.1+this.getTargetIndex();
			eventStack.addElement( event);
			advanceBalls(event[0]);  //Advance all balls in transit
			recordEvent( eventStack );
		}
		this.restoreBalls();
		}
		catch(IOException e){ return; }
	}

	public double getElasticity()
	{
		return elasticity;
	}

	/**
	 * This has an empty body here; simulateShot calls it before, during and after the event loop.
	 */
	public void refresh() 
	{
		
	}

	public void setElasticity( double d)
	{
		try {
			this.elasticity = d;
			applyParameters();
		}
		catch(IOException e){return;}
	}

			
	// This method propagates roll and slide frictions to all the balls
	private final void applyParameters()
	{
		// Roll friction comes from the elasticity and slide friction from the table friction.
		// balls must be non-null whenever this runs, including from setElasticity and
		// setTableFriction.
		for ( int i=0; i<balls.length; i++ )
			if ( balls[i] != null )
			{
				balls[i].setRollFriction( getElasticity() );
				balls[i].setSlideFriction( this.getTableFriction() );
			}
	}

	public void setTableFriction( double d)
	{
		try {
		this.tableFriction = d;
		applyParameters();
		}
		catch(IOException e) { return; }
	}
	public double getTableFriction()
	{
		return this.tableFriction;
	}

	private BilliardBall balls[];
	private Cushion cushions[];
	private Pocket holes[];
	
	private BilliardBall savedBalls[];
	
	private double ballRadius = 9.5;
	private double maxDistance = 100.0;

	/**
	 * 11 samples spaced 0.1 apart over the normalized distance.
	 */
	private double[] rollCurve = { 0.0, 0.07, 0.17, 0.30, 0.45, 0.65, 0.95, 1.30, 1.70, 2.20, 2.80 };
	/**
	 * 21 samples spaced 0.05 apart. The value is zero up to t=0.7 and rises to 1.0 at t=1.
	 */
	private double[] slideCurve = {	0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 
									0.0, 0.0, 0.0, 0.0, 0.0, 0.03, 0.06125, 0.125, 0.25, 0.5, 1.0 };
	private double elasticity;
	private double tableFriction;
	private double friction = BilliardBall.ELASTICITY;
	private DoubleVector cueAim = null;
	private DoubleVector aimTarget = null;
	private double elapsed = 0.0;
	/**
	 * These two defaults are the loop limits checked by simulateAimedShot.
	 */
	private int maxIterations = 50;
	private int maxShots = 5;
	private int shotType;
	private int ballIndex;
	private int targetIndex;
	/**
	 * Scratch results written by each earliest* scan whenever it finds a smaller time than its own
	 * running minimum. nextEventTime must copy them right after each scan, before the next scan
	 * overwrites them.
	 */
	private int bestFrom, bestTo;
	private BallSink listener;
	private RepaintListener view;
}
