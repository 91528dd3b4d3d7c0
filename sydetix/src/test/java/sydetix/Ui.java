/*
 * Test helpers that drive Swing from a test thread. Reads and queries run synchronously on the
 * event thread through onEdt, while clicks are only queued, so a modal dialog opened by a click
 * cannot block the test. waitFor polls a condition every 20 ms for up to 30 seconds, and waitFind,
 * window and answer build on it to locate showing components, windows and option panes. playerCell
 * finds the player by painting the board off screen and sampling cell centres.
 */
package sydetix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's Swing windows from a test thread, as a user's clicks would. */
final class Ui {

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked on the event thread, so it sees consistent Swing state; a
        // timeout surfaces as an AssertionError naming what.
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    // A checked exception from call is wrapped here; invokeAndWait then reports it
                    // wrapped in an InvocationTargetException, which the outer catch wraps again.
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    /** Clicks later on the event thread, since a click may open a modal dialog. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void click(JComponent component) {
        // Only a MOUSE_CLICKED event at (1,1) with one click and no modifiers is sent, so
        // listeners that react to press or release do not fire.
        SwingUtilities.invokeLater(() -> component.dispatchEvent(new MouseEvent(component,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    /** The first component of the type below root with that name, or with any name for null. */
    static <T extends Component> T find(Container root, String name, Class<T> type) {
        // The search is depth-first and checks each child before its descendants; it returns null
        // when nothing matches.
        for (Component child : root.getComponents()) {
            if ((name == null || name.equals(child.getName())) && type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Component> T waitFind(Container root, String name, Class<T> type) throws InterruptedException {
        // Found but hidden components keep the wait going.
        waitFor(name, () -> find(root, name, type) != null && find(root, name, type).isShowing());
        return onEdt(() -> find(root, name, type));
    }

    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor("a " + type.getSimpleName(), () -> {
            // There is no break, so when several showing windows match, the last one listed is
            // kept.
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for a message or question, answers it with the given option and returns its text. */
    static String answer(int option) throws InterruptedException {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor("a message", () -> {
            for (Window w : Window.getWindows()) {
                // The first showing dialog that contains an option pane is taken.
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, null, JOptionPane.class) != null) {
                    pane.set(find((JDialog) w, null, JOptionPane.class));
                    return true;
                }
            }
            return false;
        });
        return onEdt(() -> {
            String message = String.valueOf(pane.get().getMessage());
            // Setting the value, for example JOptionPane.YES_OPTION, closes a dialog built by
            // JOptionPane; a non-string message is returned through its toString.
            pane.get().setValue(option);
            return message;
        });
    }

    /** On the event thread: the board cell (row * 5 + column) that holds the blue player square, or -1. */
    static int playerCell(JComponent board) {
        // The board needs a non-zero size, since BufferedImage rejects zero dimensions.
        BufferedImage image = new BufferedImage(board.getWidth(), board.getHeight(), BufferedImage.TYPE_INT_RGB);
        board.paint(image.getGraphics());
        int w = board.getWidth() / 5;
        int h = board.getHeight() / 5;
        for (int cell = 0; cell < 25; cell++) {
            // For a 500 by 500 board, w and h are 100, and cell 7 (row 1, column 2) is sampled at
            // (250, 150); the colour must match exactly.
            if (image.getRGB(cell % 5 * w + w / 2, cell / 5 * h + h / 2) == Color.BLUE.getRGB()) {
                return cell;
            }
        }
        return -1;
    }

    private Ui() {
    }
}
