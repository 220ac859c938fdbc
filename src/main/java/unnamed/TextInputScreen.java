/*
 * Collects text through a native LCDUI Form holding a TextField and a hint line. The midlet is
 * paused while the form is current. On OK, the input is case-normalized by CyrillicText and
 * checked against a per-type allowed set. Valid input becomes text, control returns to the
 * full-screen canvas, and resultReady is raised for the caller to poll with isReady and then read
 * with takeResult. Cancel returns to the canvas without raising the flag. The form is built on the
 * first show and reused, and the commands are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import phone.Midlet;

/** Native text input screen using LCDUI TextField. */
public final class TextInputScreen implements CommandListener {
    // TextInputScreen sıralı alanları:
    //   letterKeys, symbolKeys, digitKeys, okCommand,
    //   cancelCommand, textField, form, errorPrefix,
    //   title, text, maxLength, inputType, hint, resultReady

    private final char[] letterKeys = {
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
        'z', 'x', 'c', 'v', 'b', 'n', 'm',
        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };
    /**
     * Allowed set for type 2, which uses a PHONENUMBER field.
     */
    private final char[] symbolKeys = {
        '+', '#', '*', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };
    /**
     * Allowed set for type 3, which uses a DECIMAL field.
     */
    private final char[] digitKeys = {
        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };
    /**
     * Created once and shared; commandAction tells the two apart by reference, so they must stay
     * these exact instances.
     */
    private static Command okCommand = null;
    private static Command cancelCommand = null;
    private TextField textField = null;
    private Form form = null;
    /**
     * Built once from Strings.INVALID_INPUT and shared by all instances.
     */
    private static String errorPrefix = null;
    private String title = null;
    private String text = null;
    private int maxLength = 0;
    private byte inputType = 0;
    private String hint = null;
    /**
     * Raised only by a valid OK and lowered by takeResult; cancel never changes it.
     */
    private boolean resultReady = false;

    public TextInputScreen(String title, String text, int maxLength, byte type) {
        this.title = title;
        this.text = text;
        this.maxLength = maxLength;
        inputType = type;
        // Types 1, 2 and 3 get their own hint and all others an empty one.
        if (type == 1)
            hint = new WrappedText(Strings.LETTERS_HINT).toString();
        else if (type == 3)
            hint = new WrappedText(Strings.DIGITS_HINT).toString();
        else if (type == 2)
            hint = new WrappedText(Strings.ALTERNATE_DIGITS_HINT).toString();
        else
            hint = new String();
        // Only the first instance builds the prefix; later ones reuse it.
        if (errorPrefix == null)
            errorPrefix = new WrappedText(Strings.INVALID_INPUT).toString();
    }

    public final void show() {
        // After the first show the form is only redisplayed, so a later setText does not change
        // what the field shows.
        if (form == null) {
            form = new Form(title.toString());
            // Types 0 and 1 both use an ANY field; the letter restriction for type 1 is applied
            // only when OK is pressed.
            switch (inputType) {
                case 0:
                    textField = new TextField(title.toString(), text.toString(), maxLength,
                            TextField.ANY);
                    break;
                case 1:
                    textField = new TextField(title.toString(), text.toString(), maxLength,
                            TextField.ANY);
                    break;
                case 2:
                    textField = new TextField(title.toString(), text.toString(), maxLength,
                            TextField.PHONENUMBER);
                    break;
                case 3:
                    textField = new TextField(title.toString(), text.toString(), maxLength,
                            TextField.DECIMAL);
                    break;
                default:
                    break;
            }
            // Both commands are created together, so checking okCommand alone covers cancelCommand
            // too.
            if (okCommand == null) {
                okCommand = new Command(new WrappedText(Strings.OK_LABEL).toString(),
                        Command.OK, 1);
                cancelCommand = new Command(new WrappedText(Strings.BACK_LABEL).toString(),
                        Command.BACK, 1);
            }
            form.append(textField);
            // The hint is item 1 of the form, the slot that commandAction swaps for the error
            // message.
            form.append(new StringItem(null, hint));
            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.setCommandListener(this);
        }
        // The midlet is paused before the form replaces the canvas; both return paths resume it
        // after the canvas is current again.
        Midlet.pause();
        Midlet.display.setCurrent(form);
    }

    public final boolean isReady() {
        return resultReady;
    }

    /**
     * Returns text whether or not a result is ready, and clears the flag so each accepted input is
     * reported once.
     */
    public final String takeResult() {
        if (resultReady)
            resultReady = false;
        return text;
    }

    public final void setText(String value) {
        text = value;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == okCommand) {
            // Normalization happens before the check, so the result is compared with the lowercase
            // letters in letterKeys.
            String fieldText = CyrillicText.normalizeCase(textField.getString());
            // --- Validate input against allowed characters ---
            boolean valid = true;
            char[] allowed = null;
            if (inputType == 1)
                allowed = letterKeys;
            else if (inputType == 2)
                allowed = symbolKeys;
            else if (inputType == 3)
                allowed = digitKeys;
            // Type 0 and any other type have no allowed set, so every string passes; an empty
            // string passes for every type.
            if (allowed != null) {
                for (int i = 0; i < fieldText.length(); i++) {
                    boolean found = false;
                    char c = fieldText.charAt(i);
                    // Linear search through the allowed set; the first character not found ends
                    // the scan and marks the input invalid.
                    for (int j = 0; j < allowed.length; j++) {
                        if (c == allowed[j]) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid) {
                // The form stays on screen with item 1 replaced by the error prefix, a space and
                // the hint, so the user can edit and press OK again.
                form.set(1, new StringItem(null, errorPrefix + ' ' + hint));
            } else {
                // --- Accept input and return ---
                text = fieldText;
                Midlet.canvas.setFullScreenMode(true);
                Midlet.display.setCurrent(Midlet.canvas);
                Midlet.resume();
                // The flag is raised only after the canvas is current and resumed, so a poller
                // sees it after control is back.
                resultReady = true;
            }
        } else if (cmd == cancelCommand) {
            // --- Cancel input and return ---
            Midlet.canvas.setFullScreenMode(true);
            Midlet.display.setCurrent(Midlet.canvas);
            Midlet.resume();
        }
    }
}
