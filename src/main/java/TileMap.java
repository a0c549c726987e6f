/*
 * Loads a binary map resource with three parts. The first defines cells, each a list of image
 * indices with x and y offsets. The second is a grid of rows holding cell indices with their own
 * placement offsets, and the third holds three font metrics. Only cells placed in selected rows
 * mark their images in usedImages, which the constructors hand to TileSet. Once the TileSet
 * exists, each cell's bounding box and average center are computed from image sizes. The draw
 * methods place one grid entry's images relative to screen coordinates, optionally culling them,
 * and reuse shared scratch fields on every call.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class TileMap{
    /**
     * Indexed by cell and then by image within that cell; each offset is relative to the position
     * where the cell is drawn.
     */
    public short[][]  imageIndices, xOffsets, yOffsets;
    /**
     * Indexed by row and then column: tileGrid holds the cell index placed there and the two
     * offset arrays hold that placement's position.
     */
    public short[][]  tileGrid, xGridOffsets, yGridOffsets;
    /**
     * Per-cell arrays filled by computeBounds and computeCenters, indexed by cell like
     * imageIndices.
     */
    public short[]    minX, maxX, minY, maxY, centerX, centerY;
    public int[]      cellWidths, cellHeights;
    public TileSet   tileSet               = null;
    public int        lineHeight=0, spaceWidth=0, charSpacing=0;
    /**
     * Scratch fields that each draw call overwrites, so two draws on one map must not run at once.
     */
    private short     cellIndex, cellX, cellY;
    private int       imageCount;
    private short     imageIndex, imageX, imageY;
    private int       currentImageSet;
    public short      tileWidth, tileHeight;
    /**
     * The map is loaded before the TileSet is built because loadMap fills usedImages with the
     * image indices the selected cells use, and the TileSet receives that array.
     */
    public TileMap(MIDlet midlet, String mapPath, String bitmap, int frameWidth, int frameHeight, int variant, boolean[] rows, boolean scaled) {
        this.tileWidth  = (short)frameWidth;
        this.tileHeight = (short)frameHeight;
        // Image indices are read as unsigned bytes, so 256 flags cover every index a cell can
        // name.
        boolean[] usedImages = new boolean[256];
        this.loadMap(midlet, mapPath, rows, usedImages, scaled);
        this.tileSet = new TileSet(midlet, bitmap, variant, usedImages, scaled);
        // Bounds and centers read image sizes from the TileSet, so both must follow its creation.
        this.computeBounds();
        this.computeCenters();
    }
    /**
     * Same as the other constructor except that TileSet receives a flag per image set instead of
     * one variant.
     */
    public TileMap(MIDlet midlet, String mapPath, String bitmap, int frameWidth, int frameHeight, boolean[] imageSets, boolean[] rows, boolean scaled) {
        this.tileWidth  = (short)frameWidth;
        this.tileHeight = (short)frameHeight;
        boolean[] usedImages = new boolean[256];
        this.loadMap(midlet, mapPath, rows, usedImages, scaled);
        this.tileSet = new TileSet(midlet, bitmap, imageSets, usedImages, scaled);
        this.computeBounds();
        this.computeCenters();
    }
    /**
     * A row index past the end falls back to row 0 and a column index past the end wraps, so
     * column 6 in a 4-column row becomes 2; imageSet picks the image set explicitly, unlike
     * drawTile.
     */
    public final void drawTileMode(Graphics g, int ix, int iy, int imageSet, int scrX, int scrY, int clipMode) {
        if(ix >= this.tileGrid.length) ix = 0;
        if(iy >= this.tileGrid[ix].length) iy %= this.tileGrid[ix].length;
        this.cellIndex = tileGrid[ix][iy];
        this.cellX = xGridOffsets[ix][iy];
        this.cellY = yGridOffsets[ix][iy];
        // Modes 1 and 2 skip the whole cell unless its bounding box overlaps 0 to tileWidth
        // horizontally and 0 to tileHeight vertically; with tileWidth 16, a left edge of 20 gives
        // 20-16=4 > 0, so nothing is drawn.
        if(clipMode==1 || clipMode==2) {
            if(!(scrX+cellX+(minX[this.cellIndex]-tileWidth)<=0  && scrX+cellX+maxX[this.cellIndex]>=0 &&
                    scrY+cellY+(minY[this.cellIndex]-tileHeight)<=0 && scrY+cellY+maxY[this.cellIndex]>=0)) {
                return;
            }
        }
        this.imageCount = this.imageIndices[this.cellIndex].length;
        for(int i=0;i<this.imageCount;i++) {
            this.imageIndex = this.imageIndices[this.cellIndex][i];
            this.imageX = this.xOffsets[this.cellIndex][i];
            this.imageY = this.yOffsets[this.cellIndex][i];
            // Mode 2 applies the same overlap test to each image using its own width and height;
            // other modes draw every image of the cell.
            if(clipMode==2) {
                if(!(scrX+imageX+cellX-tileWidth<=0  && scrX+imageX+cellX+tileSet.images[imageSet][this.imageIndex].getWidth()>=0 &&
                        scrY+imageY+cellY-tileHeight<=0 && scrY+imageY+cellY+tileSet.images[imageSet][this.imageIndex].getHeight()>=0)) {
                    continue;
                }
            }
            // MIDP treats anchor 0 as TOP|LEFT, so the summed offsets place each image's top-left
            // corner.
            g.drawImage(tileSet.images[imageSet][this.imageIndex], scrX+imageX+cellX, scrY+imageY+cellY, 0);
        }
    }
    public final void drawTile(Graphics g, int ix, int iy, int scrX, int scrY, int clipMode) {
        if(ix >= this.tileGrid.length) ix = 0;
        if(iy >= this.tileGrid[ix].length) iy %= this.tileGrid[ix].length;
        this.cellIndex = tileGrid[ix][iy];
        this.cellX = xGridOffsets[ix][iy];
        this.cellY = yGridOffsets[ix][iy];
        if(clipMode==1|| clipMode ==2){
          if(!(scrX+cellX+(minX[this.cellIndex]-tileWidth)<=0  && scrX+cellX+maxX[this.cellIndex]>=0 &&
               scrY+cellY+(minY[this.cellIndex]-tileHeight)<=0 && scrY+cellY+maxY[this.cellIndex]>=0)) {
            return;
          }
        }
        this.imageCount = this.imageIndices[this.cellIndex].length;
        // The current image set is read once per call, so a change to tileSet.imageSet takes
        // effect on the next draw.
        this.currentImageSet = tileSet.imageSet;
        for(int i=0;i<this.imageCount;i++){
          this.imageIndex = this.imageIndices[this.cellIndex][i];
          this.imageX = this.xOffsets[this.cellIndex][i];
          this.imageY = this.yOffsets[this.cellIndex][i];
          if(clipMode==2){
            if(!(scrX+imageX+cellX-tileWidth<=0  && scrX+imageX+cellX+tileSet.images[currentImageSet][this.imageIndex].getWidth()>=0 &&
                 scrY+imageY+cellY-tileHeight<=0 && scrY+imageY+cellY+tileSet.images[currentImageSet][this.imageIndex].getHeight()>=0)) {
            continue;
            }
          }
          g.drawImage(tileSet.images[currentImageSet][this.imageIndex], scrX+imageX+cellX, scrY+imageY+cellY, 0);
        }
    }
    /**
     * Uses the same index wrapping as the draw methods and returns the width computeBounds found
     * for the cell placed there.
     */
    public final int getCellWidth(int ix, int iy) {
        if(ix>=this.tileGrid.length) ix = 0;
        if(iy>=this.tileGrid[ix].length) iy %= this.tileGrid[ix].length;
        return cellWidths[tileGrid[ix][iy]];
    }
    public final int getCellHeight(int ix, int iy) {
        if(ix>=this.tileGrid.length) ix = 0;
        if(iy>=this.tileGrid[ix].length) iy %= this.tileGrid[ix].length;
        return cellHeights[tileGrid[ix][iy]];
    }
    public final int getRows(){
        return tileGrid.length;
    }
    public final int getColumnCount(int ix){
        return tileGrid[ix].length;
    }
    /**
     * Advances a column index in the given row: option 0 wraps and option 1 clamps to the last
     * column, so in a 5-column row, 4 becomes 0 or stays 4; any other option returns the
     * incremented value unchecked.
     */
    public final int nextCell(int ix, int iy, int option) {
        if(ix>=this.tileGrid.length) ix = 0;
        iy++;
        if(option==0) {
            if(iy>=this.tileGrid[ix].length) iy %= this.tileGrid[ix].length;
        } else if(option==1) {
            if(iy>=this.tileGrid[ix].length) iy = this.tileGrid[ix].length-1;
        }
        return iy;
    }
    /**
     * Reads the cell section and the grid section, each with its own offset format, then the font
     * metrics; any exception is swallowed after closing the streams, leaving whatever was read up
     * to that point.
     */
    private void loadMap(MIDlet midlet, String mapPath, boolean[] rows, boolean[] usedImages, boolean scaled) {
        DataInputStream s = null;
        boolean xOffsetsIncr = false;
        boolean yOffsetsIncr = false;
        boolean xGridOffsetsIncr = false;
        boolean yGridOffsetsIncr = false;
        InputStream t = null;
        // Flags the cells placed in selected rows; cell indices from the grid must be below 512.
        boolean[] selectedTiles = new boolean[512];
        try{
            //Load the map
            t = midlet.getClass().getResourceAsStream(mapPath);
            s = new DataInputStream(t);
            // Header bytes that are read only to advance the stream.
            s.readByte();
            s.readByte(); s.readByte();
            s.readByte(); s.readByte(); s.readByte(); s.readByte();
            short cellCount = s.readShort();
            // Offset encodings: 1 uses a signed byte per coordinate, 2 a short, 3 chooses byte or
            // short per axis from flag bits, and 4 packs two 12-bit values into three bytes; any
            // other value reads no offset bytes and leaves offsets at 0.
            short format = s.readByte();
            if(format == 3) {
                byte flags1 = s.readByte();
                // Bits 0 and 1 choose a short rather than a byte for cell x and y offsets.
                xOffsetsIncr = (flags1&0x01)==0x01;
                yOffsetsIncr = (flags1>>1&0x01)==0x01;
                xGridOffsetsIncr = (flags1>>2&0x01)==0x01;
                yGridOffsetsIncr = (flags1>>3&0x01)==0x01;
            }
            this.imageIndices = new short[cellCount][];
            this.xOffsets = new short[cellCount][];
            this.yOffsets         = new short[cellCount][];
            for(int i=0;i<cellCount;i++){
                // Counts are unsigned bytes, so a cell holds at most 255 images.
                short cellImageCount = (short)s.readUnsignedByte();
                this.imageIndices[i] = new short[cellImageCount];
                this.xOffsets[i] = new short[cellImageCount];
                this.yOffsets[i] = new short[cellImageCount];
                for(int j=0;j<cellImageCount;j++){
                    this.imageIndices[i][j] = (short)s.readUnsignedByte();
                    if(format==1){
                        this.xOffsets[i][j] = s.readByte();
                        this.yOffsets[i][j] = s.readByte();
                    }
                    else if(format==2){
                        this.xOffsets[i][j] = s.readShort();
                        this.yOffsets[i][j] = s.readShort();
                    }
                    else if(format==3){
                        this.xOffsets[i][j] = xOffsetsIncr?s.readShort():s.readByte();
                        this.yOffsets[i][j] = yOffsetsIncr?s.readShort():s.readByte();
                    }
                    else if(format==4){
                        byte b = s.readByte();
                        byte c = s.readByte();
                        byte d = s.readByte();
                        // In format 4, the high nibble of b supplies bits 8 to 11 of x and the low
                        // nibble supplies them for y; c and d are the low bytes.
                        this.xOffsets[i][j] = (short)(((b>>4)&0x0F)<<8|(c&0xFF));
                        // Sign-extends the 12-bit value: 4095 becomes -1 and 2049 becomes -2047,
                        // while 2048 itself stays positive.
                        this.xOffsets[i][j] = this.xOffsets[i][j]>2048?(short)(this.xOffsets[i][j]-4096):this.xOffsets[i][j];
                        this.yOffsets[i][j] = (short)(((b>>0)&0x0F)<<8|(d&0xFF));
                        this.yOffsets[i][j] = this.yOffsets[i][j]>2048?(short)(this.yOffsets[i][j]-4096):this.yOffsets[i][j];
                    }
                    // Scaled maps double every offset, so 7 becomes 14; the TileSet receives the
                    // same flag.
                    if(scaled){
                        this.xOffsets[i][j]<<=1;
                        this.yOffsets[i][j]<<=1;
                    }
                }
            }
            // Three more skipped bytes come before the grid section's row count.
            s.readByte(); s.readByte(); s.readByte();
            short rowCount = s.readShort();
            //The grid rows below are read with their own section's format
            short gridFormat = s.readByte();
            if(gridFormat==3){
                // Only bits 2 and 3 of this flag byte are used, choosing short or byte for the
                // grid x and y offsets.
                byte flags2 = s.readByte();
                xGridOffsetsIncr = ((flags2>>2)&0x01)==0x01;
                yGridOffsetsIncr = ((flags2>>3)&0x01)==0x01;
            }
            //Create the tile grid and offsets
            this.tileGrid = new short[rowCount][];
            this.xGridOffsets     = new short[rowCount][];
            this.yGridOffsets     = new short[rowCount][];
            for(int i=0;i<rowCount;i++){
                // Each row has its own column count, so rows may differ in length.
                short columnCount = (short)s.readUnsignedByte();
                this.tileGrid[i] = new short[columnCount];
                this.xGridOffsets[i] = new short[columnCount];
                this.yGridOffsets[i] = new short[columnCount];
                for(int j=0;j<columnCount;j++){
                    // Cell indices are read as signed shorts and also index selectedTiles below.
                    this.tileGrid[i][j] = s.readShort();
                    // A null rows marks every referenced cell. Otherwise only rows whose
                    // flag is set mark their cells, so the row count must not exceed the array
                    // length.
                    if(rows == null || rows[i]) selectedTiles[tileGrid[i][j]] = true;
                    if(gridFormat==1){
                        this.xGridOffsets[i][j] = s.readByte();
                        this.yGridOffsets[i][j] = s.readByte();
                    }
                    else if(gridFormat==2){
                        this.xGridOffsets[i][j] = s.readShort();
                        this.yGridOffsets[i][j] = s.readShort();
                    }
                    else if(gridFormat==3){
                        this.xGridOffsets[i][j] = xGridOffsetsIncr?s.readShort():s.readByte();
                        this.yGridOffsets[i][j] = yGridOffsetsIncr?s.readShort():s.readByte();
                    }
                    else if(gridFormat==4){
                        byte b = s.readByte();
                        byte c = s.readByte();
                        byte d = s.readByte();
                        this.xGridOffsets[i][j] = (short)(((b>>4)&0x0F)<<8|(c&0xFF));
                        this.xGridOffsets[i][j] = this.xGridOffsets[i][j]>2048?(short)(this.xGridOffsets[i][j]-4096):this.xGridOffsets[i][j];
                        this.yGridOffsets[i][j] = (short)(((b>>0)&0x0F)<<8|(d&0xFF));
                        this.yGridOffsets[i][j] = this.yGridOffsets[i][j]>2048?(short)(this.yGridOffsets[i][j]-4096):this.yGridOffsets[i][j];
                    }
                    if(scaled){
                        this.xGridOffsets[i][j]<<=1;
                        this.yGridOffsets[i][j]<<=1;
                    }
                }
            }
            //The font metrics: line height, spacing after each glyph, width of a space
            s.readByte(); s.readByte(); s.readByte();
            // Read as signed bytes, so each metric ranges from -128 to 127.
            lineHeight = s.readByte();
            charSpacing = s.readByte();
            spaceWidth = s.readByte();
            // The stream is closed here on success; on failure the catch below closes both
            // streams.
            s.close(); s = null;
        } catch (Exception e) {
            if (t != null) {
                try {
                     t.close();
                } catch (Exception ee) {}
            }
            if (s != null) {
                try {
                     s.close();
                } catch (Exception ee) {}
            }
        }
        // Marks every image of each selected cell as used; a cell placed in several selected rows
        // sets the same flags again.
        for(int i=0;i<imageIndices.length;i++){
            if(selectedTiles[i]){
                for(int j=0;j<imageIndices[i].length;j++){
                    usedImages[imageIndices[i][j]] = true;
                }
            }
        }
    } /*loadMap*/
    /**
     * Each center is the average of the image centers in the cell, measured in image set 0, so
     * offsets 0 and 10 with widths 8 and 4 give (4+12)/2 = 8; images missing from set 0 add
     * nothing but still count in the divisor, and an empty cell gets 0.
     */
    private void computeCenters(){
        int length = imageIndices.length;
        centerX = new short[length];
        centerY = new short[length];
        int sumX = 0; int sumY = 0;
        //Calculate the center of all cells
        for(int i=0;i<length;i++){
            sumX = 0; sumY = 0;
            //For each image at this cell
            for(int j=0;j<imageIndices[i].length; j++){
                if(tileSet.images[0][imageIndices[i][j]]==null) continue;
                sumX += xOffsets[i][j] + (tileSet.images[0][imageIndices[i][j]].getWidth()>>1);
                sumY += yOffsets[i][j] + (tileSet.images[0][imageIndices[i][j]].getHeight()>>1);
            }
            if(imageIndices[i].length>0){
                sumX /= imageIndices[i].length;
                sumY /= imageIndices[i].length;
            }
            centerX[i] = (short)sumX;
            centerY[i] = (short)sumY;
        }
    }
    /**
     * Builds each cell's bounding box from its image offsets and sizes in the current image set,
     * where a missing image counts with size 0 at its offset; images at x 0 width 8 and x 10 width
     * 4 give minX 0, maxX 14 and width 14.
     */
    private void computeBounds(){
        int length = imageIndices.length;
        int imageSet = tileSet.imageSet;
        int w = 0; int h = 0;
        minX =  new short[length];
        maxX =  new short[length];
        minY =  new short[length];
        maxY =  new short[length];
        cellWidths =  new int[length];
        cellHeights = new int[length];
        /*each cell*/
        for(int i=0;i<length;i++){
            int length1 = imageIndices[i].length;
            // A negative image set or an empty cell leaves the box, and so its width and height,
            // at 0.
            minY[i] = maxX[i] = maxY[i]= minX[i] = 0;
            //If an image set is selected and the cell has images
            if(imageSet>-1       &&
               length1>0        ){
              w = 0;
              h = 0;
                minX[i]  = xOffsets[i][0];
                if(tileSet.images[imageSet][imageIndices[i][0]]!=null) w = tileSet.images[imageSet][imageIndices[i][0]].getWidth();
                maxX[i]  = (short)(xOffsets[i][0]+w);
                minY[i]  = yOffsets[i][0];
                if(tileSet.images[imageSet][imageIndices[i][0]]!=null) h = tileSet.images[imageSet][imageIndices[i][0]].getHeight();
                maxY[i]  = (short)(yOffsets[i][0]+h);
                for(int j=1;j<length1;j++){
                  /*each image*/
                    w = 0;
                    h = 0;
                    if(xOffsets[i][j]<minX[i]) minX[i] = xOffsets[i][j];
                    if(tileSet.images[imageSet][imageIndices[i][j]]!=null) w = tileSet.images[imageSet][imageIndices[i][j]].getWidth();
                    if((xOffsets[i][j]+w) > maxX[i]) maxX[i] = (short)(xOffsets[i][j]+w);
                    if(yOffsets[i][j]<minY[i]) minY[i] = yOffsets[i][j];
                    if(tileSet.images[imageSet][imageIndices[i][j]]!=null) h = tileSet.images[imageSet][imageIndices[i][j]].getHeight();
                    if((yOffsets[i][j]+h) > maxY[i]) maxY[i] = (short)(yOffsets[i][j]+h);
                }
            }
            cellWidths[i] = maxX[i]-minX[i];
            cellHeights[i] = maxY[i]-minY[i];
        }
    }
}
