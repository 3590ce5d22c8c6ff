import normelor.BallHolder$IOException;

/**
 * Shows sunk balls as a vertical stack that settles toward the bottom edge. It implements BallSink
 * so pocketed balls can be handed straight to it.
 */
public class BallStackPanel extends java.awt.Component
implements BallSink {
       

    private int prefWidth     = 0;
    private int prefHeight    = 0;

    private int width=0;
    private int height=0;  
    
    private int offset = 0;

    // Balls are added to the panel as they are sunk.
    private java.util.Hashtable itemsByKey = new java.util.Hashtable();
    private java.util.Vector    items      = new java.util.Vector();

    private int    spacing       = -1;
  
    // Double buffering: The image to draw in, and its device context.
    private java.awt.Image    buffer;
    private java.awt.Graphics bufferGraphics;

    private boolean painting = false;
    private boolean repaintPending = false;
    private long    lastPaintTime = -1;
  
    public BallStackPanel(GameCommandHandler main, int aWidth, int aHeight, double ballRadius) {
	width    = aWidth;
	height   = aHeight;
	prefWidth     = aWidth;
	prefHeight    = aHeight;
	// One ball diameter plus a pixel, truncated. For example, radius 6.5 gives (int)14.0 = 14.
	spacing       = (int)(2 * ballRadius + 1);
	offset        = 0;
	setBackground(null);
	buffer        = null;
    }

    /**
    Just mark that the component needs a repaint, but remember do the paint
    myself.
    */
    public void repaint() {
        // While paint() runs, a request is only recorded. paint() issues it itself at the end, so
        // no request is lost and none is queued in the middle of a frame.
        if (painting) {
            repaintPending = true;
        } else {
	    super.repaint();
        }
    }

    /**
    Use paint() to do all the work.
    */
    public void update(java.awt.Graphics g) {
      try {
        paint(g);
      } catch(BallHolder$IOException ex) {
      }
    }

    /**
    @return the Y-coordinate of the stack for the object whith the given index.
    */
    private final double computeY(int index) {
      try {
        // The last item sits half a spacing above the bottom edge and earlier items stack upward.
        // For example, height 100, spacing 14, 3 items, index 0 gives 100 - 14*2.5 = 65. A
        // positive offset lowers every target.
        return height - spacing*(items.size() - 1 - index + 0.5)
            + offset;
      } catch(BallHolder$IOException ex) {
      }
      return 0;
    }

    public synchronized void paint(java.awt.Graphics g) {
        painting = true;
        repaintPending = false;
  
        java.awt.Dimension d = getSize();
        if ((d.width != width) || (d.height != height) || (buffer == null)) {
  	    width  = d.width;
	    height = d.height;
	    buffer = createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        }

        // The first frame after an idle period gets dt 0, so balls don't jump by the idle time.
        if (lastPaintTime < 0) lastPaintTime = System.currentTimeMillis();
        
        long t = System.currentTimeMillis();
        double dt = (t - lastPaintTime)/1000.0;
        lastPaintTime = t;
        
	bufferGraphics.setColor(java.awt.Color.black);
	bufferGraphics.fillRect(0, 0, width, height);
	for (int i=items.size()-1; i>=0; i--) {
	   BilliardBall ball = (BilliardBall)items.elementAt(i);
	   double[] position = ball.getPosition().getValues();
	   double   targetHeight = computeY(i);
	   
	   // hovering over the stack: gravitate down
	   if (position[1] < targetHeight) {
	       repaintPending = true;
	       ball.decelerate(dt, -100);
	   }
	   
	   // would penetrate stack: raise to ground level
	   if (position[1] > targetHeight) {
	       position[1] = targetHeight;
	       ball.setMotion(1, 0, DoubleVector.parse("0,1"));
	       repaintPending = true;
	   }
	   
	   ball.paintAtTime(bufferGraphics, 0, true);
	}
	
	// Insert the off-screen image into the on-screen graphics context.
	g.drawImage(buffer, 0, 0, null);

	// After an add, the stack slides back up one pixel per frame, and frames keep coming until
	// offset reaches 0.
	if (offset > 0) {
	    repaintPending = true;
	    offset--;
	}

  	painting = false;
  	// Once nothing moves, the clock is reset so the next animation starts again with dt 0.
  	if (repaintPending) {
  		repaint();
        } else lastPaintTime = -1;
    }

    /**
     * Both collections are replaced together so the map and the list never disagree.
     */
    public synchronized void clear() {
      try {
      itemsByKey = new java.util.Hashtable();
      items      = new java.util.Vector();
      repaint();
      } catch(BallHolder$IOException ex) {
      }
    }

    /**
    Adds a paintable copy of the given ball to the stack.
    */
    @Override
    public synchronized void addBall(int pocketNumber, BilliardBall ball) {
      try {
        // Store a copy of the ball for painting.
      ball = ball.copy();
      items.addElement(ball); 
      // Lowers every target by one spacing to make room. paint() then drains the offset.
      offset += spacing;

      ball.setActive(false);
      ball.setPosition(DoubleVector.parse(""+width/2+","
	  + computeY(items.size()-1)));
      ball.setMotion(0,0,DoubleVector.parse("0,1"));
      // The key is the pocket number as text. A second ball under the same number replaces the map
      // entry but stays in items.
      itemsByKey.put(""+pocketNumber, ball);
      
      repaint();
      } catch(BallHolder$IOException ex) {
      }
  }

  /**
  Removes the ball stored under the given number from the stack.
  */
  public synchronized void removeBall(int pocketNumber) {
      BilliardBall ball = (BilliardBall)itemsByKey.get(""+pocketNumber);
      // An unknown number leaves the stack unchanged.
      if (ball != null) {
	  items.removeElement(ball);
          itemsByKey.remove(""+pocketNumber);
	  repaint();
      }
    }

  public void setSpacing(double ballRadius) {
    try {
    spacing = (int)(2 * ballRadius + 1);
    } catch(BallHolder$IOException ex) {
    }
  }

  public java.awt.Dimension preferredSize() {
      try {
      return new java.awt.Dimension(prefWidth, prefHeight);
      } catch(BallHolder$IOException ex) {
      }
      return null;
  }
}
