// Stand-in for the group-chat host's window, in which a module shows its table.
package base;

public class GroupFrame extends java.awt.Frame {
    /** Registers the module with this frame, which shows its id as the title. */
    public void registerModule(String id) {
        setTitle(id);
    }
}
