import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /* Colour of the text, read as hex RGB from the resource at the font's path */
  private int color = 0;

  public TextFont(String path) {
    try {
      InputStream in = getClass().getResourceAsStream(path);
      StringBuffer hex = new StringBuffer();
      int c;
      while ((c = in.read()) != -1) hex.append((char) c);
      in.close();
      // A missing resource leaves in null, so the read throws. That, or a bad hex string, is
      // caught, so color stays 0 and the text draws black.
      color = Integer.parseInt(hex.toString().trim(), 16);
    } catch (Exception e) { System.out.println("Cannot load font: " + path); }
  }

  /* Draws s with its top-left corner at x, y, outlined in black so that
     it reads on light panels as well as on the dark table */
  public final void drawString(Graphics g, String s, int x, int y) {
    g.setFont(font);
    g.setColor(0);
    // Four black copies, each one pixel left, right, up or down, form the outline. The coloured
    // copy must be drawn last so it sits on top.
    g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
    g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(color);
    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public final int height() {
    return font.getHeight();
  }

  public final int lineHeight() {
    return font.getHeight();
  }

  /* Pixels scrolled by one key press */
  public final int scrollStep() {
    // One key press moves by one line height.
    return lineHeight();
  }

  /* Breaks text at spaces so that no line is wider than width;
     the line breaks already in the text stay */
  public final String wrap(String text, int width) {
    StringBuffer out = new StringBuffer();
    String[] lines = split("\n", text);
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) out.append('\n');
      // An empty line splits into one empty word, so blank lines stay blank. A word wider than
      // width is kept whole on a line of its own.
      String[] words = split(" ", lines[i]);
      String line = words[0];
      for (int w = 1; w < words.length; w++) {
        String longer = line + " " + words[w];
        if (stringWidth(longer) > width) {
          out.append(line).append('\n');
          line = words[w];
        } else {
          line = longer;
        }
      }
      out.append(line);
    }
    return out.toString();
  }

  public static String[] split(String delim, String s) {
    Vector parts = splitLines(delim, s);
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  public static Vector splitLines(String delim, String s) {
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = s.indexOf(delim, start)) != -1) {
      parts.addElement(s.substring(start, end));
      start = end + delim.length();
    }
    // The piece after the last delimiter is always added, so the result is never empty: "a\n\nb"
    // gives "a", "" and "b".
    parts.addElement(s.substring(start));
    return parts;
  }
}
