package sydetix.main;

import sydetix.model.extra.Controller;
import sydetix.model.game.WalkGame;
import sydetix.view.SydetixView;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class SydetixApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application, then register the game; the
     * Controller takes the main view when it is first used.
     */
    @Override
    protected void startup() {
        show(new SydetixView(this));
        Controller.getInstance().AddGame(new WalkGame());
    }

    /**
     * A running game is stopped before the application ends.
     */
    @Override
    protected void shutdown() {
        Controller.getInstance().RemoveGame();
        super.shutdown();
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of SydetixApp
     */
    public static SydetixApp getApplication() {
        return Application.getInstance(SydetixApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(SydetixApp.class, args);
    }
}
