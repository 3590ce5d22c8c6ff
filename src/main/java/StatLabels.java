/**
 * The module's string table, which is kept hidden: it holds no label text and gives each key back
 * as text.
 */
public class StatLabels {
    public static String get(int key) {
        return String.valueOf(key);
    }
}
