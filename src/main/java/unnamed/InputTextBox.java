/*
 * Shows a text entry screen with OK and Back commands and hands the result back to the caller's
 * screen. The box starts with the text of textSink when one is given. On OK the text either goes
 * to callback as an extra argument sent through MainCanvas or, without a callback, into textSink.
 * After either command this screen is replaced by returnScreen, a matching top entry is dropped
 * from the controller's back stack, and the main canvas is put back on the display.
 */
package unnamed;

import com.aldenex.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputTextBox
        extends TextBox
        implements CommandListener {
    private String okLabel;
    private String backLabel;
    private Command okCommand;
    private Command backCommand;
    private Widget textSink;
    private Event callback;
    private ItemList returnScreen;

    public InputTextBox(final Widget textSink, final String title, final int maxSize, final int constraints,
                        final ItemList screen, final Event callback) {
        super(title, "", maxSize, constraints);
        this.okLabel = CharClass.getString("sk.ok");
        this.backLabel = CharClass.getString("sk.back");
        // With no widget the box starts empty.
        if (textSink != null) {
            this.setString("");
            this.insert(textSink.getText(), this.getCaretPosition());
            this.textSink = textSink;
        }
        this.returnScreen = screen;
        // Both commands have priority 1; commandAction tells them apart by identity.
        this.addCommand(this.okCommand = new Command(this.okLabel, Command.OK, 1));
        this.addCommand(this.backCommand = new Command(this.backLabel, Command.BACK, 1));
        this.callback = callback;
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands for other displayables are ignored.
        if (displayable == this) {
            if (command == this.okCommand) {
                if (this.callback != null) {
                    final Event callback = this.callback;
                    final String string = this.getString();
                    // The entered text is appended as the last argument, after any existing ones.
                    // The same Event is reused, so each OK adds another argument.
                    if (callback.args == null) {
                        callback.args = new Object[]{string};
                    } else {
                        final int length = callback.args.length;
                        Object[] args = new Object[length + 1];
                        System.arraycopy(callback.args, 0, args, 0, length);
                        callback.args = args;
                        callback.args[length] = string;
                    }
                    MainCanvas.sendMessage(this.callback);
                } else {
                    this.textSink.setText(this.getString());
                }
            }
            MainCanvas.popScreen();
            MainCanvas.pushScreen(this.returnScreen);
            // Only a top entry equal to returnScreen is popped; deeper entries stay.
            if (!CalendarController.backStack.empty() && CalendarController.backStack.peek()
                    .equals(this.returnScreen)) {
                CalendarController.backStack.pop();
            }
            // Switches the display from this TextBox back to the main canvas.
            Display.getDisplay(Midlet.instance)
                    .setCurrent(MainCanvas.getInstance());
            MainCanvas.repaintAll();
        }
    }
}
