// Stand-in for the group-chat host's location of an object in the chat.
import base.GroupChat;

public class ObjectLocation {
    private final String text;

    private ObjectLocation(String text) {
        this.text = text;
    }

    /** Returns the location that the text names. */
    public static ObjectLocation fromString(String text, GroupChat chat) {
        return new ObjectLocation(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
