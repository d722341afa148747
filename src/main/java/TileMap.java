/*
 * Renders a rows-by-columns grid of 16x16 tiles, each picked from a byte index array and drawn
 * from the sprite's pixel frames, or draws one whole image shifted by the scroll offset;
 * tileIndices must be set before draw.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    
    public Sprite tileSet;
    
     public byte[] tileIndices = null;
    
  public int columns;
  public int rows;
  
  public short[][] tiles;
  
  public int offsetX = 0;
  public int offsetY = 0;
 
  public TileMap(Sprite tileSet, int columns, int rows)
  {
      
      this.tileSet = tileSet;
      // Shares the sprite's frame arrays by reference rather than copying them.
      this.tiles = tileSet.frames;
      this.columns = columns;
      this.rows = rows;
      
  }
  
  
  public void draw(DirectGraphics g)
  {
      offsetX = 0;
      offsetY = 0;
      
      // tile indices are stored shifted by this amount
      int tileOffset = 3;
      int tileId = 0;

      
      
      int tx, ty = -offsetY;
      
      for(int r = 0; r < rows; r++)
      {
          tx = -offsetX;
          for(int c = 0; c < columns; c++)
          {
              // Row-major lookup: at r=1, c=2 with 10 columns, entry 12 is read and 3 subtracted.
              tileId = tileIndices[r*columns+c] - tileOffset;
              
              g.drawPixels(tiles[tileId], false, 0, 16, tx, ty, 16, 16, 0, 444);
              
              tx += 16;
          }
          ty += 16;
      }
      
  }
  
  
  public void drawImage(Image image, Graphics g)
  {
      g.drawImage(image, -offsetX, -offsetY, 0);
  }
  
  public void setOffset(int x,int y)
  {
      offsetX = x;
      offsetY = y;
  }
    
}
