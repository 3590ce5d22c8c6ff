/**
 * The pieces of the module's resource name, which GameCommandHandler joins and passes through
 * GroupChat.decodeForObfuscatorBug. The pieces are kept hidden, so they stand empty here.
 */
public interface ResourceKeys {
    public static final String prefix = "";
    public static final String middle = "";
    public static final String suffix = "";
}
