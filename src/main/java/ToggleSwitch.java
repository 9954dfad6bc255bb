import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JToggleButton;

/**
 * An on/off switch that a click flips. It draws itself as a slot with a lever that stands in the
 * upper half when on and in the lower half when off.
 */
public class ToggleSwitch extends JToggleButton
{
	protected Color m_BackgroundColor;

	public void SetBackgroundColor(Color c)
	{
		m_BackgroundColor = c;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(m_BackgroundColor);
		g.fillRect(0, 0, w, h);

		// The slot runs down the middle, a third of the width wide.
		g.setColor(Color.DARK_GRAY);
		g.fillRoundRect(w / 3, 2, w / 3, h - 4, w / 3, w / 3);

		int y = isSelected() ? 2 : h / 2;
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(w / 4, y, w / 2, h / 2 - 2);
		g.setColor(Color.BLACK);
		g.drawRect(w / 4, y, w / 2, h / 2 - 2);
	}
}
