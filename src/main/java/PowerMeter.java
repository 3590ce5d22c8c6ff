/*
 * Draws a vertical power bar showing a level from 0 to 1, a marked band between two bounds, and a
 * fading red frame used as a flash. The bar is prerendered twice, once with the plain images and
 * once with the highlighted ones. Both images are rebuilt only when marked dirty by setBounds,
 * image loading or a resize. paint copies only the strip between the previously drawn level and
 * the new one, from the highlighted or plain image, into a working buffer and then shows that
 * buffer. startFlash shows the brightest frame colour until endFlash starts a timed fade, and
 * paint keeps repainting itself until the fade ends.
 */
import normelor.PowerBar$ArrayOutOfBoundsException;

public class PowerMeter extends java.awt.Component {

    /**
     * Length of the fade after endFlash; paint maps the elapsed time over this span onto
     * flashColors.
     */
    private static final int FLASH_DURATION_MS = 600;
    
    private int prefWidth  = 0;
    private int prefHeight = 0;

    private int width=0;
    private int height=0;
    
    /**
     * barWidth is fixed at 8 and margin centres the bar horizontally, so width 20 gives margin 6.
     * The same margin is also used above and below the bar.
     */
    private int barWidth;
    private int margin;
    
    private double level;
    // Bounds drawn onto the bar.
    private double lowerBound;
    private double upperBound;
    
    /**
     * Set whenever the prerendered plain and highlighted images must be redrawn; paint clears it
     * after redrawing them.
     */
    private boolean dirty = true;

    // Double buffering...
    private java.awt.Image    staticBuffer;
    /**
     * staticBuffer holds the plain bar and flashBuffer the highlighted one. buffer is the working
     * image copied to the screen. All three are the component's size.
     */
    private java.awt.Image    flashBuffer;
    private java.awt.Image    buffer;
    private java.awt.Graphics bufferGraphics;
    
    private java.awt.Image bar_ok0;
    private java.awt.Image bar_ko0;
    private java.awt.Image bar_trend0;
  
    private java.awt.Image bar_ok1;
    private java.awt.Image bar_ko1;
    private java.awt.Image bar_trend1;
    
    /**
     * 24 shades of red fading to black; paint picks one by fade time.
     */
    private java.awt.Color[] flashColors = new java.awt.Color[] {
	new java.awt.Color(250, 0, 0), new java.awt.Color(245, 0, 0), 
	new java.awt.Color(230, 0, 0), new java.awt.Color(225, 0, 0), 
	new java.awt.Color(220, 0, 0), new java.awt.Color(215, 0, 0), 
	new java.awt.Color(210, 0, 0), new java.awt.Color(205, 0, 0), 
	new java.awt.Color(200, 0, 0), new java.awt.Color(190, 0, 0), 
	new java.awt.Color(180, 0, 0), new java.awt.Color(170, 0, 0), 
	new java.awt.Color(160, 0, 0), new java.awt.Color(150, 0, 0), 
	new java.awt.Color(140, 0, 0), new java.awt.Color(130, 0, 0), 
	new java.awt.Color(120, 0, 0), new java.awt.Color(110, 0, 0), 
	new java.awt.Color(100, 0, 0), new java.awt.Color(85, 0, 0), 
	new java.awt.Color(65, 0, 0), new java.awt.Color(40, 0, 0), 
	new java.awt.Color(20, 0, 0), java.awt.Color.black
    };
    
    // Index of the current flash colour in flashColors, -1 if none.
    private int flashIndex  = -1;
    
    // Start time of the fading flash, -1 if none.
    private long flashStart = -1;
      
    private boolean painting = false;
    private boolean repaintPending = false;
    /**
     * Pixel row of the level last drawn into buffer. -1 means buffer must first be refilled from
     * the plain bar.
     */
    private int lastY = -1;

    public PowerMeter(GameCommandHandler main, int aWidth, int aHeight)
    {
	width = aWidth;
	height = aHeight;
        
	prefWidth  = aWidth;
	prefHeight = aHeight;

	barWidth = 8;
	// Integer division: when width minus 8 is odd, the extra pixel ends up on the right.
	margin = (width - barWidth)/2;
	
	setBackground(null);
	
	level   = 0.0;
	
	// drawBar checks these images for null and falls back to a filled rectangle if any is missing.
	bar_ok0    = main.loadImage("pics/table/bar_ok0.gif");
	bar_ko0    = main.loadImage("pics/table/bar_ko0.gif");
	bar_trend0 = main.loadImage("pics/table/bar_trend0.gif");
	bar_ok1    = main.loadImage("pics/table/bar_ok1.gif");
	bar_ko1    = main.loadImage("pics/table/bar_ko1.gif");
	bar_trend1 = main.loadImage("pics/table/bar_trend1.gif");
        
        staticBuffer = null;
        flashBuffer = null;
        buffer = null;
	dirty = true;
    }
    
