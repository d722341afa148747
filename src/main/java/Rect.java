/**
 * Integer rectangle with public origin and size, answering point-containment and overlap tests;
 * contains simply delegates to containsPoint.
 */
public class Rect 
{
	public int x;
	public int y;
	public int width;
	public int height;
        
        public Rect() { this(0,0,0,0); }
        public Rect(Rect r)
        {
            this(r.x,r.y,r.width,r.height);
        }
        
        public Rect(int X, int Y, int W, int H)
        {
            x = X;
            y = Y;
            width = W;
            height = H;
        }
	
	
	public Rect(int W, int H)
	{
		this(0,0,W,H);
	}
	
	public boolean contains(int PX, int PY) 
	{ 
          // if a point is inside this rectangle
        return containsPoint( PX, PY);
        }

	public boolean containsPoint( int PX, int PY )
	{
		// Right and bottom edges are exclusive: with x=10 and width=5, PX=14 is inside and PX=15
		// is not.
		return ( PX >= x && PX - x < width && PY >= y && PY - y < height );
		
	}
	
	
	// returns true if two rectangles overlap
	public boolean intersects(Rect r) 
	{ 
		// Rectangles that only touch along an edge do not count as overlapping.
		return ( r.x + r.width > x && r.y + r.height > y && r.x < x + width && r.y < y + height );
	}

}
