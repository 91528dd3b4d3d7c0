/*
 * Starts the SoundCommandSelection dialog through its own main and checks that the question label
 * and the four buttons show the texts of the dialog's resource bundle.
 */
package sydetix;

import static org.junit.Assert.assertEquals;

import sydetix.view.SoundCommandSelection;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

/** The form's own start; surefire runs each test class in a fresh JVM, so SydetixApp is not launched here. */
public class SoundCommandSelectionTest {

    @Test
    public void mainShowsTheDialogWithItsTexts() throws Exception {
        SoundCommandSelection.main(new String[0]);
        SoundCommandSelection dialog = Ui.window(SoundCommandSelection.class);
        ResourceBundle texts = ResourceBundle.getBundle("sydetix.view.resources.SoundCommandSelection");
        // The texts are read through Ui.onEdt; the expected values come straight from the bundle,
        // so any text change in the bundle is followed.
        assertEquals(texts.getString("lbQuestion.text"), Ui.onEdt(() -> Ui.find(dialog, "lbQuestion", JLabel.class).getText()));
        for (String button : new String[] {"btNew", "btDefault", "btUser", "btLoad"}) {
            assertEquals(texts.getString(button + ".text"), Ui.onEdt(() -> Ui.find(dialog, button, AbstractButton.class).getText()));
        }
    }
}
