import base.GroupChat;
import base.GroupFrame;
import base.KImage;

import normelor.NormelorManager$ParseException;

import java.util.StringTokenizer;

public class GameCommandHandler implements CommandHandler {
    public GroupChat chat;
    private GroupFrame frame;
    
    private String separator = "\u0000";
    
    private static final String INIT_COMMAND      = "i";
    private static final String FINISH_COMMAND    = "f";
    private static final String ACK_COMMAND       = "h";
    private static final String BROADCAST_COMMAND = "b";
    
    private BilliardGamePanel table;
    
    private String moduleId;
    
    // Load the module's resources.
    static {try {GroupChat.loadResources(
	GroupChat.decodeForObfuscatorBug(					
	ResourceKeys.prefix + ResourceKeys.middle + ResourceKeys.suffix)
	,null);
    } catch(NormelorManager$ParseException ex) {}}

    /**
    Initializes this CommandHandler instance.
    */
    public void init(GroupChat chat, GroupFrame frame, String moduleId) 
    {
        this.chat   = chat;
        this.frame  = frame;
        this.moduleId = moduleId;
        if (frame != null) frame.registerModule(this.moduleId);
    }
    
    public void stopTable() {
        // Tell the current table to stop
        if (table != null) {
            table.stopRequests = 2;
            // Give it some time...
            for (int i=0; i<10; i++) {
                try {Thread.sleep(70);} catch(Exception ex) {}
                if (table.stopRequests == 0) return;
            }
            // It seems to have problems... Maybe we even have to kill it.
            if (table.stopRequests != 0) {
                GroupChat.out("Killing Normelor-Thread by hard.");
                table.thread.stop();
                table.canvas.thread.stop();
            }
        }
    }
    
    private String tableName;
    // Route commands into the tables system
    public void send(String command) {
      try {
        chat.put(BROADCAST_COMMAND + separator + tableName + separator +
            command);
      } catch(NormelorManager$ParseException ex) {
      }
    }
    
    public void receive(String buffer) {
      try {
	StringTokenizer s = new StringTokenizer(buffer, separator);
	
	handleCommand(s);
      } catch(NormelorManager$ParseException ex) {
      }
    }
    
    public void handleCommand(StringTokenizer s) {
        String cmd = s.nextToken();
        
        try {
          if (cmd.equals(INIT_COMMAND)) {
              tableName = s.nextToken();
              int tableSeats    = Integer.parseInt(s.nextToken());
              int tableSeatNo   = Integer.parseInt(s.nextToken());
              
              // Create the table on the first initialisation.
              if (table == null) 
                table = new BilliardGamePanel(
                  this, frame, tableSeats, tableSeatNo);

                table.enqueue("bd", s);

                send(ACK_COMMAND);
          } else {
              // Send rest of the stringtokenizer to waiting queue
              if (cmd.equals(FINISH_COMMAND)) {
                  if (table != null) table.enqueue(cmd, s);
                  
                  // Client finalizes this table.
                  table = null;
              } else {
                  if (table != null) 
                  table.enqueue(cmd, s);
                  else {
                      GroupChat.out("ERROR: Received Command for nonexistent Billardtable.");
                      while (s.hasMoreTokens()) GroupChat.out(s.nextToken() + "!>");
                  }
              }
          }
        } catch (Exception ex) {
          GroupChat.out("ERROR: exception in NormelorGameManager treating: " + ex);
          ex.printStackTrace();
        }
    }

    // Helper: asks the chat for the image.
    public KImage getHostImage(String path) { 
      try {
        return chat.getImage(path);
      } catch(NormelorManager$ParseException ex) {
      }
      return null;
    }

    // Returns the AWT image for the given path.
    public java.awt.Image loadImage(String path) {
     try {
       return getHostImage(path).getImage();
     } catch(NormelorManager$ParseException ex) {
     }
      return null;
    }
    
    // Moves the chat to a unique position built from the given location.
    public void placeBall(String location) {
      try {
        ObjectLocation objectLocation =
          ObjectLocation.fromString(location, chat);
        chat.moveToUniquePosition(objectLocation, true);
      } catch(NormelorManager$ParseException ex) {
      }
    }

}
