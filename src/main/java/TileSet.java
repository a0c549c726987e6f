import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The images of a TileMap in one or more image sets (a colour or text style each), as
 * images[set][image], null where not loaded. The file holds a byte set count, a short image count,
 * then every image of every set as a short length and that many PNG bytes.
 */
public final class TileSet{
    public Image[][] images  = new Image[0][];
    public int       imageSet = 0;
    /**
     * Loads image set variant alone, and of it only the images marked in used.
     */
    public TileSet(MIDlet midlet, String bitmap, int variant, boolean[] used, boolean scaled) {
        this.imageSet = variant;
        this.load(midlet, bitmap, null, used, scaled);
    }
    /**
     * Loads the image sets marked in sets, the first of them current.
     */
    public TileSet(MIDlet midlet, String bitmap, boolean[] sets, boolean[] used, boolean scaled) {
        // Picks the first set marked in sets. If none is marked, the last index is used.
        for(this.imageSet=0;this.imageSet<sets.length-1 && !sets[this.imageSet];this.imageSet++);
        this.load(midlet, bitmap, sets, used, scaled);
    }
    private void load(MIDlet midlet, String bitmap, boolean[] sets, boolean[] used, boolean scaled) {
        DataInputStream s = null;
        try{
            s = new DataInputStream(midlet.getClass().getResourceAsStream(bitmap));
            // Every set has the same image count, from the short after the set count.
            this.images = new Image[s.readByte()][s.readShort()];
            for(int i=0;i<this.images.length;i++){
                // The variant constructor passes no sets and wants only imageSet. Otherwise a set
                // past the end of sets is skipped.
                boolean wanted = sets==null ? i==this.imageSet : i<sets.length && sets[i];
                for(int j=0;j<this.images[i].length;j++){
                    // Every image is read, wanted or not, to move the stream on to the next one.
                    byte[] data = new byte[s.readShort()];
                    s.readFully(data);
                    // used needs an entry for each image. Any failure stops the load, leaving the
                    // images read so far and null for the rest.
                    if(wanted && used[j]){
                        this.images[i][j] = Image.createImage(data, 0, data.length);
                        // Scaled maps double their offsets, so their images are drawn at twice
                        // the size.
                        if(scaled) this.images[i][j] = doubled(this.images[i][j]);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try { if(s != null) s.close(); } catch (Exception e) {}
        }
    }
    private static Image doubled(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] source = new int[w*h];
        int[] target = new int[4*w*h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        for(int i=0;i<target.length;i++){
            // Target pixel i = y * 2w + x takes source pixel (x/2, y/2). With w = 3, i = 9 is x =
            // 3, y = 1, which maps to source[1].
            target[i] = source[(i/(2*w)>>1)*w + (i%(2*w)>>1)];
        }
        // Processing alpha keeps the transparent pixels.
        return Image.createRGBImage(target, 2*w, 2*h, true);
    }
}
