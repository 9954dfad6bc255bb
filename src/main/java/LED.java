/*
 * Draws a simulated round LED with Java 2D: a filled circle in its on or off colour, a thick black
 * rim, a small cross-hatch grid and an optional label above it. It is not a Swing component, so
 * its owner sets location, size, colours and state, then calls draw from its own paint code; draw
 * reads m_Location, so SetLocation must come first.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class LED
	{
		/**
		 * Holds only 0 or 1, kept so by SetState, and chooses which colour fills the circle.
		 */
		protected int m_nState;
		protected Color m_OnColor;
		protected Color m_OffColor;
		/**
		 * Radius in pixels, measured from m_Location as the centre.
		 */
		protected int m_nSize;
		protected String m_szText;
		protected Point m_Location;
		
		public LED()
		{
			m_nState = 0;
			m_OnColor = new Color(255, 0, 0);
			m_OffColor = new Color(128, 0, 0);
			m_nSize = 25;
			m_szText = null;
		}
		
		public void SetLocation(Point p)
		{
			m_Location = p;
		}
		
		public void SetText(String szText)
		{ 
			m_szText = szText;
		}
		
		public void SetSize(int nSize)
		{
			m_nSize = nSize;
		}
		
		public void SetOnColor(Color c)
		{
			m_OnColor = c;
		}
		
		public void SetOffColor(Color c)
		{
			m_OffColor = c;
		}
		
		public void SetState(int state)
		{
			// Odd values become 1 and even values 0, negative ones too.
			m_nState = (state & 1);
		}
		
		public void draw(Graphics2D dc)
		{
			Point location = m_Location;
			
			// First draw the circle
			switch(m_nState)
			{
				case 0:
					dc.setColor(m_OffColor);
					break;
					
				case 1:
					dc.setColor(m_OnColor);
					break;
			}
			
			// The bounding box has side 2 * m_nSize and is centred on the location; size 15 at
			// (250, 110) fills x 235 to 265.
			dc.fillOval(location.x - m_nSize, location.y - m_nSize, 2*m_nSize, 2*m_nSize);
			
			// Draw outline around
			dc.setColor(Color.BLACK);
			// Three rings shrinking by one pixel each make a rim three pixels thick.
			Circle(location, m_nSize, dc);
			Circle(location, (m_nSize - 1), dc);
			Circle(location, (m_nSize - 2), dc);
			
			// Draw cross hatch
			if(m_nState == 0)
				dc.setColor(Color.BLACK);
			else
				dc.setColor(m_OffColor);
			
			int nLineSize = m_nSize / 2;
			int nLineIncr = m_nSize / 4;

			dc.drawLine(location.x, location.y - nLineSize, location.x, location.y + nLineSize);
			dc.drawLine(location.x + nLineIncr, location.y - nLineSize, location.x + nLineIncr, location.y + nLineSize);
			dc.drawLine(location.x - nLineIncr, location.y - nLineSize, location.x - nLineIncr, location.y + nLineSize);
			
			dc.drawLine(location.x - nLineSize, location.y, location.x + nLineSize, location.y);
			dc.drawLine(location.x - nLineSize, location.y + nLineIncr, location.x + nLineSize, location.y + nLineIncr);
			dc.drawLine(location.x - nLineSize, location.y - nLineIncr, location.x + nLineSize, location.y - nLineIncr);
			
			if(m_szText != null)
			{
				dc.setColor(Color.BLACK);
				// The label's baseline sits 5 px above the circle's top, starting at its left
				// edge.
				dc.drawString(m_szText, location.x - m_nSize, location.y - m_nSize - 5);
			}
		}
		
		public void Circle(Point center, int nSize, Graphics2D dc)
		{
			int x = center.x - nSize;
			int y = center.y - nSize;
			int width = nSize * 2;
			int height = nSize * 2;
			dc.drawOval(x, y, width, height);
		}
	}
