// Stand-in for the group-chat host's image holder.
package base;

import java.awt.Image;

public class KImage {
    private final Image image;

    public KImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
