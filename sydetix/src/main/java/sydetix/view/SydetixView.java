/*
 * Builds the main frame: a content panel that the game draws in, a semaphore panel at the bottom
 * whose background the game's colour changes set, and a Game menu with New game, Stop game, a
 * separator and Exit. New game stops any running game and asks for a command set in a modal
 * SoundCommandSelection dialog. It then builds a SoundCommandSelector from the chosen model files
 * and, through the Controller, initializes, draws and starts the game in that order.
 */
package sydetix.view;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;
import sydetix.model.processing.SoundCommandSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame: the game's board panel, a semaphore that is green while a spoken
 * command is being recorded, and the game menu.
 */
public class SydetixView extends FrameView {

    public SydetixView(SingleFrameApplication app) {
        super(app);
        initComponents();
    }

    /**
     * @return the panel the game draws in
     */
    public JPanel GetContentPanel() {
        // Always the same panel; drawing a game replaces its children.
        return pnContent;
    }

    public void ChangeSemaphoreColor(Color color) {
        // Only the background changes and the label stays; the tests count recordings by listening
        // for this background property turning green.
        pnSemaphore.setBackground(color);
    }

    private void initComponents() {

        mainPanel = new JPanel();
        pnContent = new JPanel();
        pnSemaphore = new JPanel();
        lbSemaphore = new JLabel();
        menuBar = new JMenuBar();
        gameMenu = new JMenu();
        newGameMenuItem = new JMenuItem();
        stopGameMenuItem = new JMenuItem();
        menuSeparator = new JSeparator();
        exitMenuItem = new JMenuItem();

        ResourceMap resourceMap = Application.getInstance(SydetixApp.class).getContext().getResourceMap(SydetixView.class);

        mainPanel.setName("mainPanel");
        mainPanel.setLayout(new BorderLayout());

        pnContent.setName("pnContent");
        // The preferred size sets the first frame size; the board fills this panel, so five
        // columns give 80-pixel cells.
        pnContent.setPreferredSize(new Dimension(400, 400));
        pnContent.setLayout(new BorderLayout());
        mainPanel.add(pnContent, BorderLayout.CENTER);

        // The starting colour comes from the resources; the tests expect red before any game.
        pnSemaphore.setBackground(resourceMap.getColor("pnSemaphore.background"));
        pnSemaphore.setName("pnSemaphore");
        lbSemaphore.setText(resourceMap.getString("lbSemaphore.text"));
        lbSemaphore.setName("lbSemaphore");
        pnSemaphore.add(lbSemaphore);
        mainPanel.add(pnSemaphore, BorderLayout.SOUTH);

        menuBar.setName("menuBar");

        gameMenu.setText(resourceMap.getString("gameMenu.text"));
        gameMenu.setName("gameMenu");

        newGameMenuItem.setText(resourceMap.getString("newGameMenuItem.text"));
        newGameMenuItem.setName("newGameMenuItem");
        newGameMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                newGameMenuItemActionPerformed(evt);
            }
        });
        gameMenu.add(newGameMenuItem);

        stopGameMenuItem.setText(resourceMap.getString("stopGameMenuItem.text"));
        stopGameMenuItem.setName("stopGameMenuItem");
        stopGameMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Stop game goes only through the Controller; the menu item holds no game state.
                Controller.getInstance().StopGame();
            }
        });
        gameMenu.add(stopGameMenuItem);

        menuSeparator.setName("menuSeparator");
        // The separator takes menu position 2, so Exit is at position 3.
        gameMenu.add(menuSeparator);

        // The application's own quit action, so that shutdown runs before the exit.
        exitMenuItem.setAction(Application.getInstance(SydetixApp.class).getContext().getActionMap().get("quit"));
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text"));
        exitMenuItem.setName("exitMenuItem");
        gameMenu.add(exitMenuItem);

        menuBar.add(gameMenu);

        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /**
     * Asks for the command set in a modal dialog, then starts a game with it. The dialog hides
     * itself once a set is chosen; closing it disposes it, and no game starts.
     */
    private void newGameMenuItemActionPerformed(ActionEvent evt) {

        // Stopping first means no recording runs while the user picks a command set.
        Controller.getInstance().StopGame();
        SoundCommandSelection selection = new SoundCommandSelection(getFrame(), true);
        selection.setLocationRelativeTo(getFrame());
        // The dialog is modal, so this call returns only once it is hidden or disposed.
        selection.setVisible(true);

        File[] modelFiles = selection.GetModelFiles();
        // A closed dialog is disposed and no longer displayable, so no game starts; the same
        // happens when no model files were chosen.
        if (!selection.isDisplayable() || modelFiles == null) {
            return;
        }
        // Disposed only after GetModelFiles has been read from it.
        selection.dispose();

        SoundCommandSelector selector = new SoundCommandSelector();
        // Each model file adds one command to the selector.
        for (File modelFile : modelFiles) {
            selector.AddCommandFromModelFile(modelFile.getAbsolutePath());
        }
        // The selector must be in place before drawing and starting, because the game's loop uses
        // it for its first move.
        Controller.getInstance().InitializeGame(selector);
        Controller.getInstance().DrawGameContent(Controller.getInstance().GetContentPanel());
        Controller.getInstance().StartGame();
    }
    // Variables declaration - do not modify
    private JMenuItem exitMenuItem;
    private JMenu gameMenu;
    private JLabel lbSemaphore;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JSeparator menuSeparator;
    private JMenuItem newGameMenuItem;
    private JPanel pnContent;
    private JPanel pnSemaphore;
    private JMenuItem stopGameMenuItem;
    // End of variables declaration
}
