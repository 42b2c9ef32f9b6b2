package unnamed;

import com.aldenex.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * text box editor for the native J2ME keypad.
 */
public final class TextBoxScreen extends TextBox implements CommandListener {
	private String okLabel = CharClass.localize("sk.ok");
	private String backLabel = CharClass.localize("sk.back");
	private Command okCommand = null;
	private Command backCommand = null;
	private Widget owner = null;
	private Event returnTo = null;
	private ItemList callback = null;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the editee whose text is being edited here
	 * @param title
	 *            the label of this editing session
	 * @param maxLength
	 *            maximum text length (in characters)
	 * @param constraints
	 *            typing constraints of allowed characters
	 * @param callback
	 *            screen shown again when editing ends
	 * @param returnTo
	 *            event to be sent back with the entered text
	 */
	public TextBoxScreen(Widget owner, String title, int maxLength, int constraints, ItemList callback, Event returnTo) {
		// The owner's text goes into the emptied box at the caret. TextBox.insert throws
		// IllegalArgumentException if it exceeds maxLength.
		super(title, "", maxLength, constraints);
		if (owner != null) {
			this.setString("");
			insert(owner.getText(), getCaretPosition());
			this.owner = owner;
		}
		this.callback = callback;
		this.okCommand = new Command(okLabel, Command.OK, 1);
		this.backCommand = new Command(backLabel, Command.BACK, 1);
		addCommand(okCommand);
		addCommand(backCommand);
		this.returnTo = returnTo;
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// Commands from other displayables are ignored.
		if (d != this) {
			return;
		}

		// OK and Back both restore the callback screen. If it is on top of backStack, it is popped
		// from there.
		MainCanvas.popScreen();
		MainCanvas.pushScreen(callback);
		if (!CalendarController.backStack.empty() && CalendarController.backStack.peek().equals(callback)) {
			CalendarController.backStack.pop();
		}
		Display.getDisplay(Midlet.instance).setCurrent(MainCanvas.getInstance());

		if (c == okCommand) {
			if (returnTo != null) {
				// The copy shares args with returnTo. Building a new array keeps the original
				// event's arguments unchanged.
				Event outbound = new Event(returnTo);
				final String text = getString();
				// append the entered text to the event's arguments
				if (outbound.args == null) {
					outbound.args = new Object[] { text };
				} else {
					final int count = outbound.args.length;
					Object[] grown = new Object[count + 1];
					System.arraycopy(outbound.args, 0, grown, 0, count);
					outbound.args = grown;
					outbound.args[count] = text;
				}
				MainCanvas.sendMessage(outbound);
			} else {
				// Without returnTo, owner must be non-null here.
				owner.setText(getString());
			}
		}
		MainCanvas.repaintAll();
	}
}
