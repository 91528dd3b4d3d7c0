package sydetix.model.interfaces;

import java.util.Map;

import javax.swing.JPanel;

/**
 * A game driven by the Controller. It is initialized with a selector, started and stopped, and fed
 * recorded samples as moves.
 */
public interface Game {

    /**
     * Used to add Command to selection list.
     * Also command should be added to our Model!!!
     * The returned value must be switchable depending on the
     * need of the Game.
     * 
     * @param command Received from View->Controller should be
     *        added to Model, and also to game, if it's needed
     *
     * @return the success of the operation
     */
    boolean AddCommandToSelector(Command command);

    /**
     * Used to initialize the game and add all Command from the Model
     * meaning the result of the user collecting.
     * The AddCommandToSelector(...) must be also called!!!
     * 
     * @param selector All the commands must be added from the Model
     *        and from the Selector connected to the Model
     */
    void Initialize(CommandSelector selector);

    /**
     * Used to start the game.
     *
     */
    void StartGame();

    /**
     * Used to stop the game.
     *
     */
    void StopGame();

    /**
     * Used to try out next move in the game
     *
     */
    void TryMove(String pathToSampleFile);

    /**
     * Used to draw needed objects on the View
     * 
     * @param panel of the view
     */
    void DrawContent(JPanel panel);

    /**
     * Used to get the rootpath for the game.
     * IT IS NOT USER IT SELF!!!
     * Usually from it also the defaultroot can be got
     * It must end with the row file separator character
     * 
     */
    String GetRoot();

    /**
     * Used to get the user specific rootpath for the game.
     * For ex. to get recording samples
     *
     */
    String GetUsersRoot();

    /**
     * Used to get the default rootpath for the game.
     * For ex. to get model directories
     *
     */
    String GetDefaultRoot();
    
    /**
     * Used to get the required command from the game
     * 
     * @return The key is the repoducing name for the command
     *         the value is the command itself
     */
    Map<String, String> GetRequiredCommandsList();

    /**
     * The Controller checks this before stopping a game it removes.
     */
    boolean IsRunning();
}
