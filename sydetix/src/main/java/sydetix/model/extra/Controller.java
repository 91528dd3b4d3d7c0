/*
 * Lazily created single Controller that sits between the Swing view and the model. It holds the
 * current Game and forwards setup, drawing, moves and start/stop calls to it. It drives the
 * Recorder and reports refused recordings in dialogs. Its file helpers build a .gmm model from an
 * audio file's MFCC frames, list subdirectories and .gmm files, and copy default configuration
 * files from the working directory into a game folder when they are missing. Every call that
 * forwards to the game, other than StartGame, StopGame and RemoveGame, needs AddGame to have been
 * called first.
 */
package sydetix.model.extra;

import com.zennonix.speakerecognitionlibrary.gmm.Gmm;
import com.zennonix.speakerecognitionlibrary.mfcc.Mfcc;

import sydetix.main.SydetixApp;
import sydetix.model.interfaces.Command;
import sydetix.model.interfaces.CommandSelector;
import sydetix.model.interfaces.Game;
import sydetix.model.record.Recorder;
import sydetix.view.SydetixView;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * All actions from view connected with the model must be collected here
 *
 */
public class Controller {

    /**
     * Null until AddGame and again after RemoveGame; it is read by every game-forwarding method.
     */
    private Game                                m_game = null;
    private SydetixView                      		m_mainView = null;
    private Recorder                            m_recorder = null;
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static Controller                   m_instance = null;
    /**
     * Only stored and returned here; nothing in this class passes it to the game.
     */
    private String                              m_user = null;

    private Controller(){
        // The view is read once, at construction; the cast throws ClassCastException if the
        // application's main view is not a SydetixView.
        m_mainView = SydetixView.class.cast(
                                        SydetixApp.getApplication().getMainView());
        m_recorder = Recorder.GetInstance();
    }

    public static Controller getInstance(){

        if(m_instance == null){
            m_instance = new Controller();
        }

        return m_instance;
    }

    /**
     * Replaces any earlier game without stopping it; call RemoveGame first to stop a running one.
     */
    public void AddGame(Game game){

        m_game = game;
    }

    public void RemoveGame(){

        // Does nothing when no game is held; a running game is stopped before the reference is
        // dropped.
        if(m_game != null){
            if(m_game.IsRunning())
                m_game.StopGame();
            m_game = null;
        }
    }

    public void InitializeGame(CommandSelector selector){

        m_game.Initialize(selector);
    }

    public boolean AddCommandToGamesCommandSelector(Command command){

        return m_game.AddCommandToSelector(command);
    }

    public Map<String, String> GetRequiredCommandsFromTheGame(){

        return m_game.GetRequiredCommandsList();
    }

    public String GetRootPathForGame(){

        return m_game.GetRoot();
    }

    public String GetUsersRootPathForGame(){

        return m_game.GetUsersRoot();
    }

    public String GetDefaultRootPathForGame(){

        return m_game.GetDefaultRoot();
    }

    public void SetUserForGame(String user){

        m_user = user;
    }

    public String GetUserForGame(){

        return m_user;
    }

    public void DrawGameContent(JPanel panel){

        m_game.DrawContent(panel);
    }

    public void TryGameMove(String pathToSampleFile){

        m_game.TryMove(pathToSampleFile);
    }

    /**
     * Returns false only when no game is held, and true once the game's StartGame has been called.
     */
    public boolean StartGame(){

        if(m_game == null)
            return false;

        m_game.StartGame();

        return true;
    }

    public boolean StopGame(){

        if(m_game == null)
            return false;

        m_game.StopGame();

        return true;
    }

    /* M_RECORDER HANDLING */
    public void StartRecordWithTimer(int miliseconds, String filePath){

        // A false result from the recorder is shown in a dialog over the main frame as a recording
        // that is already started.
        if(!m_recorder.StartRecording(filePath, miliseconds))
            JOptionPane.showMessageDialog(
                m_mainView.getFrame(),
                "A recording is already started!");
    }

    public void StartRecord(String filePath){

        if(!m_recorder.StartRecording(filePath))
            JOptionPane.showMessageDialog(
                m_mainView.getFrame(),
                "A recording is already started!");
    }

