/*
 * Lays out children as label and field pairs in two columns, with every row as tall as its taller
 * member and both parts centred in it. Labels are right-aligned against a shared column edge, and
 * fields start hGap to the right of it. preferredLayoutSize stores the column widths in fields
 * that layoutContainer reads, which is why layoutContainer calls it first.
 */
package passport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class TwoColumnLayout implements LayoutManager {

	/**
	 * Written by preferredLayoutSize and read by layoutContainer.
	 */
	private int maxLeftWidth;
	private int maxRightWidth;

	private final int hGap;
	private final int vGap;

	/**
	 * Defaults to no padding between columns or rows
	 */
	public TwoColumnLayout() {
		this.hGap = this.vGap = 0;
	}

	public TwoColumnLayout(int gapBetweenColummns, int gapBetweenRows) {
		hGap = gapBetweenColummns;
		vGap = gapBetweenRows;
	}

	/**
	 * Children are read from the parent on each layout, so nothing is tracked here.
	 */
	@Override public void addLayoutComponent(String name, Component c) { }

	@Override public void removeLayoutComponent(Component c) { }

	@Override
	public Dimension preferredLayoutSize(Container parent) {

		Component[] components = parent.getComponents();

		// Pairs are formed by position, so an odd count cannot be laid out.
		if (components.length % 2 != 0) {
			throw new IllegalStateException("TwoColumn: Has odd (" + components.length + ") number of subcomponents");
		}

		maxRightWidth = 0;
		maxLeftWidth = 0;
		int columnHeight = 0;

		for (int i = 0; i < components.length; i+=2) {
			Component label = components[i];
			Component field = components[i+1];
			Dimension labelSize = label.getPreferredSize();
			Dimension fieldSize = field.getPreferredSize();
			maxLeftWidth = Math.max(maxLeftWidth, labelSize.width);
			maxRightWidth = Math.max(maxRightWidth, fieldSize.width);
			columnHeight += Math.max(labelSize.height, fieldSize.height);
		}

		// E.g. three pairs of height 20 with vGap 10 give 60 + 20 = 80; a widest label of 50, a
		// widest field of 120 and hGap 10 give 180. Insets are not added.
		return new Dimension(
				maxLeftWidth + hGap + maxRightWidth,
				columnHeight + vGap * (components.length / 2 - 1));
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {

		// First find out the max widths
		preferredLayoutSize(parent);

		Component[] components = parent.getComponents();

		Insets insets = parent.getInsets();
		// Labels end at this x; a 40-wide label with insets.left 0 and maxLeftWidth 60 starts at
		// 20.
		int xRightForLabels = insets.left + maxLeftWidth;
		int yTopForNext = insets.top;

		for (int i = 0; i < components.length; i+=2) {
			Component label = components[i];
			Component field = components[i+1];

			Dimension labelSize = label.getPreferredSize();
			Dimension fieldSize = field.getPreferredSize();

			int pairHeight = Math.max(labelSize.height, fieldSize.height);

			// Centring offset, e.g. pairHeight 24 and label height 16 shift the label down 4.
			label.setBounds(
					xRightForLabels - labelSize.width,
					yTopForNext + (pairHeight - labelSize.height) / 2,
					labelSize.width,
					labelSize.height);
			field.setBounds(
					xRightForLabels + hGap,
					yTopForNext + (pairHeight - fieldSize.height) / 2,
					fieldSize.width,
					fieldSize.height);

			yTopForNext += pairHeight + vGap;
		}
	}
}
