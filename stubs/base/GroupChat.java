// Stand-in for the group-chat host's chat and its connection to the game server: not the host
// itself, only what the module calls, done plainly.
package base;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import javax.imageio.ImageIO;

public class GroupChat {
    /** The names of the resources loaded so far. */
    public static final Vector<String> loadedResources = new Vector<>();

    /** Loads the named resources for their owner; the stand-in keeps the name. */
    public static void loadResources(String name, Object owner) {
        loadedResources.add(name);
    }

    /** Gives the text back unchanged: the stand-in decodes nothing. */
    public static String decodeForObfuscatorBug(String text) {
        return text;
    }

    /** Prints a line to the host's console. */
    public static void out(String line) {
        System.out.println(line);
    }

    /** Sends a line to the game server; the stand-in prints it. */
    public void put(String line) {
        System.out.println("to server: " + line.replace('\0', ' '));
    }

    /** Returns the image of the class-path resource at the given path. */
    public KImage getImage(String path) {
        try {
            return new KImage(ImageIO.read(GroupChat.class.getClassLoader().getResource(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Moves the chat to the given location; the stand-in says where. */
    public void moveToUniquePosition(Object location, boolean unique) {
        System.out.println("moving to " + location + (unique ? " (unique)" : ""));
    }
}
