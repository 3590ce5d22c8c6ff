import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class BilliardBall
{
/**
 * positionAt() and others index only [0] and [1], so only 2 works.
 */
public static final int DIMENSIONS      = 2;

/** An approximate value of Pi for use in calculations. */
public static double PI = Math.PI;

/** Default friction used while the ball slides. */
public static final double DEFAULT_SLIDE_FRICTION  = 1.23e2;
/** Default friction used while the ball rolls. */
public static final double DEFAULT_ROLL_FRICTION  = 1.23e1;

/** Fraction of the velocity component across a cushion that is kept, reversed, after a bounce. */
                      public static final double IMPACT_LOSS  = 0.5274884363;

    public static final double DAMPING       = 0.98;

/** Taken off the size of a damped collision component. */
    public static final double NUDGE         = 0.01;
/** The fraction of the spin preserved in a collision. */
    public static final double SPIN_LOSS     = 0.95;


    public static final int STOP        = 0;
    public static final int ROLL        = 1;
    public static final int SLIDE       = 2;
    public static final int ACCELERATE  = 3;
    public static final int ANTI_ACCELERATE = 4;

/** Elasticity value for ball collisions. */
  public static final double ELASTICITY    = 0.7;

public static final double HALF_FACTOR   = 0.5;

/**
 * Spin gained per unit of speed lost while sliding: 2·1.118·3.1416 ≈ 7.025.
 */
public static final double SLIDE_ROLL_RATIO = 2.0*squareRoot(1.25)*PI;
/**
 * Spin change per unit of speed change in ACCELERATE and ANTI_ACCELERATE: 2·2.236·3.1416 ≈ 14.05.
 */
public static final double ROLL_SLIDE_RATIO = 2.0*squareRoot(5.0)*PI;

public static final double EPSILON = 1e-7;

  public static final int STATE_STOP = 0;
  public static final int STATE_ROLL = 1;
  public static final int STATE_SLIDE = 2;


public static Image redBallImage = null;
public static Image whiteBallImage = null;

public boolean mayCollide (BilliardBall b1,
     double distance, double maxTime, boolean movingThis, boolean movingB1,
     double radiiSum)
{
  // How far the balls can close within maxTime, plus their radii.
  double reach = (movingThis ? getSpeed() : 0) +(movingB1 ? b1.getSpeed() : 0);
  reach *= maxTime;

  // The deceleration term shortens the reach; ACCELERATE flips its sign so it lengthens the reach.
  reach -= ((movingThis ? (getDecelRate() * (state == ACCELERATE ? -1 : 1)) : 0) +
        (movingB1 ? (b1.getDecelRate() * (b1.getState() == ACCELERATE ? -1 : 1)) : 0))
        / 2.0 * maxTime * maxTime;

  reach += radiiSum;
  // A bound test only: true means a collision is possible, and timeToCollision() then finds the
  // time.
  if  (reach < distance - EPSILON) return false;
  else return true;
}

/** Returns a copy of this ball. */
    public BilliardBall copy() {
      // setState() runs before setMotion() on the fresh zero-motion ball, so the state adjustments
      // do not alter the copied speed, spin or direction.
      BilliardBall b = new BilliardBall(radius,fillColor,
                           image,overlayImage,imageObserver);
      b.label = label;
      b.setState(state);
      b.setActive(active);
      b.setMotion(speed,spin,velocityDirection.copy());
      b.setPosition(position.copy());
      b.setHighlight(highlight);
      b.setPinned(pinned);
      b.setRollFriction(getRollFriction());
      b.setSlideFriction(getSlideFriction());
    return b;
    }

public void resetMotion() { speed=spin=0; state = STOP; }
public void stop() { resetMotion(); setHighlight(0); active=false; }

public void setImage(Image image) { this.image = image; }

public void setHighlight(int highlight) { this.highlight = highlight; }
public int getHighlight() { return highlight; }
public boolean hasHighlight(int what) { return highlight == what; }

public void setPinned(boolean pinned) { this.pinned = pinned; }
public boolean isPinned() { return pinned; }

/**
 * Nothing here clamps the step or calls updateState(). A deltaTime beyond timeToStateChange()
 * carries speed or spin past the point where the state should change.
 */
public void advance(double deltaTime) {
  if (isMoving()) {
    double a = getDecelRate();
    // Constant-acceleration step: displacement is speed·t ∓ a·t²/2. With speed 100, roll friction
    // 12.3 and t = 1, the ball moves 93.85 and its speed drops to 87.7.
    DoubleVector t = velocityDirection.scaled(speed * deltaTime);
    if (deltaTime>0) {
      DoubleVector w = velocityDirection.scaled(a * deltaTime * deltaTime/2);
      if (state == ACCELERATE) t.add(w);
      else t.subtract(w);
      }
    position.add(t);
    switch (state) {
      case ROLL :
        speed -= a * deltaTime;
        spin = speed;
      break;
      case SLIDE :
        speed -= a * deltaTime;
        spin += a * deltaTime * SLIDE_ROLL_RATIO;
      break;
      case ACCELERATE :
        speed += a * deltaTime;
        spin -= a * deltaTime * ROLL_SLIDE_RATIO;
      break;
      case ANTI_ACCELERATE :
        speed -= a * deltaTime;
        spin += a * deltaTime * ROLL_SLIDE_RATIO;
      break;
      }
    }
  }

public void decelerate(double deltaTime, double deceleration) {
  DoubleVector t = velocityDirection.scaled(speed * deltaTime);
  if (deltaTime>0) {
    t.subtract(velocityDirection.scaled(deceleration * deltaTime * deltaTime/2));
    }
  position.add(t);
  speed -= deceleration * deltaTime;
  }

/**
 * Makes speed and spin fit the new state before it is stored. ANTI_ACCELERATE adjusts nothing.
 */
public void setState (int state)
{
  switch (state) {
    case STOP :
      resetMotion();
    break;
    case ROLL :
      spin = speed;
    break;
    case SLIDE :
      if (this.spin < 0) this.spin = 0;
    break;
    case ACCELERATE :
      if (this.speed < 0) this.speed = 0;
      // ACCELERATE keeps spin positive by reversing the direction instead.
      if (this.spin < 0) {
        this.velocityDirection.scale(-1);
        this.spin = -this.spin;
        }
    break;
    }
  this.state = state;
}

public BilliardBall (double radius, Color fillColor,
        Image image, Image overlayImage, ImageObserver observer)
{
  this.radius = radius;
  // Rounds to the nearest pixel: 7.6 becomes 8.
  radiusPixels = (int)(radius + 0.5);
  this.fillColor = fillColor;
  this.image = image;
  this.overlayImage = overlayImage;
  this.imageObserver = observer;
  active = false;
  pinned = false;
  highlight = 0;
  velocityDirection = new DoubleVector(DIMENSIONS);
  speed = 0;
  spin = 0;
  position = new DoubleVector(DIMENSIONS);
}

/** Get the radius of this ball. */

    public double getRadius() { return this.radius; }
    /**
     * An inactive ball never counts as in motion, whatever its speed.
     */
    public boolean isInMotion () { if (!active) return false; else return isMoving(); }
    public boolean isMoving() {return speed != 0 || spin != 0; }
    public boolean isActive() { return active; }
    public void setActive(boolean what) { active = what; }
    public DoubleVector getVelocityDirection () { return velocityDirection; }
    public double getSpeed () { return speed; }
    public double getSpin () { return this.spin; }
    public int getState() { return this.state; }
    public void setSpeed (double speed)  { this.speed = speed; }
    public void setMotion (double speed, double spin, DoubleVector direction) {
      // Zero speed and spin give STOP and leave the direction unchanged.
      if (speed == 0 && spin == 0) resetMotion();
      else {
        this.velocityDirection = direction.normalize(1.0);
        this.speed = speed;
        this.spin = spin;
        }
      }
    public DoubleVector getPosition () { return position; } 
    public void setPosition (DoubleVector position) {
      this.position = position;
     }

/** Set the friction used while the ball slides or spins against its motion. */
    public void setSlideFriction(double f) { slideFriction = f; }
    public double getSlideFriction(){ return slideFriction; }
/** Set the friction used while the ball is in its "roll" state. */
    public void setRollFriction(double f) { rollFriction = f; }
    public double getRollFriction(){ return rollFriction; }
    
    /**
     * STOP and any unlisted state give infinity, so callers use this only for a moving ball.
     */
    public double getDecelRate() {double d; switch (state) {
                     case ROLL :  d = getRollFriction(); break;
                     case SLIDE : case ACCELERATE : case ANTI_ACCELERATE:
                                  d = getSlideFriction(); break;
                     default : d = Double.POSITIVE_INFINITY; break; }
                     return d;
                     }

/**
 * positionAt() returns this array, so a second call overwrites the first result.
 * squaredDistanceAt() works only because each ball owns its own buffer.
 */
public double [] positionBuffer = new double [DIMENSIONS];

/** Calculate and return the position (x,y) of this ball at a designated time
in the future.  The returned array may be shared between calls.
@param  time  the time offset from current time. */
public double [] positionAt (double time) {
  if (!(isMoving() && time>0)) return position.getValues();
  double d [] = velocityDirection.getValues();
  double p [] = position.getValues();
  // Signed acceleration: positive only for ACCELERATE. collisionPolynomial() uses the opposite
  // sign.
  double a = getDecelRate() * (state == ACCELERATE ? 1 : -1);
  positionBuffer[0] = d[0] * (speed + time*a/2) * time + p[0];
  positionBuffer[1] = d[1] * (speed + time*a/2) * time + p[1];
  return positionBuffer;
}

private final double squaredDistanceAt(BilliardBall b,double time)
{
  double p1[] = this.positionAt(time);
  double p2[] = b.positionAt(time);
  double x1 = p1[0]
    ,y1 = p1[1]
    ,x2 = p2[0]
    ,y2 = p2[1];
  return (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
}

/** Bisects between timea and timeb for the time at which the squared
    distance to b drops to rr.  Returns infinity if it is already at most rr at timea. */
private final double bisectContactTime (BilliardBall b,double timea,double timeb, double rr)
{
  // The loop ends when the midpoint stops changing in floating point. It returns timea, the last
  // time still found apart, so the result falls just before contact.
  double k=Double.POSITIVE_INFINITY,prev=timea;
  if (!(squaredDistanceAt(b,timea)>rr)) return k;
  while (timea!=timeb)
   {
     k = (timea+timeb) / 2;
     if (k==prev) break;
     else prev=k;
     if (squaredDistanceAt(b,k)<=rr) timeb=k;
     else timea=k;
   }
  return timea;
}

public static double cubeRoot (double n)
{
  if (n<0 || Double.isNaN(n)) return Double.NaN;
  final double a = 2.0/3.0;
  // x holds n/3, making each step 2g/3 + n/(3g²). For n = 27, the first guess is 18.012, falling
  // toward 3.
  double g,prev,x = n/3;
  // Newton's iteration, stopped once the guess no longer decreases.
  for (g=n*a+x/(n*n), prev=2*g; prev>g; prev=g, g=prev*a+x/(prev*prev));
  return g;
}

public static double squareRoot (double n)
{
  if (n<0 || Double.isNaN(n)) return Double.NaN;
   // Newton's step g/2 + n/(2g), stopped when a step repeats the value. For n = 9: 9, 5, 3.4,
   // 3.024, … 3. For n = 0 the loop never runs and 0 is returned.
   double g,prev=0,x = n/2;
  for (g=n; prev!=g; g=prev/2+x/prev)
   { prev=g; }
  return prev;
}

/** Bisects between prev and g for x with 4x^3 - 3x = A. */
public static double solveCubicRoot (double A,double prev,double g)
{
  if (Double.isNaN(A)) return Double.NaN;
  // For A = cos θ, the root of 4x³ − 3x = A is cos(θ/3). On [0.5, 1] and [−0.5, 0.5] the
  // function's sign changes once across the bracket, which the bisection assumes.
  double k,h=prev;
  while (prev!=g)
   {
     k = (prev+g) / 2;
     if (k==h) return k;
     h=k;
     double v = (4*k*k-3)*k-A;
     if (v>0) g=k;
     else  if (v<0) prev=k;
       else return k;
   }
  return prev;
}

/** Returns a complex cube root of val, found through the triple-angle formula. */
private final double [] complexCubeRoot (double val[])
{
  double y [] = new double [2];
  double rr = val[0]*val[0]+val[1]*val[1];
  // A zero value leaves the result at (0, 0).
  if (rr>0)
   {
     double r = squareRoot(rr);
     if (val[1]>=0)
      {
       // A non-negative imaginary part puts the angle in [0, π], so a third of it has a cosine in
       // [0.5, 1]. A negative imaginary part gives a cosine in [−0.5, 0.5].
       y[0] = solveCubicRoot(val[0]/r,0.5,1);
       y[1] = squareRoot(1-(y[0]*y[0]));
      }
     else
      {
       y[0] = solveCubicRoot(val[0]/r,0.5,-0.5);
       y[1] = squareRoot(1-(y[0]*y[0]));
      }
     r = cubeRoot(r);
     y[0] *= r;
     y[1] *= r;
   }
  return y;
}

private final void divideComplexInPlace (double val[],double by[])
{
  // With val[1] zero, as solveCubic passes it, this gives val / by: (c, 0) / (u, v) = (c·u,
  // −c·v) / (u² + v²).
  double r = by[0]*by[0] + by[1]*by[1]
        ,x = val[0]*by[0] - val[1]*by[1]
        ,y = val[1]*by[0] - val[0]*by[1];
  val[0] = x / r; val[1] = y / r;
}

/** Returns the three real roots, sorted, of the cubic with coefficients P. */
private final double[] solveCubic(double[] P)
{
// P is the derivative of the collision quartic.
if (P.length!=4 || P[0]==0) return new double [3];        // not a cubic

  double p = P[1]/P[0]           , q = P[2]/P[0]           , r = P[3]/P[0]
        ,p2= p*p                 , q2= q*q                 , r2= r*r
        ,p3= p*p*p               , q3= q*q*q 
        , D [] = new double [2]
        , b [] = new double [2]
        , b2[]
        , x [] = new double [2]
        , x1[] = new double [2]
        , x2[] = new double [2]
        ;

    double y[] = new double[3];

    D [0] = 12*q3 - 3*q2*p2 - 54*p*q*r + 81*r2 + 12*r*p3 ;
    if (D[0]>=0) D[0] = squareRoot(D[0]);
    else { D[1] = squareRoot(-D[0]) ; D[0] = 0;  }

    b[0] = 36*p*q - 108*r - 8*p3 + 12*D[0] ; b[1] = 12*D[1] ;

    b2 = complexCubeRoot(b);

    b [0] = (q/3) - (p2/9) ; b [1] = 0;

    divideComplexInPlace(b,b2);

    // Only the real parts of the three roots are kept.
    x1[0] = (b2[0]/6)- (p/3) - 6*b [0];
    x2[0] = (-b2[0]/12)+ 3*b[0] - (p/3) - (squareRoot(3)/2)*(b2[1]/6 + 6*b[1]);
    x [0] = (-b2[0]/12)+ 3*b[0] - (p/3) + (squareRoot(3)/2)*(b2[1]/6 + 6*b[1]);

    y[0] = x1[0];
    y[1] = x2[0];
    y[2] = x[0];

    double z2;
    // Three compare-and-swaps sort the roots ascending.
    if (y[0]>y[1]) { z2 = y[1]; y[1] = y[0]; y[0] = z2 ;}
    if (y[0]>y[2]) { z2 = y[2]; y[2] = y[0]; y[0] = z2 ;} 
    if (y[1]>y[2]) { z2 = y[2]; y[2] = y[1]; y[1] = z2 ;}

    return y;
}

/** Determines whether this ball can collide with ball b1 in the window of time
< 0,maxTime >.  If there can be a collision, the time returned is in the range
( 0,maxTime ].  If there can be no collision, infinity is returned.  Infinity
will also be returned if the two balls do not approach each other, if a ball is
inactive, or if there is an infinity time to a given event. */

    public double timeToCollision (BilliardBall b1,double maxTime)
{
  double time = Double.POSITIVE_INFINITY;

  if (!isActive() || !b1.isActive()) return time;
  else if (!isMoving() || !b1.isMoving()) {
    if (b1.isMoving()) {
      // The still ball's own radius doubled serves as the contact distance. This equals the radii
      // sum only when the radii are equal. If both balls are still, the result is infinity.
      time = b1.timeToCircle(new Pocket(position,radius*2.0));
      }
    else {
      if (isMoving()) {
        time = timeToCircle(new Pocket(b1.getPosition(),b1.getRadius()*2.0));
        }
      }
    return time > maxTime ? Double.POSITIVE_INFINITY : time;
  }
  double sr = radius+b1.getRadius();
  DoubleVector distanceVect = b1.getPosition().minus(position);
  boolean thisApproaches = getVelocityDirection().dot(distanceVect) > 0;
  boolean b1Approaches = b1.getVelocityDirection().dot(distanceVect) < 0;
  if ((thisApproaches || b1Approaches) &&
      (mayCollide(b1,distanceVect.norm(),maxTime,thisApproaches,b1Approaches,sr)))
  {
  double r2 = sr*sr;
    double quarticPolynomial [] = collisionPolynomial(b1);

    // quarticPolynomial[4] is the present squared distance. A pair already touching or overlapping
    // gets infinity, so it is not reported again at time zero.
    if (!(quarticPolynomial[4]>r2)) return time;

    // The extrema of the squared distance lie at the roots of its derivative.
    double r [] = solveCubic(polynomialDerivative(quarticPolynomial)),
       endDistance = 0 , apartTime = 0 , endTime = 0
       ;

    boolean success = false;

   for (int i = 0;i<3;i++)
    {
      if (r[i]>0 && r[i] < maxTime)
       {
         double dist = squaredDistanceAt (b1,r[i])
          ;
         if (dist < r2)   //collision!
          {
            endTime = r[i];
            endDistance = dist;
            success = true;
            break;
          }
         else { apartTime = r[i]; } 
       }
    }

    // If no stationary point inside the window dips into contact, the distance at maxTime decides.
    if (!success)
     { 
       endTime = maxTime;
       endDistance = squaredDistanceAt (b1,maxTime);
     }
    if (endDistance <= r2)
     {
       time = bisectContactTime (b1,apartTime,endTime, r2);
     }
  }
  return time;
}

/** Returns the coefficients, highest power first, of the squared distance
    between this ball and b1 as a quartic in time. */
private final double[] collisionPolynomial(BilliardBall b1)
{
    // Each ball moves along p + d·(s·t − a·t²/2). The squared difference of the two paths expands
    // into this quartic, with coefficients highest power first, as evaluatePolynomial() expects.
    double a=getDecelRate() * (state == ACCELERATE ? -1 : 1)
          ,a1=b1.getDecelRate() * (b1.getState() == ACCELERATE ? -1 : 1);
    double s=getSpeed()
          ,s1=b1.getSpeed();
    double[] dv = velocityDirection.getValues();
    double x= dv[0], y= dv[1];
    double[] b1dv = b1.getVelocityDirection().getValues();
    double a1x= b1dv[0], a1y = b1dv[1];
    double[] vDist = position.minus(b1.getPosition()).getValues();
    double x1= vDist[0], y1= vDist[1];
    double quarticPolynomial [] = new double [5];
    quarticPolynomial[0] = (x*x+y*y)*a*a/4-(x*a1x+y*a1y)*a*a1/2 +
           (a1y*a1y+a1x*a1x)*a1*a1/4 ;
    quarticPolynomial[1] = (( x*a1x+y*a1y )*a-(a1y*a1y+a1x*a1x)*a1)*s1+
                (( y*a1y+x*a1x )*a1-(x*x+y*y)*a)*s;
    quarticPolynomial[2] = (x1*a1x+y1*a1y)*a1-(x1*x+y1*y)*a+(a1x*a1x+a1y*a1y)*s1*s1
        -(x*a1x+y*a1y)*2*s*s1+(x*x+y*y)*s*s;
    quarticPolynomial[3] = (x*x1+y*y1)*s*2-(x1*a1x+y1*a1y)*s1*2;
    quarticPolynomial[4] = x1*x1+y1*y1;
    return quarticPolynomial;
}

private final double[] polynomialDerivative(double[] P)
{
  int ln = P.length;

  double[] N = null;
  if ( ln > 1)
   {
    --ln;
    N = new double[ln];
    // Example: a quartic [1, 0, 0, 0, 5] gives [4, 0, 0, 0]. A length of 1 or less gives null.
    for (int i = 0;i<N.length;i++) N[i] = P[i]*ln--;
   }
  return N;
}

private final double evaluatePolynomial(double []P,double x)
{
  double k = 0.0;
  // Horner's rule, highest power first: [2, 3, 1] at 2 gives 15.
  for (int i = 0;i<P.length;i++)
   k = k*x + P[i];
  return k;
}

public double timeToLine (Cushion cd)
{
double time = Double.POSITIVE_INFINITY;

  if (isMoving())
   {
     DoubleVector p = cd.getOrigin();
     DoubleVector v = cd.getDirection();
     // The cushion line is shifted by the radius toward the ball, giving the line the centre
     // touches at contact.
     DoubleVector nv = v.perpendicular().normalize(radius);
     DoubleVector p1= getPosition();
     DoubleVector v1= getVelocityDirection();
     DoubleVector p2 = p.plus(nv);
     DoubleVector p3 = p.minus(nv);
     DoubleVector normal;                   //locate the correct normal
     if (p2.minus(p1).normSquared() < p3.minus(p1).normSquared()) normal = p2;
     else { normal = p3; nv.scale(-1); }

     if (getVelocityDirection().dot(nv) < 0) {
       double xx = normal.getValues()[0], yy = normal.getValues()[1]
         , a = getDecelRate()
           , b = getSpeed()
           ,  d = v.getValues()[0]
           ,  e  = v.getValues()[1]
           ,  f = p1.getValues()[0]
           ,  g = p1.getValues()[1]
           ,  h = v1.getValues()[0]
            ,  k = v1.getValues()[1]
           ;
       if (state == ACCELERATE) a = -a;
       // j is the cross product of the two directions. Zero means the path is parallel to the
       // cushion, and no hit is found.
       double j = (d*k - h*e);
       if (j!=0) {
         double t = -(xx*k - f*k - h*yy + h*g)/j ;
         // t is the position along the cushion in units of its direction vector, so only [0, 1)
         // lies on the cushion.
         if (t>=0 && t<1) {
            double s = -(xx*e - d*yy + d*g - f*e)/j ;
            double sp = s>0 ? (b*b - 2*a*s) : -1;
            // Solves s = b·t − a·t²/2 for the earlier root. With b = 100, a = 12.3 and s = 50, sp
            // = 8770 and t ≈ 0.516. A negative sp means the ball stops first.
            if (sp >=0) time = (b - squareRoot(sp))/a;
           }
         }
       }
    }

   return time;
}

public double timeToPoint (DoubleVector p)
{
double time = Double.POSITIVE_INFINITY;

  DoubleVector sv = p.minus(position);
  // A point behind or beside the path is never reached.
  if (!(sv.dot(velocityDirection) > 0)) return time;
  double b = sv.getValues()[0]
    , c = sv.getValues()[1]
    , d = velocityDirection.getValues()[0]
    , e = velocityDirection.getValues()[1]
    ;
  // EPSILON widens the reach so a ball just touching the point still counts.
  double sr = radius*radius + EPSILON;
  double a = getDecelRate();
  if (state == ACCELERATE) a = -a;

  double s = 2*c*e*b*d - e*e*b*b + e*e*sr + d*d*sr - d*d*c*c;
  if (!(s>=0)) return time;
  // Nearer intersection of the path with the circle round the point, as a distance along the path;
  // the divisor is 1 for a unit direction.
  s = (c*e + b*d - squareRoot(s)) / (e*e + d*d);
  if (!(s > 0)) return time;
  double gamma = speed*speed - 2*a*s;
  if (!(gamma>=0)) return time;
  time = (speed - squareRoot(gamma))/a;                //quadratic formula
  return time;
}

public double timeToCircle (Pocket p)
{
double time = Double.POSITIVE_INFINITY;

  DoubleVector sv = p.getCenter().minus(position);
  if (!(sv.dot(velocityDirection) > 0)) return time;
  double 
       b = sv.getValues()[0]
     , c = sv.getValues()[1]
     , d = velocityDirection.getValues()[0]
     , e = velocityDirection.getValues()[1]
     ;

  double sr = p.getRadius()*p.getRadius();
  double a = getDecelRate();
  if (state == ACCELERATE) a = -a;

  double s = 2*c*e*b*d - e*e*b*b + e*e*sr + d*d*sr - d*d*c*c;
  if (!(s>=0)) return time;
  // Distance along the path to where the centre first enters the circle.
  s = (c*e + b*d - squareRoot(s)) / (e*e + d*d);
  if (!(s > 0)) return time;
  double gamma = speed*speed - 2*a*s;
  if (!(gamma>=0)) return time;
  time = (speed - squareRoot(gamma))/a;                //quadratic formula
  return time;
}

public double bounceOffLine (Cushion cd)
{
  // Split the direction into its parts along and across the cushion,
  // reverse the part across it, scaled by IMPACT_LOSS, and scale the
  // speed by the length of the result.
  DoubleVector bv = velocityDirection;                          //ball direction
  DoubleVector cv = cd.getDirection().normalizedTo(1.0);        //cushion direction

  cv.normalize(bv.dot(cv));         // cv becomes the part along the cushion
  DoubleVector across = bv.minus(cv);
  // Returned as the across-cushion speed before the bounce: that part of the unit direction times
  // the speed.
  double acrossSpeed = across.norm() * speed;
  across.scale(-IMPACT_LOSS);
  cv.add(across);
  speed *= cv.norm();

  velocityDirection = cv.normalize(1.0);
  // A head-on hit reverses direction, so spin becomes −0.95 of its value and updateState() picks
  // ANTI_ACCELERATE. Speed is scaled by 0.527.
  spin *= velocityDirection.dot(bv) * SPIN_LOSS;
  updateState();
  return acrossSpeed;
}

public double bounceOffPoint(DoubleVector B)
{
  // Clamps negative spin to zero before the bounce. bounceOffLine() reads only the cushion's
  // direction, so the origin given here has no effect.
  setState(SLIDE);
  // The cushion is tangent to the ball at B, perpendicular to the line from B to the centre.
  DoubleVector iv = position.minus(B).perpendicular();
  return bounceOffLine(new Cushion(0.0,0.0,iv.normalizedTo(1.0)));
}

public double collideWith(BilliardBall B,double elasticity)
{
  // Maps elasticity e to (e + 1) / 2, so 0.7 becomes 0.85. A weight of 1 swaps the line-of-centres
  // components outright; 0.5 averages them.
  elasticity = (elasticity+1.0)/2.0;
  DoubleVector thisPosition = getPosition();
  DoubleVector thisDirection = getVelocityDirection();
  DoubleVector thisVelocityVector = thisDirection.scaled(speed);

  DoubleVector otherPosition = B.getPosition();
  DoubleVector otherVelocityDirection = B.getVelocityDirection();
  DoubleVector otherVelocityVector = otherVelocityDirection.scaled(B.getSpeed());

  DoubleVector distanceVector = otherPosition.minus(thisPosition);
  boolean dotToThis = (thisDirection.dot(distanceVector) > 0);
  boolean dotToOther = (otherVelocityDirection.dot(distanceVector) < 0);

  double distance = distanceVector.norm();
  // A pair more than three of this ball's radii apart stops both balls and reports 0.
  if (distance > radius*3) {
    resetMotion(); B.resetMotion();
    return 0.0;
    }

  {
    distanceVector.normalize(1.0);
    double aDotD = distanceVector.dot(thisVelocityVector);
    double b1DotD = distanceVector.dot(otherVelocityVector);
    // The impact strength returned is the absolute difference of the two components along the line
    // of centres.
    double deltaD = aDotD-b1DotD;
    if (deltaD < 0.0) deltaD = -deltaD;

    // Remove the component along the line of centres from each ball's
    // velocity vector; it is replaced below by the exchanged component.
    DoubleVector thisD = distanceVector.normalizedTo(aDotD);
    DoubleVector otherD = distanceVector.normalizedTo(b1DotD);
    thisVelocityVector.subtract(thisD);
    otherVelocityVector.subtract(otherD);

    // Exchange the components, weighted by the elasticity.
    double thisNew = b1DotD*elasticity + aDotD*(1.0-elasticity);
    double otherNew = aDotD*elasticity + b1DotD*(1.0-elasticity);
    // When only one ball approaches, damp the component that ball receives.
    if ((dotToThis && !dotToOther)) {
      // The received component shrinks by 2%, then moves NUDGE toward zero: 8.5 becomes 8.33 −
      // 0.01 = 8.32.
      double damped = thisNew*DAMPING;
      if (damped<0.0) thisNew = damped+NUDGE;
             else thisNew = damped-NUDGE;
      }
    else if ((dotToOther && !dotToThis)) {
      double damped = otherNew*DAMPING;
      if (damped<0.0) otherNew = damped+NUDGE;
             else otherNew = damped-NUDGE;
      }

    thisVelocityVector.add(distanceVector.normalizedTo(thisNew));
    otherVelocityVector.add(distanceVector.normalizedTo(otherNew));

    // The vector lengths, taken before normalising, become the new speeds.
    double thisSpeed = thisVelocityVector.norm();
    double otherSpeed = otherVelocityVector.norm();
    thisVelocityVector.normalize(1.0);
    otherVelocityVector.normalize(1.0);

    // Spin is kept in proportion to the cosine of the turn, less SPIN_LOSS.
    double thisSpin = thisVelocityVector.dot(thisDirection)*spin*SPIN_LOSS;
    double otherSpin = otherVelocityVector.dot(otherVelocityDirection)*B.getSpin()*SPIN_LOSS;
    setMotion(thisSpeed,thisSpin,thisVelocityVector);
    B.setMotion(otherSpeed,otherSpin,otherVelocityVector);

      updateState();
      B.updateState();
    return deltaD;
    }
}

public boolean overlaps(BilliardBall B) {
  double sr = B.radius+radius;
  // Strictly less than, so touching balls do not overlap.
  return position.minus(B.getPosition()).normSquared()-sr*sr < 0;
  }

public boolean coversPoint(double px,double py, double pr) {
  double pos [] = position.getValues();
  double dx = pos[0]-px; double dy = pos[1]-py;
  double sr = pr+radius;
  // The small tolerance lets exact contact count as covering.
  return dx*dx+dy*dy-sr*sr <= 5e-11;
  }

public void paintAtPoint(Graphics g,double px,double py) {
  paintAtScreen(g,px,py,false);
  }


public void paintAtScreen(Graphics g, double px, double py,
                           boolean highlightAndOverlay)
{
  // An inactive ball is drawn only when highlightAndOverlay is set.
  if (!active && !highlightAndOverlay) return;
  if (image != null) {
    int x = (int)(px-radius+1.0), y = (int)(py-radius+1.0);
    g.drawImage(image, x,y,imageObserver);
    if (highlightAndOverlay) if (overlayImage != null)
                          g.drawImage(overlayImage,x,y,imageObserver);
    screenRect[0] = x; screenRect[1] = y; screenRect[2] = image.getWidth(null);
    if (highlight != 0) {
      Image highlightImage = null;
      int heightDivisor = 2;
      switch (highlight) {
        case 1 :
          highlightImage = redBallImage;
          g.setColor(Color.red);
          heightDivisor = 1;
        break;
        case 2 :
          highlightImage = whiteBallImage;
          g.setColor(Color.white);
        break;
        }
      if (highlightImage == null)              // No special image to draw.
        g.drawOval((int)(px-radius+0.5),       // Instead, draw an oval.
                   (int)(py-radius+0.5),
                   (radiusPixels<<1)+2, (radiusPixels<<1)+2);
      else {                                            // Hi-light w/ image.
        int highlightWidth = highlightImage.getWidth(null),
             ox = (int)(x + radius - highlightWidth/2),
             oy = (int)(y + radius - highlightImage.getHeight(null)/heightDivisor);
        // A wider highlight image takes over the recorded screen rectangle.
        if (highlightWidth > screenRect[2]) {
          screenRect[0] = ox; screenRect[1] = oy; screenRect[2] = highlightWidth;
          }
        g.drawImage(highlightImage, ox, oy, null);
        }
      }
    }
  else {                                              //default ball graphics
    int sx = (int)(px-radius+0.5), sy = (int)(py-radius+0.5);
    screenRect[0] = sx; screenRect[1] = sy; screenRect[2] = (radiusPixels<<1)+1;
    g.setColor (fillColor);
    g.fillOval (sx,sy, radiusPixels<<1 , radiusPixels<<1); 
    g.setColor (outlineColor);
    g.drawOval (sx,sy, radiusPixels<<1 , radiusPixels<<1);
    }
}

/** Draws the ball where it will be after the given time.
@param  time  the time offset from current time. */
public void paint(Graphics g,double time)
 {
  paintAtTime(g,time,false);
 }

public void paintAtTime(Graphics g,double time, boolean highlight)
{
  if (active || highlight) {
   if (this.isMoving() && time>0) {
        double P [] = positionAt(time);
        paintAtScreen (g,P[0],P[1],highlight);
   } else {
        double p[] = position.getValues();
        paintAtScreen (g,p[0],p[1],highlight);
   }
  } else {
               //Nothing drawn, so no hot rect.
  screenRect[2] = -1;
  }
}

/** Returns the distance from (x,y) to this ball's position. */
public double distanceFrom(double x,double y)
{
  DoubleVector vv = new DoubleVector(new double[] {x,y}).subtract(position);
  return vv.norm();
}

public String describe () {
  String s = "-";
  switch (this.state) {
    case STOP :
      s = "STOP";
    break;
    case ROLL :
      s = "ROLL";
    break;
    case SLIDE :
      s = "SLD";
    break;
    case ACCELERATE :
      s = "ACC";
    break;
    case ANTI_ACCELERATE :
      s = "ANTIACC";
    break;
    default :
      break;
    }
  return "("+s+")"+" speed="+speed + " \trot="+this.spin+
                  " \tdirection: "+velocityDirection.toString()+"\tPos="+position.toString();
}

public void updateState () {
// set the state based on the speed and spin values

// Speed and spin both within EPSILON of zero stop the ball. Then spin within EPSILON of speed
// means ROLL, spin from −EPSILON up to speed means SLIDE, and lower spin means ANTI_ACCELERATE.
if (((speed <  EPSILON) && (spin <  EPSILON)) &&
        (-(spin) <  EPSILON)) resetMotion();
else if (((spin+EPSILON) >  speed) &&
             ((spin-EPSILON) <  speed)) setState ( ROLL );
else if (( spin >= -EPSILON) && (spin <  speed)) setState ( SLIDE );
else if (spin < 0) setState ( ANTI_ACCELERATE );
    else if (spin > speed) setState ( ACCELERATE ); 
}

@Override
public String toString()
{
   return image!=null ? image.toString() : ""+fillColor;
}

/** Returns the time until the motion state next changes and records in
    lastEventType which change comes first. */
public double timeToStateChange()
{
  switch (state) {
    case ROLL :
      lastEventType = STOP;
      return speed / getRollFriction();
    case SLIDE :
      lastEventType = ROLL;
      // While sliding, speed falls at f and spin rises at f·SLIDE_ROLL_RATIO, so the gap closes at
      // f·(ratio + 1). For example, speed 100, spin 0, f 123 and ratio 7.025 give 100 / 987.1 ≈
      // 0.101.
      return (speed - spin) / (getSlideFriction() * (SLIDE_ROLL_RATIO + 1.0));
    case ACCELERATE :
      lastEventType = ROLL;
      // In ACCELERATE, spin falls at f·ROLL_SLIDE_RATIO while speed rises at f, so the gap closes
      // at f·(ratio + 1).
      return (spin - speed) / (getSlideFriction() * (ROLL_SLIDE_RATIO + 1.0));
    case ANTI_ACCELERATE : {
      // Whichever of spin or speed reaches zero first ends ANTI_ACCELERATE, and lastEventType
      // records which one it was.
      double toZeroSpin = -spin / (getSlideFriction() * ROLL_SLIDE_RATIO);
      double toZeroSpeed = speed / getSlideFriction();
      if (toZeroSpin < toZeroSpeed) {
        lastEventType = SLIDE;
        return toZeroSpin;
        }
      lastEventType = ACCELERATE;
      return toZeroSpeed;
      }
    default :
      lastEventType = STOP;
      return Double.POSITIVE_INFINITY;
    }
}

              // The color of the balls outlines
private Color outlineColor = Color.black;
              // The color that fills the balls
private Color fillColor;

              // geometry
/** The radius of a ball, in units of length. */
private double radius;
/** The radius of a ball, in screen pixels. */
private int radiusPixels;
            // image of ball
private Image image = null;
private Image overlayImage = null;
private ImageObserver imageObserver = null;

        // dynamics
private boolean active = false;
private boolean pinned = false;
/** The ball's state of highlighting.  This is applied when drawing only, and
    does not affect the operation of the ball per-se. */
private int highlight = 0;
public String label = "";

private double speed;
public double slideFriction = DEFAULT_SLIDE_FRICTION;
public double rollFriction = DEFAULT_ROLL_FRICTION;
/** The current spin. */
private double spin;
/** The unit direction of the ball path. */
private DoubleVector velocityDirection;
private int state = STOP;

/** Which change {@link #timeToStateChange()} last found to come first. */
public int lastEventType=STOP;

              // current position
private DoubleVector position;
/** Screen x, y and width of the last drawing. */
public int[] screenRect = new int [3];

}
