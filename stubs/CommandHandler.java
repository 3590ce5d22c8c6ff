// Stand-in for the group-chat host's interface of a module that it loads.
import base.GroupChat;
import base.GroupFrame;

public interface CommandHandler {
    /** Hands the module the chat and the frame it shows in, under its id. */
    public void init(GroupChat chat, GroupFrame frame, String moduleId);

    /** Hands the module a line from the game server. */
    public void receive(String line);

    /** Tells the module to stop its table. */
    public void stopTable();
}
