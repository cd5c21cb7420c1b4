/*
 * Checks the preferred size that TwoColumnLayout computes and where it places label/field pairs,
 * using a 10-pixel column gap and a 4-pixel row gap. It also checks that an odd component count is
 * refused.
 */
package passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TwoColumnLayoutTest
{
	static Component sized(int width, int height)
	{
		JPanel c = new JPanel();
		c.setPreferredSize(new Dimension(width, height));
		return(c);
	}

	@Test
	void sizesAndPlacesPairsAndRefusesOddCount()
	{
		JPanel panel = new JPanel(new TwoColumnLayout(10, 4));
		Component label1 = sized(30, 10), field1 = sized(100, 20);
		Component label2 = sized(50, 16), field2 = sized(80, 12);
		panel.add(label1);
		panel.add(field1);
		panel.add(label2);
		panel.add(field2);

		// Width is the widest label (50), plus the gap (10), plus the widest field (100), which
		// gives 160. Height is the two row heights (20 and 16) plus one gap of 4, which gives 40.
		assertEquals(new Dimension(50 + 10 + 100, 20 + 16 + 4), panel.getPreferredSize());

		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		// Labels sit at the right of the label column and are centred in their row: x = 50 − 30 =
		// 20 and y = (20 − 10) / 2 = 5. Row two starts at 20 + 4 = 24, and field2 sits at y = 24 +
		// (16 − 12) / 2 = 26.
		assertEquals(new Rectangle(20, 5, 30, 10), label1.getBounds());
		assertEquals(new Rectangle(60, 0, 100, 20), field1.getBounds());
		assertEquals(new Rectangle(0, 24, 50, 16), label2.getBounds());
		assertEquals(new Rectangle(60, 26, 80, 12), field2.getBounds());

		// A fifth component leaves one without a partner.
		panel.add(sized(1, 1));
		assertThrows(IllegalStateException.class, () -> panel.getPreferredSize());
	}
}
