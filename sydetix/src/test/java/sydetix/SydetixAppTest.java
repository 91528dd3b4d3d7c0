/*
 * Launches the application once and runs the tests in name order, test1 to test8, on the shared
 * frame, menu and semaphore. Sound comes from the WAV files listed in the microphone.wavs system
 * property: tone mixtures for trained commands, or spoken words made by espeak-ng and sox. The
 * recordings listener records the player's cell each time the semaphore turns green. cleanUp stops
 * the game, waits for red, disposes leftover dialogs, deletes the users a test made and reloads
 * the working directory's configuration.
 */
package sydetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennonix.speakerecognitionlibrary.Signals;
import com.zennonix.speakerecognitionlibrary.gmm.GmmParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;
import sydetix.model.extra.Settings;
import sydetix.model.processing.SoundCommandSelector;
import sydetix.view.SettingsView;
import sydetix.view.SoundCommandSelection;

import java.awt.Color;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What the program does, each from its main window, with the stand-in microphone serving WAV files.
 * Recorded "voices" are tone mixtures, one for each command: up, down, left, right.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SydetixAppTest {

    /**
     * Two frequencies in Hz for each command, in combo box order: up, down, left, right.
     */
    private static final double[][] VOICES = {{300, 900}, {500, 1500}, {700, 2100}, {1100, 2600}};
    private static final File USERS = new File("games/WalkGame/users");
    private static JFrame frame;
    private static JMenu menu;
    private static JPanel semaphore;

    /**
     * Users made by one test, deleted by cleanUp after it.
     */
    private final List<File> users = new ArrayList<>();
    /** The player's cell each time the semaphore turns green, that is before each recording. */
    private final List<Integer> cells = Collections.synchronizedList(new ArrayList<>());
    private final PropertyChangeListener recordings = e -> {
        if (Color.GREEN.equals(e.getNewValue())) {
            // Cells are numbered so that a step down adds 5 and a step right adds 1; the goal is
            // 24.
            cells.add(Ui.onEdt(() -> Ui.playerCell(Ui.find(frame, "board", JPanel.class))));
        }
    };

    @BeforeClass
    public static void launch() throws Exception {
        // Waits for a showing JFrame before reading the main frame and its parts.
        Application.launch(SydetixApp.class, new String[0]);
        Ui.waitFor("the main window", () -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w instanceof JFrame && w.isShowing()));
        frame = SydetixApp.getApplication().getMainFrame();
        menu = frame.getJMenuBar().getMenu(0);
        semaphore = Ui.find(frame, "pnSemaphore", JPanel.class);
    }

    @After
    public void cleanUp() throws Exception {
        // Removed first, so that listeners of finished tests do not stay on the shared semaphore.
        semaphore.removePropertyChangeListener("background", recordings);
        Controller.getInstance().StopGame();
        // Red is what the game loop sets when it ends, so the next test starts with no game
        // running.
        Ui.waitFor("the game to stop", () -> Color.RED.equals(semaphore.getBackground()));
        // Leftover dialogs are disposed so that the next Ui.window call finds the new dialog.
        Ui.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof SoundCommandSelection || w instanceof SettingsView) {
                    w.dispose();
                }
            }
            return null;
        });
        for (File user : users) {
            // The folder's files are deleted first, because a non-empty directory cannot be
            // deleted.
            for (File file : user.listFiles()) {
                file.delete();
            }
            user.delete();
        }
        // Restores the working directory's settings after a test saved settings or loaded a user.
        Settings.LoadConfig("gmm.conf", "features.conf", "other.conf");
    }

    private static File voice(int command, long seed) throws IOException {
        // Temporary file deleted on exit; for example voice(1, 7) writes a 500 and 1500 Hz mixture
        // with seed 7.
        File wav = File.createTempFile(command + "-voice", ".wav");
        wav.deleteOnExit();
        Signals.wav(wav, Signals.tone(seed, VOICES[command]));
        return wav;
    }

    private static void microphone(File... wavs) {
        StringBuilder files = new StringBuilder();
        for (File wav : wavs) {
            // Paths are joined with the platform's path separator, ":" on Unix, with none before
            // the first.
            files.append(files.length() == 0 ? "" : File.pathSeparator).append(wav.getPath());
        }
        System.setProperty("microphone.wavs", files.toString());
    }

    private SoundCommandSelection newGame() throws InterruptedException {
        Ui.click(menu.getItem(0));
        return Ui.window(SoundCommandSelection.class);
    }

    private void play() {
        semaphore.addPropertyChangeListener("background", recordings);
    }

    private String checkUser(SoundCommandSelection dialog, String name, int answer) throws Exception {
        JTextField userName = Ui.waitFind(dialog, "tfUserName", JTextField.class);
        Ui.onEdt(() -> {
            userName.setText(name);
            return null;
        });
        Ui.click(Ui.find(dialog, "btCheck", JButton.class));
        return Ui.answer(answer);
    }

    private File newUser(SoundCommandSelection dialog) throws Exception {
        Ui.click(Ui.waitFind(dialog, "btNew", JButton.class));
        // The nanoTime suffix keeps names apart from other runs; the user is added to the list
        // before it is checked, so cleanUp removes it even when the check fails.
        File user = new File(USERS, "test-user-" + System.nanoTime());
        users.add(user);
        assertEquals("Do you want to create this user?", checkUser(dialog, user.getName(), JOptionPane.YES_OPTION));
        return user;
    }

    private void record(SoundCommandSelection dialog, int command, File wav) throws Exception {
        microphone(wav);
        JComboBox<?> commands = Ui.waitFind(dialog, "cbCommandName", JComboBox.class);
        Ui.onEdt(() -> {
            commands.setSelectedIndex(command);
            return null;
        });
        JLabel start = Ui.find(dialog, "lbRecord", JLabel.class);
        // The first click starts recording, and the label reads Stop; the second ends it, and the
        // label is back to Start once the model is trained.
        Ui.click(start);
        Ui.waitFor("the recording", () -> start.getText().equals("Stop"));
        Ui.click(start);
        Ui.waitFor("the model", () -> start.getText().equals("Start"));
    }

    private void recordAll(SoundCommandSelection dialog) throws Exception {
        for (int command = 0; command < VOICES.length; command++) {
            // The seed is the command index, so each run uses the same sounds.
            record(dialog, command, voice(command, command));
        }
    }

    private String saveSettings(SoundCommandSelection dialog, String commandLength) throws Exception {
        Ui.click(Ui.find(dialog, "btSettings", JButton.class));
        SettingsView settings = Ui.window(SettingsView.class);
        Ui.onEdt(() -> {
            Ui.find(settings, "tfcommandLength", JTextField.class).setText(commandLength);
            return null;
        });
        Ui.click(Ui.find(settings, "btSave", JButton.class));
        // A value of digits only passes and closes the dialog; anything else brings up the error
        // message, answered with OK.
        if (commandLength.matches("\\d+")) {
            Ui.waitFor("the settings to close", () -> !settings.isShowing());
            return null;
        }
        return Ui.answer(JOptionPane.OK_OPTION);
    }

    private void load(SoundCommandSelection dialog) throws Exception {
        Ui.click(Ui.find(dialog, "btLoad", JButton.class));
        Ui.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    private void waitForRecordings(int count) throws InterruptedException {
        Ui.waitFor(count + " recordings", () -> cells.size() >= count);
    }

    @Test
    public void test1MainWindowOpensWithMenuBoardAndSemaphore() {
        assertTrue(frame.isShowing());
        assertEquals("New game", menu.getItem(0).getText());
        assertEquals("Stop game", menu.getItem(1).getText());
        assertEquals("Exit", menu.getItem(3).getText());
        // No game has been drawn yet, so the content panel is empty.
        assertEquals(0, Controller.getInstance().GetContentPanel().getComponentCount());
        assertEquals(Color.RED, semaphore.getBackground());
    }

    @Test
    public void test2NewUserNameIsCheckedAndItsFolderCreated() throws Exception {
        SoundCommandSelection dialog = newGame();
        Ui.click(Ui.waitFind(dialog, "btNew", JButton.class));
        // An empty name is refused before any folder is made.
        assertEquals("No username specified!", checkUser(dialog, "", JOptionPane.OK_OPTION));

        File user = newUser(dialog);
        Ui.waitFor("the user folder", user::isDirectory);
        assertTrue(Ui.find(dialog, "btSettings", JButton.class).isEnabled());
        assertEquals(user.getAbsolutePath(), Controller.getInstance().GetUserForGame());

        assertEquals("Username already exists!", checkUser(dialog, user.getName(), JOptionPane.OK_OPTION));
    }

    @Test
    public void test3RecordingACommandWritesItsSoundAndTrainsItsModel() throws Exception {
        SoundCommandSelection dialog = newGame();
        File user = newUser(dialog);
        record(dialog, 1, voice(1, 7));

        // The recorded file keeps exactly the frames of the WAV that was served, Signals.RATE of
        // them.
        assertEquals(Signals.RATE, AudioSystem.getAudioFileFormat(new File(user, "down.wav")).getFrameLength());
        List<String> model = Files.readAllLines(new File(user, "down.gmm").toPath());
        assertEquals("4 12", model.get(0));
        assertEquals(1 + 1 + 4 + 4, model.size());
    }

    @Test
    public void test4SettingsOfANewUserAreSavedToItsFolderAndLoaded() throws Exception {
        SoundCommandSelection dialog = newGame();
        File user = newUser(dialog);
        assertEquals("Every setting must be a number!", saveSettings(dialog, "long"));
        // The failed save wrote nothing, and the settings dialog stays open for the second try
        // below.
        assertFalse(new File(user, "other.conf").exists());
        SettingsView settings = Ui.window(SettingsView.class);
        Ui.onEdt(() -> {
            Ui.find(settings, "tfcommandLength", JTextField.class).setText("1234");
            return null;
        });
        Ui.click(Ui.find(settings, "btSave", JButton.class));

        Ui.waitFor("the settings", () -> Settings.commandLength == 1234);
        assertEquals(Arrays.asList("commandLength\t1234"), Files.readAllLines(new File(user, "other.conf").toPath()));
        // The library's positional readers take the files too.
        assertEquals(20, new MfccParameters(new FileInputStream(new File(user, "features.conf"))).getFrameLength());
        assertEquals(4, new GmmParameters(new FileInputStream(new File(user, "gmm.conf"))).getClusterNumber());
    }

    @Test
    public void test5LoadNeedsAModelForEveryCommandAndStartsTheGame() throws Exception {
        SoundCommandSelection dialog = newGame();
        File user = newUser(dialog);
        record(dialog, 0, voice(0, 1));
        // With only up recorded, Load is refused and the dialog stays open.
        Ui.click(Ui.find(dialog, "btLoad", JButton.class));
        assertEquals("Missing command files, pleas record all the needed commands", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());

        recordAll(dialog);
        play();
        File features = new File("features.conf");
        File hidden = new File("features.conf.hidden");
        // The working directory's features.conf is hidden during the load, so the load runs
        // without that default; it is put back in finally even if the load fails.
        assertTrue(features.renameTo(hidden));
        try {
            load(dialog);
        } finally {
            assertTrue(hidden.renameTo(features));
        }
        // Without the default the user's features.conf is not left empty, and the next check copies it.
        assertFalse(new File(user, "features.conf").exists());
        // A later check copies the default features.conf into the user's folder, byte for byte,
        // next to gmm.conf and other.conf.
        Controller.getInstance().CheckOrAddConfigurationFiles(user.getPath());
        assertArrayEquals(Files.readAllBytes(features.toPath()), Files.readAllBytes(new File(user, "features.conf").toPath()));
        assertTrue(new File(user, "gmm.conf").isFile() && new File(user, "other.conf").isFile());
        waitForRecordings(1);

        // Stop game: after red and half a second more, no second green has come, so only one
        // recording was made.
        Ui.click(menu.getItem(1));
        Ui.waitFor("the game to stop", () -> Color.RED.equals(semaphore.getBackground()));
        Thread.sleep(500);
        assertEquals(1, cells.size());
    }

    @Test
    public void test6ExistingUserIsListedEditedAndLoadedWithItsSettings() throws Exception {
        File user = new File(USERS, "test-user-" + System.nanoTime());
        users.add(user);
        user.mkdirs();
        // The user folder is set up by hand from the default models and configs, with
        // commandLength 777 so the loaded settings can be recognized.
        for (String name : new String[]{"up.gmm", "down.gmm", "left.gmm", "right.gmm", "features.conf", "gmm.conf"}) {
            Files.copy(new File("games/WalkGame/default", name).toPath(), new File(user, name).toPath());
        }
        Files.write(new File(user, "other.conf").toPath(), "commandLength\t777\n".getBytes());

        SoundCommandSelection dialog = newGame();
        Ui.click(Ui.waitFind(dialog, "btUser", JButton.class));
        JList<?> list = Ui.waitFind(dialog, "lstUsers", JList.class);
        int index = Ui.onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).equals(user.getName())) {
                    list.setSelectedIndex(i);
                }
            }
            // Returns -1 when the name is not in the list.
            return list.getSelectedIndex();
        });
        assertTrue(index >= 0);

        byte[] defaultModel = Files.readAllBytes(new File(user, "left.gmm").toPath());
        Ui.click(Ui.find(dialog, "btEdit", JButton.class));
        JTextField userName = Ui.waitFind(dialog, "tfUserName", JTextField.class);
        assertEquals(user.getName(), userName.getText());
        assertFalse(userName.isEditable());
        // A click into the name field moves the caret and keeps the user checked.
        Ui.onEdt(() -> {
            userName.setCaretPosition(0);
            return null;
        });
        // Command 2 is left, so only left.gmm is trained again and must differ from the copied
        // default.
        record(dialog, 2, voice(2, 3));
        assertTrue(new File(user, "left.wav").isFile());
        assertFalse(Arrays.equals(defaultModel, Files.readAllBytes(new File(user, "left.gmm").toPath())));

        load(dialog);
        // Loading the user reads its other.conf, giving 777.
        assertEquals(777, Settings.commandLength);
        assertEquals(user.getAbsolutePath(), Controller.getInstance().GetUserForGame());
    }

    /** With no default set the dialog says so; the shipped set follows words spoken by espeak-ng. */
    @Test
    public void test7DefaultSetIsLoadedAndFollowsSpokenWords() throws Exception {
        File defaults = new File("games/WalkGame/default");
        File hidden = new File("games/WalkGame/default-hidden");
        SoundCommandSelection dialog = newGame();
        assertTrue(defaults.renameTo(hidden));
        try {
            Ui.click(Ui.waitFind(dialog, "btDefault", JButton.class));
            assertEquals("No default commands are available", Ui.answer(JOptionPane.OK_OPTION));
        } finally {
            assertTrue(hidden.renameTo(defaults));
        }

        String[] words = {"down", "right", "up", "left"};
        // Expected cell differences for the words in order: down +5, right +1, up -5, left -1.
        int[] steps = {5, 1, -5, -1};
        File[] spoken = new File[words.length];
        for (int i = 0; i < words.length; i++) {
            spoken[i] = spoken(words[i]);
        }
        microphone(spoken);
        play();
        Ui.click(Ui.find(dialog, "btDefault", JButton.class));
        Ui.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals(defaults.getAbsolutePath(), new File(Controller.getInstance().GetUserForGame()).getAbsolutePath());

        // Five greens: the cell before the first recording and one after each of the four words.
        waitForRecordings(words.length + 1);
        int followed = 0;
        for (int i = 0; i < words.length; i++) {
            followed += cells.get(i + 1) - cells.get(i) == steps[i] ? 1 : 0;
        }
        // Three of the four moves must follow their word, so one misrecognition is allowed.
        assertTrue("moves that followed the word: " + followed + " " + cells, followed >= 3);

        // A model file named without a folder gives the whole command name.
        File up = new File("up.gmm");
        Files.copy(new File(defaults, "up.gmm").toPath(), up.toPath());
        try {
            SoundCommandSelector selector = new SoundCommandSelector();
            selector.AddCommandFromModelFile(up.getPath());
            assertEquals("up", selector.SelectCommand(spoken[2].getPath()).GetName());
        } finally {
            up.delete();
        }
    }

    /** The word as a microphone hears it: half a second of quiet each side and light noise over it all. */
    private static File spoken(String word) throws Exception {
        File raw = File.createTempFile(word + "-espeak", ".wav");
        File quiet = File.createTempFile(word + "-quiet", ".wav");
        File wav = File.createTempFile(word + "-spoken", ".wav");
        raw.deleteOnExit();
        quiet.deleteOnExit();
        wav.deleteOnExit();
        // espeak-ng writes the word; sox converts it to 8000 Hz, 16-bit, mono signed PCM and pads
        // half a second on each side.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-w", raw.getPath(), word).inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder("sox", raw.getPath(), "-r", "8000", "-b", "16", "-c", "1",
                "-e", "signed-integer", quiet.getPath(), "pad", "0.5", "0.5").inheritIO().start().waitFor());
        // A second sox mixes the padded word with white noise at volume 0.01, made by a piped sox
        // from the same file.
        assertEquals(0, new ProcessBuilder("sox", "-m", quiet.getPath(), "|sox " + quiet.getPath()
                + " -p synth whitenoise vol 0.01", "-b", "16", "-e", "signed-integer", wav.getPath())
                .inheritIO().start().waitFor());
        return wav;
    }

    @Test
    public void test8PlayingMovesThePlayerToTheGoalWhereTheGameStops() throws Exception {
        SoundCommandSelection dialog = newGame();
        newUser(dialog);
        recordAll(dialog);
        // A commandLength of 300 shortens each recording round.
        saveSettings(dialog, "300");
        File down = voice(1, 11);
        File right = voice(3, 12);
        microphone(down, right);
        play();
        load(dialog);

        Ui.waitFor("the goal", () -> Ui.playerCell(Ui.find(frame, "board", JPanel.class)) == 24);
        Thread.sleep(1000);
        assertEquals(Color.RED, semaphore.getBackground());
        // Down and right alternate from 0, giving +5 and +1 in turn up to 23; the move from 23
        // reaches 24 and stops the game, so no green follows and eight cells are recorded.
        assertArrayEquals(new Object[]{0, 5, 6, 11, 12, 17, 18, 23}, cells.toArray());
    }
}