    /**
    Draws the power bar into a given Graphics context (a matching buffer
    image).
    @param enableFlash if set to true, the highlighted bar images are used.
    */
    private final void drawBar(java.awt.Graphics g, boolean enableFlash) {
    try {
      // The clip is reset first because the same Graphics gets narrowed to the bar column further
      // down.
      g.setClip(0,0,width,height);
      g.setColor(java.awt.Color.black);
      g.fillRect(0, 0, width, height);

      java.awt.Image trend, ok, ko;
      if (enableFlash) {
	  ok    = bar_ok1;
	  ko    = bar_ko1;
	  trend = bar_trend1;
	  g.setColor(new java.awt.Color(250,230,30));
      } else {
	  ok    = bar_ok0;
	  ko    = bar_ko0;
	  trend = bar_trend0;
	  g.setColor(new java.awt.Color(30,30,100));
      }
      // setBounds makes lowerBound the larger bound, so yTop lies above yBottom. Height 200,
      // margin 6 and bounds 0.4 and 0.6 give yTop = (int)(188*0.45)+6 = 90 and yBottom =
      // (int)(188*0.65)+6 = 128. The 1.05 places the band 5% of the bar height lower than paint's
      // level scale would.
      int yTop = (int)((height-2*margin) * (1.05 - lowerBound)) + margin;
      int yBottom = (int)((height-2*margin) * (1.05 - upperBound)) + margin;
      
      // Won't draw following bar anyway. Keep the color
      if (ok == null || ko == null || trend == null) {
          // If any of the three images is missing, the whole inner area gets the colour chosen
          // above: yellow when highlighted, dark blue otherwise.
          g.fillRect(margin, margin, width-2*margin,
	      height-2*margin);
      
      // Draw a bar into the upper region with a magnetical trend area
      } else {
	  
	  g.setClip((width - barWidth)/2, margin, barWidth, height-2*margin);
	  
	  // ko fills the bar above yTop and below yBottom, ok fills the band between them, and all
	  // three are scaled to barWidth.
	  g.drawImage(ko, (width - barWidth)/2, margin, barWidth, yTop - margin + 1, this);
	  g.drawImage(ko, (width - barWidth)/2, yBottom, barWidth,
	      height - yBottom - margin, this);
	  g.drawImage(ok, (width - barWidth)/2, yTop, barWidth,
	      yBottom - yTop, this);
      
	  // TREND: Draw just a few pixels...
	  g.drawImage(trend, (width - barWidth)/2, yBottom, this);
          BilliardGamePanel.drawTiled(g,
              trend,
              (width - barWidth)/2, yTop - 20,
              barWidth, 20, width, height);
      }
      } catch(PowerBar$ArrayOutOfBoundsException ex) {
      }
    }
    
    /**
    Just mark that the component needs a repaint, but remember do the paint
    myself.
    */
    public void repaint() {
    try {
        if (painting) {
            repaintPending = true;
        } else {
	    super.repaint();
        }
      } catch(PowerBar$ArrayOutOfBoundsException ex) {
      }
    }

    public boolean imageUpdate(java.awt.Image img,
            int infoflags,
            int x, int y, int width, int height) {
    try {
        // A completed frame marks the prerendered bars dirty, since they were drawn from the
        // images, and stops further updates. Partial loads keep updates coming unless loading
        // aborted or failed.
        if ((infoflags & (FRAMEBITS | ALLBITS)) == 0) {
            if ((infoflags & (ABORT | ERROR)) == 0) {
	        return true;
            } else {
	        return false;
            }
        } 
        dirty = true;
        repaint();
        return false;
    } catch (PowerBar$ArrayOutOfBoundsException ex) {}
    return false;
    }

    /**
    Use paint() to do all the work.
    */
    public void update(java.awt.Graphics g) {
      try {
        paint(g);
      } catch (PowerBar$ArrayOutOfBoundsException ex) {}
    }
    