    public void StopRecord(){

        m_recorder.StopRecording();
    }

    /*PROCESSING HANDLING */
    public void CreateGmm(String audioFilePath){

        // The MFCC frames of the audio file are fitted with a GMM, using the parameters Settings
        // loaded from its configuration files.
        Gmm gmm = new Gmm(
                    (new Mfcc(audioFilePath, Settings.getMfccParameters())).getFrames(),
                    Settings.getGmmParameters());
        // Swaps the extension: "/rec/jump.wav" becomes "/rec/jump.gmm". A path with no dot makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String gmmPath = audioFilePath.substring(0, audioFilePath.lastIndexOf(".")) + ".gmm";
        File gmmFile = new File(gmmPath);
        try {
            // An existing .gmm file is not recreated; any IOException is only logged, so the
            // caller is not told of the failure.
            if(!gmmFile.exists())
                gmmFile.createNewFile();
            gmm.printToFile(gmmPath);

        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String GetCurrentPath(){

        // For a working directory /home/app the absolute path is "/home/app/."; dropping the last
        // character leaves "/home/app/", which ends with the separator.
        String path = new File(".").getAbsolutePath();
        path = path.substring(0,path.length()-1);
        return path;

    }

    public File[] GetDirectories(File rootFile){

        // Only subdirectories are returned.
        File[] children = rootFile.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // listFiles gives null, not an empty array, when rootFile is not a directory or cannot be
        // read.
        return children;
    }

    public File[] GetGmmFiles(File rootFile){

        // Only regular files with the .gmm extension are returned.
        File[] children = rootFile.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                // The extension is taken after the last dot of the whole absolute path and
                // compared ignoring case: "/m/jump.GMM" matches, while "/m.v1/jump" yields
                // ".v1/jump" and does not.
                return pathname.isFile() && pathname.getAbsolutePath().lastIndexOf(".") > -1
                        && 0 == pathname.getAbsolutePath().
                        substring((pathname.getAbsolutePath().lastIndexOf("."))).
                        compareToIgnoreCase(".gmm");
            }
        });

        return children;
    }

    /**
     * Returns false, with the error logged, when the copy fails.
     */
    public boolean CopyFile(String srFile, String dtFile){

        File f1 = new File(srFile);
        File f2 = new File(dtFile);
        // Both streams are closed by try-with-resources even when copying fails; FileOutputStream
        // creates dtFile or truncates it.
        try (InputStream in = new FileInputStream(f1);
             OutputStream out = new FileOutputStream(f2)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read into the 1024-byte buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            System.out.println("File copied.");
            return true;
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Only missing files are created, by copying the defaults from the working directory. Existing
     * files are left unchanged, and a file whose copy fails is removed, to be copied next time.
     */
    public void CheckOrAddConfigurationFiles(String path){

        File testFile;

        // The empty target is created before copying, so an IOException from createNewFile (for
        // example when path does not exist) skips the copy and is only logged.
        testFile = new File(path + System.getProperty("file.separator") + "features.conf");
        if(!testFile.exists()){
            try {
                //create
                testFile.createNewFile();
                //copy
                if(!CopyFile(GetCurrentPath() + System.getProperty("file.separator") + "features.conf", testFile.getAbsolutePath()))
                    testFile.delete();
                
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        testFile = new File(path + System.getProperty("file.separator") + "gmm.conf");
        if(!testFile.exists()){
            try {
                //create
                testFile.createNewFile();
                //copy
                if(!CopyFile(GetCurrentPath() + System.getProperty("file.separator") + "gmm.conf", testFile.getAbsolutePath()))
                    testFile.delete();
                
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        testFile = new File(path + System.getProperty("file.separator") + "other.conf");
        if(!testFile.exists()){
            try {
                //create
                testFile.createNewFile();
                //copy
                if(!CopyFile(GetCurrentPath() + System.getProperty("file.separator") + "other.conf", testFile.getAbsolutePath()))
                    testFile.delete();

            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Forwards to the main view, which owns the semaphore indicator.
     */
    public void ChangeSemaphore(Color color){

        m_mainView.ChangeSemaphoreColor(color);
    }

    public JPanel GetContentPanel(){

        return m_mainView.GetContentPanel();

    }
}
