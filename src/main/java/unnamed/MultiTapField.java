/*
 * Edits the text held in textBox with a phone keypad. Digit keys look up a string of characters in
 * config.keyCharMaps; pressing the same key again replaces the character just inserted with the
 * next one in that string. A timer task ends that cycle after a delay. length is the caret index,
 * and viewStart and viewEnd bound the slice of text that paintText draws. reflow recomputes that
 * slice from lineWidth, and lineWidth is only set by paintText, so the layout follows the most
 * recent paint.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class MultiTapField extends Widget {
	private int lineWidth;

	/**
	 * Exclusive end of the visible slice; when it and viewStart are both 0, the next paint lays
	 * the view out again, ending at the caret.
	 */
	private int viewEnd;

	private int viewStart;

	/**
	 * Caret index: the number of characters before the caret, which can be less than the text
	 * length after moving left.
	 */
	private int length;

	/**
	 * Key code of the last inserted character; Integer.MIN_VALUE means no cycle is pending, and
	 * only then is the caret drawn.
	 */
	private int lastKey;

	private int cycleIndex;

	/**
	 * Picks which keyCharMaps entry is used; at 0, map 0 is used and always its last character.
	 */
	private int tapCount;

	private Timer timer;

	/**
	 * Only one task is kept pending: cancelTimer runs before a new one is scheduled.
	 */
	private TimerTask timerTask;

	/**
	 * Replaces the text and places the cursor at its end.
	 */
	public final void setText(String text) {
		super.setText(text);
		lastKey = Integer.MIN_VALUE;
		// Both bounds set to 0 make paintText lay out a view that ends at the new caret.
		viewStart = viewEnd = 0;
		cycleIndex = 0;
		length = text.length();
	}

	/**
	 * With forward set, viewEnd stays fixed and characters are counted back from it; otherwise
	 * viewStart stays fixed and they are counted onward. Counting stops at the first count whose
	 * width reaches w, so the last counted character may overrun it. Example: 10px characters and
	 * w = 35 give count 4 (widths 0, 10, 20 and 30 are each below 35).
	 */
	private void reflow(boolean forward) {
		final WrappedText box = textBox;
		char[] chars;
		if (forward) {
			viewStart = viewEnd;
			chars = box.toString().substring(0, viewEnd).toCharArray();
		} else {
			viewEnd = viewStart;
			chars = box.toString().substring(viewStart, box.text.length()).toCharArray();
		}
		final int len = chars.length;
		int w = lineWidth;
		int count = 0;
		// Subtracts the same margins that paintText adds for underlined and strikethrough text.
		if (box.isUnderlined()) {
			w -= MainCanvas.config.leftTextMargin;
		}
		if (box.isStrikethrough()) {
			w -= MainCanvas.config.rightTextMargin;
		}
		if (forward) {
			while (textBox.font.charsWidth(chars, len - count, count) < w && count < len) {
				++count;
			}
			viewStart -= count;
		} else {
			while (textBox.font.charsWidth(chars, 0, count) < w && count < len) {
				++count;
			}
			viewEnd += count;
		}
	}

	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	public final int measureHeight(int w) {
		int h = 0;
		// Wrapped text height plus 4 pixels plus vertical padding, but never less than the base
		// widget's height.
		h += (textBox.heightFor(w) + 4) + (paddingTop + paddingBottom);
		return Math.max(h, super.measureHeight(w));
	}

	private void refresh() {
		++tapCount;
		tapCount = 0;
		if (tapCount == 1) {
			refresh();
		}
		resetCycle();
		MainCanvas.refresh();
	}

	/**
	 * Deletes the character before the cursor.
	 */
	public final void backspace() {
		if (length == 0) {
			return;
		}
		// Pre-decrement removes the character at length - 1, just before the caret, and moves the
		// caret back one.
		textBox.deleteCharAt(--length);
		// Scrolls back one character when the caret lands just after a scrolled view's start.
		// Otherwise it relays out from viewStart, or shrinks the end and keeps it fixed.
		if ((length == viewStart + 1) && (viewStart != 0)) {
			--viewStart;
			reflow(false);
		} else if (viewEnd < textBox.text.length() - 1) {
			reflow(false);
		} else {
			--viewEnd;
			if (viewStart != 0) {
				reflow(true);
			}
		}
		resetCycle();
		cancelTimer();
		MainCanvas.refresh();
	}

	protected final boolean paintContent(int x, int y, int w, int h, Graphics g) {
		return super.paintContent(x, y, w, h, g);
	}

	protected final boolean paintText(int x, int y, int w, int h, Graphics g) {
		if (g == null)
			return false;

		final WrappedText box = textBox;

		if (box.isUnderlined()) {
			x -= MainCanvas.config.leftTextMargin;
			w += MainCanvas.config.leftTextMargin;
		}
		if (box.isStrikethrough()) {
			w += MainCanvas.config.rightTextMargin;
		}
		h = measureHeight(w) - (paddingTop + paddingBottom);
		CityLocation.drawRectangle(g, x, y, w - 1, h - 1, 0xFFFFFF, true);
		CityLocation.drawRectangle(g, x, y, w - 1, h - 1, 0, false);
		// Centres the text lines vertically inside the box.
		y += (h - box.heightFor(w)) / 2;

		lineWidth = w;
		final boolean ltr = MainCanvas.config.ltrLayout;
		final boolean textLtr = textBox.leftToRight;
		if (ltr != textLtr) {
			x += w - lineWidth;
		}
		if (focused) {
			int ix = textLtr ? (x + lineWidth) : (x + w - lineWidth);
			CityLocation.drawText(g, ix, y, MainCanvas.config.fontSmall, null,
					MainCanvas.config.charsetIndicationTextColor, false, textLtr);
		}
		// First paint after setText or an empty start: lay out a view that ends at the caret.
		if (viewStart == 0 && viewEnd == 0) {
			if (!box.isEmpty()) {
				viewEnd = length;
				reflow(true);
			}
		}
		// centered text
		if ((box.flags & 0x10) > 0) {
			x += (lineWidth - box.textWidth()) / 2;
		} else {
			if (box.isUnderlined()) {
				x += MainCanvas.config.leftTextMargin;
				w -= MainCanvas.config.leftTextMargin;
			}
			if (box.isStrikethrough()) {
				w -= MainCanvas.config.rightTextMargin;
			}
		}
		if (!box.isEmpty()) {
			final String subStr = box.toString().substring(viewStart, viewEnd);
			final int ix = textLtr ? x : (x + w);
			CityLocation.drawText(g, ix, y, textBox.font, subStr, MainCanvas.config.textFieldTextColor, false, textLtr);
		}
		if (focused) {
			if (lastKey == Integer.MIN_VALUE) {
				// Caret position within the visible text
				final String s = box.toString().substring(viewStart, viewEnd);
				// Caret offset inside the visible slice s.
				final int j = length - viewStart;
				final int strLength = s.length();
				int substringWidth;
				if (j == 0) {
					substringWidth = 0;
				} else {
					// Mixed-direction text: walks back to the nearest character of the opposite
					// direction, then forward to find where the run ending before the caret
					// starts.
					int ix = j - 1;
					if (textLtr) {
						while (ix >= 0 && !CharClass.isRtlChar(s.charAt(ix))) {
							--ix;
						}
						while ((ix + 1 < j) && !CharClass.isLtrChar(s.charAt(ix + 1))) {
							++ix;
						}
					} else {
						while (ix >= 0 && !CharClass.isLtrChar(s.charAt(ix))) {
							--ix;
						}
						while ((ix + 1 < j) && !CharClass.isRtlChar(s.charAt(ix + 1))
								&& !Character.isDigit(s.charAt(ix + 1))) {
							++ix;
						}
					}
					// The run reaches the caret, so the caret sits after the plain prefix width.
					if (ix == j - 1) {
						substringWidth = textBox.font.stringWidth(s.substring(0, j));
					} else {
						substringWidth = textBox.font.substringWidth(s, 0, ix + 1);
						if (textLtr) {
							// A digit before the caret in a left-to-right field also counts the
							// widths of the digit run before the caret. After skipping digits that
							// follow the caret, it adds the non-RTL characters after them.
							if (Character.isDigit(s.charAt(j - 1))) {
								int digitsWidth = 0;
								char c;
								for (ix = j - 1; ix >= 0 && Character.isDigit(c = s.charAt(ix)); --ix) {
									digitsWidth += textBox.font.charWidth(c);
								}
								for (ix = j; ix < strLength && Character.isDigit(s.charAt(ix)); ++ix) {
								}
								int trailingWidth = 0;
								for (; ix < strLength && !CharClass.isRtlChar(c = s.charAt(ix)); ++ix) {
									trailingWidth += textBox.font.charWidth(c);
								}
								substringWidth = substringWidth + digitsWidth + trailingWidth;
							} else {
								int trailingWidth = 0;
								char c;
								for (ix = j; ix < strLength && !CharClass.isRtlChar(c = s.charAt(ix)); ++ix) {
									trailingWidth += textBox.font.charWidth(c);
								}
								substringWidth = substringWidth + trailingWidth;
							}
						} else {
							int trailingWidth = 0;
							char c;
							for (ix = j; ix < strLength && !CharClass.isLtrChar(c = s.charAt(ix)); ++ix) {
								trailingWidth += textBox.font.charWidth(c);
							}
							substringWidth = substringWidth + trailingWidth;
						}
					}
				}
				// In right-to-left fields the width is measured from the right edge; a caret
				// beyond the field width is not drawn.
				if (substringWidth < w) {
					final int ix = x + (textLtr ? substringWidth : (w - substringWidth - 1));
					CityLocation.drawLine(g, ix, y + 1, ix, y + box.heightFor(w) - 1, 0);
				}
			}
		}
		return false;
	}

	public final WrappedText getTextBox() {
		return textBox;
	}

	public final boolean onKey(int keyCode) {
		if (keyCode == lastKey || textBox.text.length() + 1 <= 0) {
			final String chars = (String) MainCanvas.config.keyCharMaps[0].get(new Integer(keyCode));
			textBox.deleteCharAt(--length);
			--viewEnd;
			cycleIndex = chars.length() - 1;
			insertChar(chars.charAt(cycleIndex), keyCode);
			resetCycle();
			return true;
		}
		return true;
	}

	final boolean handleKey(int keyCode) {
		if (keyCode == MainCanvas.config.keySelect2.intValue()) {
			return true;
		}
		if (keyCode == MainCanvas.config.keySpace.intValue()) {
			// Ends the cycle at once, so the next key press starts a new character.
			insertChar(' ', keyCode);
			resetCycle();
			return true;
		}
		// In left-to-right fields, left moves the cursor backwards and right moves it forwards.
		// Right-to-left fields do the opposite.
		if (keyCode == MainCanvas.config.keyLeft.intValue()) {
			resetCycle();
			cancelTimer();
			if (textBox.leftToRight) {
				// Scrolls the view back only when the caret reaches viewStart + 1 and the view is
				// not already at the start.
				if (length > 0) {
					--length;
					if (length == viewStart + 1) {
						if (viewStart != 0) {
							--viewStart;
							reflow(false);
						}
					}
				}
			} else {
				if (length < textBox.text.length()) {
					++length;
					if (length == viewEnd + 1) {
						++viewEnd;
						reflow(true);
					}
				}
			}
			return true;
		}
		if (keyCode == MainCanvas.config.keyRight.intValue()) {
			resetCycle();
			cancelTimer();
			if (textBox.leftToRight) {
				if (length < textBox.text.length()) {
					++length;
					if (length == viewEnd + 1) {
						++viewEnd;
						reflow(true);
					}
				}
			} else {
				if (length > 0) {
					--length;
					if (length == viewStart + 1) {
						if (viewStart != 0) {
							--viewStart;
							reflow(false);
						}
					}
				}
			}
			return true;
		}
		if (keyCode == MainCanvas.config.keySwitchCharset.intValue()) {
			refresh();
		} else {
			if (keyCode == MainCanvas.config.keyClear.intValue()) {
				backspace();
				return true;
			}
		}

		// Any code from keyCodes[0] through keyCodes[9] counts as a digit key.
		if (keyCode >= MainCanvas.config.keyCodes[0].intValue() && keyCode <= MainCanvas.config.keyCodes[9].intValue()) {
			if (keyCode != lastKey && textBox.text.length() + 1 > 0) {
				return true;
			}
			final String chars = (tapCount <= 0) ? (String) MainCanvas.config.keyCharMaps[0].get(new Integer(keyCode))
					: (String) MainCanvas.config.keyCharMaps[tapCount].get(new Integer(keyCode));
			if (chars.length() == 0)
				return true;

			// Repeating the same key removes the previous character and advances the cycle.
			// Example: for "abc" at cycleIndex 2, (2 + 1) % 3 wraps to 0, giving 'a'.
			if (keyCode == lastKey) {
				textBox.deleteCharAt(--length);
				--viewEnd;
				cycleIndex = (cycleIndex + 1) % (chars.length());
			} else {
				cycleIndex = 0;
			}
			// With tapCount 0 the last character of the string is always chosen, so nothing
			// cycles.
			if (tapCount == 0) {
				cycleIndex = chars.length() - 1;
			}
			insertChar(chars.charAt(cycleIndex), keyCode);

			if (tapCount != 0) {
				if (timer == null) {
					timer = new Timer();
				}
				cancelTimer();
				// Fires after config.textFieldCursorDelay milliseconds unless another key cancels
				// it first.
				timerTask = new CycleResetTask(this);
				timer.schedule(timerTask, MainCanvas.config.textFieldCursorDelay);
			} else {
				resetCycle();
			}
			return true;
		}
		if (keyCode != MainCanvas.config.keyUp.intValue()) {
			MainCanvas.config.keyDown.intValue();
		}
		return super.handleKey(keyCode);
	}

	/**
	 * Inserts at the caret and advances it. When the caret was at viewEnd the view grows with its
	 * end fixed; otherwise it is laid out from viewStart. Storing lastKey lets a repeat press be
	 * recognised.
	 */
	private void insertChar(char c, int keyCode) {
		final WrappedText box = textBox;
		final int at = length++;
		StringBuffer buffer = new StringBuffer(box.text);
		buffer.insert(at, c);
		box.text = buffer.toString();
		box.reset();
		if (length == viewEnd + 1) {
			++viewEnd;
			reflow(true);
		} else {
			reflow(false);
		}
		lastKey = keyCode;
	}

	/**
	 * Ends the current multi-tap cycle.
	 */
	final void resetCycle() {
		// After this, the same key inserts a new character instead of replacing the last one.
		cycleIndex = 0;
		lastKey = Integer.MIN_VALUE;
	}
}
