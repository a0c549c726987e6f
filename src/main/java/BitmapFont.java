/*
 * Loads a character set and a string table from a packaged resource and draws text through a
 * TileMap, one tile per character. The constructor and loadStrings read the same header, keep the
 * charset and rebuild charIndex, which maps a char code to its tile position. charWidth, textWidth
 * and drawString share one advance rule, so widths measured by wrapLines match what drawParagraph
 * draws. The public font field must be assigned before any measuring or drawing, and loadStrings
 * must run before getText, keyWidth or drawKey.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

//Simple Bitmap font implementation for use with javax.microedition.lcdui.Graphics 

public final class BitmapFont { 
	/**
	 * texts is filled only by loadStrings, from one value block; keys is filled by the
	 * constructor.
	 */
	private String[] texts; // store program texts in RAM 
	private String[] keys; 

	/**
	 * Indexed by char code, sized to the highest charset code plus one; codes not in the charset
	 * hold -1.
	 */
	public int[] charIndex=null; 
	private String charset; 

	public TileMap font;

	public BitmapFont(MIDlet midlet, String fontFileName) { 
		// load font data from fontFileName 
		DataInputStream is = new DataInputStream(midlet.getClass().getResourceAsStream(fontFileName)); 
		// The three chars and three bytes before the charset are read and discarded; only the
		// charset string is kept.
		try { 
			is.readChar();
			is.readChar(); 
			is.readChar(); 
			is.readByte();
			is.readByte();
			is.readByte();
			charset = is.readUTF(); 

			int size = is.readByte(); 
			keys = new String[size]; 
			is.readChar(); 
			is.readChar(); 
			is.readChar(); 
			is.readShort();
			for (int i = 0; i < keys.length; i++) { // strings 
				keys[i] = is.readUTF(); 
				// Each entry is a UTF key, then an int length, then that many bytes of value data;
				// only the keys are kept here.
				is.skipBytes(is.readInt()); // skip values ! 
			} 
			// A read exception jumps past this call, so charIndex stays null after a failed load.
			buildCharIndex(); 
		} catch (Exception e) {} 
		finally 
			{try {is.close();} catch (Exception e) {}} 
	}//ctor
  
	//////////////////////////////////////////////////////////////////////

	public final void loadStrings(MIDlet midlet, String path, int offset) { 
		DataInputStream is = new DataInputStream(midlet.getClass().getResourceAsStream(path)); 
		try { 
			is.readChar();
			is.readChar(); 
			is.readChar(); 
			is.readByte();
			is.readByte();
			is.readByte();
			charset = is.readUTF();
 
			// Same header as the constructor, but the byte count is discarded and the short read
			// next gives the number of strings.
			is.readByte();
			is.readChar();
			is.readChar(); 
			is.readChar(); 
			short numberOfStrings = is.readShort(); // numberOfStrings 
			texts = new String[numberOfStrings]; 
			// Entries before offset have their value blocks skipped by length; at entry offset the
			// block is read as numberOfStrings UTF strings, with each literal backslash-n turned
			// into a newline. For offset 2, entries 0 and 1 are skipped and entry 2 is read.
			for (int i = 0; i <= offset; i++) { 
				is.readUTF(); // key not needed here 
				int valLength = is.readInt(); 
				if (offset>i) is.skipBytes(valLength); 
				else for (int j = 0; j < numberOfStrings; j++) 
					texts[j] = BitmapFont.replaceAll(is.readUTF(), "\\n", "\n"); 
			}
		} catch (Exception e) {
		} finally { 
			try {is.close();} catch (Exception e) {}
		} 
		// Runs after the finally even if reading failed, using whatever charset was last read.
		buildCharIndex();
	}//loadStrings
 
	//////////////////////////////////////////////////////////////////////
 
	private void buildCharIndex()
	{
		// For charset "AB": highest code 66, array length 67, charIndex[65]=0, charIndex[66]=1,
		// all others -1. A repeated char keeps its last position.
		int maxChar=0;
		for (int i=0; i<charset.length(); i++)
			if (maxChar<charset.charAt(i))
				maxChar=charset.charAt(i);
		maxChar++;
				
		charIndex=new int[maxChar];
		for (int i=0; i<maxChar; i++)
			charIndex[i]=-1;
		for (int i=0; i<charset.length(); i++)
			charIndex[charset.charAt(i)]=i;
	}
	
	public final int getStringCount() { return keys.length; } 
	public final String getLabel(int index) { return keys[index]; } 
	public final String getText(int index) 
	{ 
		return texts[index]; 
	} 

	//////////////////////////////////////////////////////////////////////

	private int indexOf(char c)
	{
		// Codes above the table return -1 rather than indexing out of range.
		if (c<charIndex.length)
			return charIndex[c];
		return -1;
	}
 
	public final int charWidth(char c) 
  {
  	// A space advances even when it is not in the charset.
  	if (c == ' ')
  		return font.spaceWidth + font.charSpacing; 
		
  	if (c != '\n' && c<charIndex.length && charIndex[c] >= 0) 
  		return font.getCellWidth(charIndex[c], 0) + font.charSpacing; 
  		
  	return 0; // missing charset character or line break: drawString draws and advances nothing 
  } 
 
	//////////////////////////////////////////////////////////////////////
 
	public final int textWidth(String value) 
  { 
  	int width = 0; 
  	for (int i = 0; i < value.length(); i++) 
  		width += charWidth(value.charAt(i)); 
  	return width; 
  } 
 
	//////////////////////////////////////////////////////////////////////
 
	public final int keyWidth(int keyIndex) 
	{ 
		return textWidth(getText(keyIndex)); 
	}

	//////////////////////////////////////////////////////////////////////

	//helper to replace substrings 
	private static String replaceAll(String source, String pattern, String replacement) { 
		// Copies the text between matches and appends the replacement for each match; "a\\nb" with
		// pattern backslash-n becomes "a", newline, "b".
		final StringBuffer sbuf = new StringBuffer(); 
		int idx = 0; 
		do { 
			final int idy = source.indexOf(pattern, idx); 
			if (idy < 0) { 
				sbuf.append(source.substring(idx, source.length())); 
				return sbuf.toString(); 
			} 
			sbuf.append(source.substring(idx, idy)); 
			sbuf.append(replacement); 
			idx = idy + pattern.length(); 
		} while (true); 
	} 

	//////////////////////////////////////////////////////////////////////

	public final String[] wrapLines(String source, char whitespace, int width)
	{
		Vector lines = splitLines(source, whitespace, width); 
		final String[] ret = new String[lines.size()];
		for (int i = 0; i < ret.length; i++) 
			ret[i] = (String) lines.elementAt(i);
		return ret;
	}
	
	private Vector splitLines(String source, char whitespace, int width)
	{
		Vector lines = new Vector(); 
		final int length = source.length(); 
		int lineWidth = 0; 
		int position = 0;
	
		String line = new String(); 
		while(position < length) 
	  {
			// A word ends at the nearer of the whitespace char and a newline; position = end + 1
			// then consumes that separator.
			int idx = source.indexOf(whitespace, position); 
			if (idx < 0) idx = source.length(); 
			
			int cdx = source.indexOf('\n', position); 
			if (cdx < 0) cdx = source.length(); 
			
			final int end = Math.min(idx, cdx); 
			final String word = source.substring(position, end); 
			final int wordWidth = textWidth(word); 
			
			// An empty line takes the first word even when it is wider than width, so words are
			// never split.
			if (lineWidth == 0) 
			{
				line = word; 
				lineWidth = wordWidth; 
			}
			else 
				if ((lineWidth + font.spaceWidth + font.charSpacing + wordWidth) <= width) 
					{
						line = line + whitespace + word; 
						lineWidth = lineWidth + font.spaceWidth + font.charSpacing + wordWidth; 
					}
					else 
					{
						lines.addElement(line); 
						line = new String(word); 
						lineWidth = wordWidth; 
					}
			// A newline, or running out of text, flushes the line even when empty: "a\n\nb" gives
			// "a", "", "b".
			if (end == cdx)
			{
				lines.addElement(line); 
				line = null;
				lineWidth = 0; 
			}
			position = end + 1;
		}
		// Reached only when the text ends right after a whitespace char, leaving the last line
		// unflushed.
		if (lineWidth > 0) 
			lines.addElement(line); 
		return lines;
	}
	
	//////////////////////////////////////////////////////////////////////

	public final int drawKey(Graphics g, int key, int x, int y, int alignment) 
	{ 
		return drawString(g, getText(key), x, y, alignment); 
	} 

	//////////////////////////////////////////////////////////////////////

	public final int drawString(Graphics g, String text, int x, int y, int alignment) { 
  	// RIGHT shifts left by the full text width and HCENTER by half; BOTTOM lifts by lineHeight and
  	// VCENTER by half; otherwise x,y is the top-left.
  	if ((alignment & Graphics.RIGHT) > 0)
  		x -= textWidth(text); 
  	else if((alignment & Graphics.HCENTER) > 0)
  		x -= (textWidth(text)>>1); 

  	if ((alignment & Graphics.BOTTOM) > 0)
  		y -= font.lineHeight; 
  	else if((alignment & Graphics.VCENTER) > 0)
  		y -= (font.lineHeight>>1); 
  		
		int sx = x, charWidth, i = 0; 
		char c; 

		while (i < text.length()) { 
			c = text.charAt(i++); 
			// A newline draws nothing and does not advance; chars missing from the charset are
			// skipped the same way, matching charWidth.
			if (c != '\n') 
				if (c == ' ') 
					x += font.spaceWidth + font.charSpacing; 
				else { 
					int index;
					if ((index=indexOf(c)) >= 0) { 
						font.drawTile(g, index, 0, x, y, 0); 
						x += font.getCellWidth(index, 0) + font.charSpacing; 
					} 
				} 
		} 
		// The return equals textWidth(text) for the same string.
		return x - sx; 
	} 

	//////////////////////////////////////////////////////////////////////

	public final void drawParagraph(Graphics g, String[] lines, int x, int y, int width, int height, int anchor, int textAlignment) { 
		final int preClipW = g.getClipWidth(); 
		final int preClipH = g.getClipHeight(); 
		final int preClipX = g.getClipX(); 
		final int preClipY = g.getClipY(); 
		// The clip becomes the intersection of the current clip and the box, and is restored at
		// the end.
		int clipX = (x > preClipX) ? x : preClipX; 
		int clipY = (y > preClipY) ? y : preClipY; 
		// With clip 0,0,176,208 and box y=20, height=100: clipY=20, clipH=100.
		int clipH = (y + height < preClipY + preClipH) ? y + height - clipY : preClipY + preClipH - clipY; 
		g.setClip(clipX, clipY, (x + width < preClipX + preClipW) ? x + width - clipX : preClipX + preClipW - clipX, (y + height < preClipY + preClipH) ? y + height - clipY : preClipY + preClipH - clipY); 
		
		//vertical centering 
		final int h = font.lineHeight * lines.length; 
		// Centering applies only if all lines fit: height 100, four lines of 12 give h=48, so y
		// moves down 26.
		if (((textAlignment & Graphics.VCENTER) > 0) && (h < height)) 
			y += (height - h) / 2; 
		
		int alignment; // align 
		// HCENTER wins over RIGHT; x moves to the box centre or right edge so drawString's
		// alignment offsets work per line.
		if ((textAlignment & Graphics.HCENTER) == Graphics.HCENTER) {
			alignment = Graphics.HCENTER; 
			x += width >> 1; // dep. on aligment == right ? width, center ? width/2, left ? 0 
		} else if ((textAlignment & Graphics.RIGHT) == Graphics.RIGHT){
			alignment = Graphics.RIGHT; 
			x += width; 
		} else alignment = Graphics.LEFT; 
		
		for (int i = 0; i < lines.length; i++) { 
			// anchor is a running vertical offset starting at the caller's value; lines wholly
			// above the clip top are skipped, and the loop stops once the next line starts below
			// the clip bottom.
			if (y + anchor + font.lineHeight > clipY) 
				drawString(g, lines[i], x, y + anchor, alignment); 
			anchor += font.lineHeight; 
			if (y + anchor > clipY + clipH) break; 
		} 

		//restore 
		g.setClip(preClipX, preClipY, preClipW, preClipH); 
	} 
}