    public void paint(java.awt.Graphics g) {
        painting = true;
        repaintPending = false;
        
        java.awt.Dimension d = getSize();
        // Any size change recreates all three buffers and recomputes margin from the new width,
        // which forces a full redraw through dirty.
        if ((d.width != width) || (d.height != height) 
        || (staticBuffer == null) || (flashBuffer == null)
        || (buffer == null)) {
  	    width  = d.width;
	    height = d.height;
	    margin = (width - barWidth)/2;
	    staticBuffer = createImage(width, height);
	    flashBuffer  = createImage(width, height);
	    buffer       = createImage(width, height);
            bufferGraphics = buffer.getGraphics();
            dirty = true;
        }

        // Redrawing the prerendered images makes the working buffer stale, so lastY is reset.
        if (dirty) {
            dirty = false;
            java.awt.Graphics staticGraphics = staticBuffer.getGraphics();
            java.awt.Graphics flashGraphics = flashBuffer.getGraphics();
            drawBar(staticGraphics, false);
	    drawBar(flashGraphics, true);
            staticGraphics.dispose();
            flashGraphics.dispose();
            lastY = -1;
        }
        
        // After a refill from the plain bar, lastY = height means no level is shown yet, so the
        // next step copies everything from the bottom up to the level out of the highlighted
        // image.
        if (lastY == -1) {
            bufferGraphics.drawImage(staticBuffer, 0, 0, null);
            lastY = height;
        }

        // Row of the level, rounded, measured up from the bottom margin. Height 200, margin 6 and
        // level 0.5 give 200-94-6 = 100.
        int newY = height - (int)((height-2*margin) * level + 0.5) - margin;
        if (newY != lastY) {
            // Only rows between the old and new position are copied. A rise from row 150 to 100
            // copies rows 100..150 from flashBuffer, and a fall back to 150 restores them from
            // staticBuffer.
            if (lastY > newY) {
                // Level rose: copy the gained part from the highlighted bar
                bufferGraphics.drawImage(
                    flashBuffer,
                    0, newY,
                    width, lastY,
                    0, newY,
                    width, lastY,
                    null);
            } else {
                // Level fell: restore the lost part from the plain bar
                bufferGraphics.drawImage(
                    staticBuffer,
                    0, lastY,
                    width, newY,
                    0, lastY,
                    width, newY,
                    null);
            }
        }
        lastY = newY;
        
        // Check on need for power-bar indicator changes
        if (flashStart > 0) {
            long t = System.currentTimeMillis();
            if (flashStart + FLASH_DURATION_MS <= t) {
                flashStart = -1;
                flashIndex = -1;
            } else {
                // Elapsed time scales onto indexes 0..22, so after 300 ms the index is 300*23/600
                // = 11. Once 600 ms have passed, the flash is switched off.
                flashIndex = (int)(
                  (t-flashStart)*(flashColors.length-1))/FLASH_DURATION_MS;
            }
            // Keeps paint rescheduling itself so the fade advances without outside repaints.
            repaintPending = true;
        }
        
        if (flashIndex >= 0) {
            bufferGraphics.setColor(flashColors[flashIndex]);
            // The flash colour covers the strips left and right of the bar column and the top and
            // bottom margins, framing the bar.
            bufferGraphics.fillRect(0, 0, (width - barWidth)/2, height);
            bufferGraphics.fillRect(width - (width - barWidth)/2,
              0,
              (width - barWidth)/2, height);
            bufferGraphics.fillRect(0,0,width,margin);
            bufferGraphics.fillRect(0,height-margin,width,margin);
        }
        
        // Insert the off-screen image into the on-screen graphics context.
        g.drawImage(buffer, 0, 0, null);
  
        painting = false;
  	if (repaintPending) {
  		repaint();
        }
    }

    /**
     * Shows the brightest colour until endFlash starts the fade.
     */
    public void startFlash() {
    try {
        flashIndex = 0;
        repaint();
    } catch(PowerBar$ArrayOutOfBoundsException ex) {
    }
    }
    public void endFlash() {
        // Starts the fade only if a flash is showing; otherwise it only repaints.
        if (flashIndex >= 0) flashStart = System.currentTimeMillis();
        repaint();
    }

    public double getLevel() {
        return level;
    }
    
    /**
    @param l new level, limited to at most 1
    */
    public void setLevel(double l) {
        // Only values above 1 are clamped; anything else is stored as given. A repaint happens
        // only when the rounded pixel height changes. With 188 pixels, going from 0.500 to 0.502
        // stays at 94 pixels and just stores the value.
        if (l > 1.0) l = 1;
        if (l != level) {
          int oldLevel = (int)((height-2*margin) * level + 0.5);
          int newLevel = (int)((height-2*margin) * l + 0.5);
          if (oldLevel != newLevel) {
              level = l;
              repaint();
          } else level = l;
        }
    }
    
    /**
    @return The distance between actual level and lower bound.
    */
    public double getLowerGap() {
      try {
        // lowerBound is the larger bound from setBounds, so this turns positive once the level
        // passes it.
        return level - lowerBound;
      } catch (PowerBar$ArrayOutOfBoundsException ex) {}
        return 0;
    }

    /**
    @return The distance between actual level and upper bound.
    */
    public double getUpperGap() {
      try {
        // upperBound is the smaller bound, so this turns negative once the level exceeds it.
        return upperBound - level;
      } catch (PowerBar$ArrayOutOfBoundsException ex) {}
        return 0;
    }
    
    /**
    @param l,r 0..1
    */
    public void setBounds(double l, double r) {
        // The arguments are ordered so that l ≤ r. The smaller one then goes to upperBound and the
        // larger to lowerBound, which drawBar uses for the upper edge yTop. upperBound is clamped
        // to 0..1, lowerBound only to at most 1.
        if (l > r) {
          double x=l;
          l = r;
          r = x;
        }
        upperBound = l;
        lowerBound = r;
	if (upperBound > 1) upperBound = 1;
	if (upperBound < 0) upperBound = 0;
	if (lowerBound > 1) lowerBound = 1;
        // The band is drawn into the prerendered images, so they are marked for redrawing.
        dirty = true;
        repaint();
    }
    
    public java.awt.Dimension preferredSize() {
        try {
            return new java.awt.Dimension(prefWidth, prefHeight);
        } catch (PowerBar$ArrayOutOfBoundsException ex) {}
        return null;
    }

}
