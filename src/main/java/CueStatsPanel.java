/*
 * Draws a titled panel of five cue values as horizontal bars on a brown and cream background, and
 * turns mouse presses into action events. setCueStats stores the title and the values and requests
 * a repaint. paint then renders everything into an off-screen buffer, which is rebuilt whenever
 * the component size changes, and copies it to the screen. The repaint override and the painting
 * and repaintPending flags hold back repaints asked for during paint and issue them once paint
 * ends. mousePressed reports the selection and action id last given to setCueStats to the single
 * registered ActionListener.
 */
import base.GroupChat;
import base.TextPanel;

import normelor.QueuePanel$IOException;

public class CueStatsPanel extends java.awt.Component 
implements java.awt.event.MouseListener, Shot {
    private int width;
    private int height;
    private int margin;
    
    /**
     * RGB parts of the brown and cream colours built in the static block and passed to
     * TextPanel.drawTrend when the background is drawn.
     */
    public static final int BROWN_RED    = 146;
    public static final int BROWN_GREEN  = 102;
    public static final int BROWN_BLUE   =  59;
    public static final int CREAM_RED    = 254;
    public static final int CREAM_GREEN  = 230;
    public static final int CREAM_BLUE   = 164;
  
    public static java.awt.Color brown;
    public static java.awt.Color cream;
    static {try {brown = new java.awt.Color(BROWN_RED, BROWN_GREEN, BROWN_BLUE);
      cream = new java.awt.Color(CREAM_RED, CREAM_GREEN, CREAM_BLUE);
      } catch(QueuePanel$IOException ex) {}}
    
    private java.awt.event.ActionListener actionListener = null;
    private String command = null;
    
    private GroupChat chat;

    // The buffer where to draw all the widgets into.
    private java.awt.Image    buffer;
    private static java.awt.Image defaultImage;
    private java.awt.Image    barImage;
    private java.awt.Graphics bufferGraphics;
    
    /**
     * Both come from setCueStats and are only echoed back by mousePressed, in the command string
     * and the event id.
     */
    private int selectedIndex = -1;
    private int actionId      = -1;
    
    /**
     * setCueStats ignores values outside 0..MAX_STAT, and a bar's length is its value over
     * MAX_STAT of the free width.
     */
    public static final int MAX_STAT = 100;
    public static final int BAR_SPACING = 20;
   
    private String title = "";

    /**
     * Five entries, matching the indexes 0..4 that getLabel accepts.
     */
    private int[] stats  = new int[5];

    private boolean painting = false;
    private boolean repaintPending = false;
    
    private java.awt.Font titleFont;
    private java.awt.Font labelFont;

    /**
    Constructs a component which displays the cue properties as bars.
    @param barImage Image used to draw the bars; if null, the shared default
    image is used.
    */
    public CueStatsPanel(int aWidth, int aHeight, 
	java.awt.Image barImage,
	GroupChat chat) {
	titleFont = FontFactory.getFont(true, false, 13);
	labelFont = FontFactory.getFont(false, false, 12);
        this.chat = chat;
	width = aWidth;
	height = aHeight;
	
        setBackground(null);
        addMouseListener(this);
        
        margin = 5;
        
        this.barImage = barImage;
        // Only the first constructed panel sets the shared default, even to null. If the first
        // panel gets image A, a later panel given null also draws with A. If the first gets null,
        // later null panels fall back to the yellow rectangle.
        if (defaultImage == null) defaultImage = barImage;
        if (this.barImage == null) this.barImage = defaultImage;
    }
      
    /**
     * Indexes outside 0..4 get an error text instead of a label, so paint still has something to
     * draw.
     */
    public String getLabel(int i) { try {if ((i >= 5)
        || (i < 0)) {
        return "ERROR: Cue property doesn't exist: " + i;
    } else return StatLabels.get(89 + i);
    } catch(QueuePanel$IOException ex) {} return null;}

    public void setActionListener(java.awt.event.ActionListener x) {
      try {
        actionListener = x;
      } catch(QueuePanel$IOException ex) {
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
      } catch(QueuePanel$IOException ex) {}
    }

    public boolean imageUpdate(java.awt.Image img,
            int infoflags,
            int x, int y, int width, int height) {
    try {
        // Until a frame or the whole image has arrived, returns true to keep receiving updates
        // unless loading aborted or failed. Once a frame is complete it repaints and returns
        // false, so no more updates are asked for.
        if ((infoflags & (FRAMEBITS | ALLBITS)) == 0) {
            if ((infoflags & (ABORT | ERROR)) == 0) {
	        return true;
            } else {
	        return false;
            }
        } 
        repaint();
        return false;
  } catch(QueuePanel$IOException ex) {
  } return false; }

    /**
    Use paint() to do all the work.
    */
    public void update(java.awt.Graphics g) {
      try {
        paint(g);
      } catch(QueuePanel$IOException ex) {}
    }
    
    public void paint(java.awt.Graphics g) {
        painting = true;
        repaintPending = false;
        
        java.awt.Dimension d = getSize();
        // The buffer is sized to the component, so the first paint and any resize rebuild it.
        if ((d.width != width) || (d.height != height)
        || (buffer == null)) {
  	    width  = d.width;
	    height = d.height;
	    
	    buffer = null;
	    bufferGraphics = null;
			 
	    buffer = createImage(width, height);	    
            bufferGraphics = buffer.getGraphics();
        }
	
	TextPanel.drawTrend(bufferGraphics,
  	      width, height, brown, cream);
        
	bufferGraphics.setFont(titleFont);
        bufferGraphics.setColor(java.awt.Color.black);
	bufferGraphics.drawString(title, margin, margin+12);
	
	bufferGraphics.setFont(labelFont);
        
	// Labels and Values
	int labelsEnd=72+2*margin;
        
        // Draw Labels left-aligned
        for (int i=0; i<stats.length; i++) {
	    // Row i's text baseline is at margin+18+36+10+i*15, that is 69, 84, 99, 114 and 129 for
	    // margin 5. Its bar spans 11 pixels starting ten pixels above the baseline.
	    bufferGraphics.drawString(getLabel(i), margin, margin+18+36+10+i*15);
            // Bar length scales the free width by value/MAX_STAT using integer division. At the
            // preferred width 241 with margin 5, the free width is 241-82-10-20 = 129, so a value
            // of 50 gives 64 pixels. The number is drawn 3 pixels past the bar's end.
            int w=(width - labelsEnd  - 2*margin - BAR_SPACING)*stats[i]/MAX_STAT;
            bufferGraphics.drawString(""+stats[i], labelsEnd + w + 3, margin+18+36+10+i*15);

            // Draw Bar (a rectangle)
            if (barImage != null) {
                // Copies the leftmost w by 11 pixels of the bar image, so a shorter bar shows less
                // of the image rather than a squeezed version of it.
                bufferGraphics.drawImage(barImage, labelsEnd, 
                    margin+18+36+i*15,
                    labelsEnd+w, margin+18+36+i*15+11, 
                    0,0,w,11, this);
            } else {
  	        // Without any image, a 7-pixel yellow rectangle inset by 2 pixels stands in for the
  	        // bar, and the colour is reset to black for the next label.
  	        bufferGraphics.setColor(java.awt.Color.yellow);
  	        bufferGraphics.fillRect(labelsEnd, 
                    margin+18+36+i*15+2,
                    w, 7);
  	        bufferGraphics.setColor(java.awt.Color.black);
            }
        }

	// Insert the off-screen image into the on-screen graphics context.
	g.drawImage(buffer, 0, 0, null);
	
        painting = false;
  	// Repaints requested while painting were held back by the repaint override and are issued now.
  	if (repaintPending) {
  		repaint();
        }
    }
    
    // Getter for Bars
    public double getValue(int stat) {
      try {
        // stat indexes the five-entry stats array directly.
        return stats[stat];
      } catch(QueuePanel$IOException ex) {
      }
      return 0.0;
    }
    
    /**
    Sets the title and the values shown by the bars.
    */
    public void setCueStats(String username, String limit, 
	int[] stats, 
	int selected, 
	int actionId, 
	String command) {
        title = username;
        this.command = command;

        int j=0;
        // Copies only as many entries as both arrays hold. An entry outside 0..MAX_STAT keeps its
        // previous value, so {120, 40} leaves stats[0] unchanged and sets stats[1] to 40.
        if (this.stats.length >= stats.length) j = stats.length;
        else j = this.stats.length;
        for (int i=0; i<j; i++) {
            if (stats[i] >= 0 && stats[i] <= MAX_STAT) this.stats[i] = stats[i];
        }
        selectedIndex = selected;
        this.actionId = actionId;
	
        repaint();
    }

    public java.awt.Dimension preferredSize() {
    try {
        // At margin 5 this gives width 241 and height 5+18+36+60+15+5 = 139, covering the title,
        // the gap and five rows of 15 pixels.
        return new java.awt.Dimension(
            margin*2+231, margin+18+36+4*15+15+margin);
    } catch(QueuePanel$IOException ex) {
    } return null;
    }
    
    public void mouseClicked(java.awt.event.MouseEvent e) {}
    public void mouseReleased(java.awt.event.MouseEvent e) {}
    public void mouseEntered(java.awt.event.MouseEvent e) {}
    public void mouseExited(java.awt.event.MouseEvent e) {}
    
    public void mousePressed(java.awt.event.MouseEvent e) {
      int modifiers = e.getModifiers();
      String subcommand = "";
      // Button 1 gives l and any other button gives r; a multi-click turns it into L or R.
      if ((modifiers & java.awt.event.MouseEvent.BUTTON1_MASK) != 0) {
	  subcommand = "l";
      } else {
	  subcommand = "r"; // only 2 mouse-buttons
      }
      if (e.getClickCount() > 1) subcommand = subcommand.toUpperCase();
      
   
      // Fields are joined by NUL characters. Selection 2 and action 7 with a double left click
      // give 2, NUL, 7, NUL, L.
      String command = selectedIndex + "\0"
        + actionId + "\0"
        + subcommand;
   
// The event id is actionId offset by 42, and nothing is sent when no listener is set.
if (actionListener != null) actionListener.actionPerformed(new java.awt.event.ActionEvent(this,
		42+actionId,
		command, modifiers));
    }
}
