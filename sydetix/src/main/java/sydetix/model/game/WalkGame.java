/*
 * Keeps a player's cell on a 5x5 board and moves it by spoken commands. StartGame runs Play on its
 * own thread, which records a sample through the Controller and passes it to TryGameMove, round
 * after round, until m_running is cleared. TryMove asks the selector set by Initialize which
 * command was spoken, then clamps the move to the board. DrawContent installs a board panel that
 * paints m_row, m_column and m_won. Initialize must run before StartGame or TryMove, because
 * m_selector is null until then.
 */
package sydetix.model.game;

import sydetix.model.extra.Controller;
import sydetix.model.extra.Settings;
import sydetix.model.interfaces.Command;
import sydetix.model.interfaces.CommandSelector;
import sydetix.model.interfaces.Game;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A player walks on a 5x5 board from the top left cell to the goal at the bottom right, one cell
 * for each spoken command: up, down, left or right.
 */
public class WalkGame implements Game {

    /**
     * Cells per side; the goal is the cell at row 4, column 4.
     */
    private static final int                    SIZE = 5;

    /**
     * LinkedHashMap keeps the order up, down, left, right for GetRequiredCommandsList.
     */
    private final Map<String, String>           m_commands = new LinkedHashMap<String, String>();
    private CommandSelector                     m_selector = null;
    /**
     * Volatile because StartGame and StopGame write it from other threads while the Play loop
     * reads it.
     */
    private volatile boolean                    m_running = false;
    private volatile boolean                    m_won = false;
    private int                                 m_row = 0;
    private int                                 m_column = 0;
    private JPanel                              m_board = null;

    public WalkGame(){

        m_commands.put("up", "Moves the player one cell up.");
        m_commands.put("down", "Moves the player one cell down.");
        m_commands.put("left", "Moves the player one cell to the left.");
        m_commands.put("right", "Moves the player one cell to the right.");
    }

    /**
     * Always returns true, and needs Initialize first, since it uses m_selector.
     */
    public boolean AddCommandToSelector(Command command){

        m_selector.AddCommand(command);
        return true;
    }

    public void Initialize(CommandSelector selector){

        m_selector = selector;
        // A new game starts from the top left cell with the win cleared; Repaint only has an
        // effect once DrawContent has made the board.
        m_row = 0;
        m_column = 0;
        m_won = false;
        Repaint();
    }

    public void StartGame(){

        // A second StartGame while the loop runs returns here, so only one Play thread runs.
        if(m_running)
            return;

        // Set before the thread starts, so IsRunning is true at once and a StopGame right after is
        // seen by the loop.
        m_running = true;
        new Thread(new Runnable() {
            public void run() {
                Play();
            }
        }, "WalkGame").start();
    }

    /**
     * Records one command after the other while the game runs; the semaphore is green while a
     * command is being recorded.
     */
    private void Play(){

        // Each round records into the same file under the user's directory, overwriting the
        // previous sample.
        String sample = Controller.getInstance().GetUserForGame()
                + System.getProperty("file.separator") + "sample.wav";
        try {
            while(m_running){
                Controller.getInstance().ChangeSemaphore(Color.GREEN);
                Controller.getInstance().StartRecordWithTimer(Settings.commandLength, sample);
                Controller.getInstance().ChangeSemaphore(Color.RED);
                // Checked again so a stop that comes during a recording makes no move.
                if(m_running)
                    Controller.getInstance().TryGameMove(sample);
            }
        } finally {
            // Runs even when a call throws, so StartGame can start again and the semaphore does
            // not stay green.
            m_running = false;
            Controller.getInstance().ChangeSemaphore(Color.RED);
        }
    }

    public void StopGame(){

        m_running = false;
    }

    public boolean IsRunning(){

        return m_running;
    }

    /**
     * Moves the player one cell in the direction of the selected command, staying on the board.
     * Reaching the goal stops the game.
     */
    public void TryMove(String pathToSampleFile){

        // A null selection leaves the position and the board unchanged.
        Command command = m_selector.SelectCommand(pathToSampleFile);
        if(command == null)
            return;

        String name = command.GetName();
        // Moves clamp at the edges: at row 0, "up" gives max(0, -1) = 0. Any other name moves
        // nothing but still reaches the goal check and the repaint.
        if(name.equals("up"))
            m_row = Math.max(0, m_row - 1);
        else if(name.equals("down"))
            m_row = Math.min(SIZE - 1, m_row + 1);
        else if(name.equals("left"))
            m_column = Math.max(0, m_column - 1);
        else if(name.equals("right"))
            m_column = Math.min(SIZE - 1, m_column + 1);

        // m_won is set before the stop so the repaint shows the message; the Play loop ends after
        // the current round.
        if(m_row == SIZE - 1 && m_column == SIZE - 1){
            m_won = true;
            StopGame();
        }
        Repaint();
    }

    public void DrawContent(JPanel panel){

        // Cell size is computed at each paint from the panel's current size: a 400x400 panel gives
        // 80-pixel cells.
        m_board = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                PaintBoard(g, getWidth() / SIZE, getHeight() / SIZE);
            }
        };
        m_board.setName("board");
        m_board.setBackground(Color.WHITE);
        // Replaces any earlier board; revalidate and repaint are needed after changing the panel's
        // children.
        panel.removeAll();
        panel.setLayout(new BorderLayout());
        panel.add(m_board, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }

    private void PaintBoard(Graphics g, int width, int height){

        g.setColor(Color.GREEN);
        g.fillRect((SIZE - 1) * width, (SIZE - 1) * height, width, height);
        g.setColor(Color.BLUE);
        // The player is a square half a cell wide, centred: with 80-pixel cells it starts 20
        // pixels in and is 40 wide.
        g.fillRect(m_column * width + width / 4, m_row * height + height / 4, width / 2, height / 2);
        g.setColor(Color.GRAY);
        // SIZE + 1 lines in each direction, so both outer borders are drawn.
        for(int i = 0; i <= SIZE; i++){
            g.drawLine(0, i * height, SIZE * width, i * height);
            g.drawLine(i * width, 0, i * width, SIZE * height);
        }
        if(m_won){
            g.setColor(Color.BLACK);
            g.setFont(g.getFont().deriveFont(Font.BOLD, 24f));
            g.drawString("Goal reached!", width / 2, SIZE * height / 2);
        }
    }

    private void Repaint(){

        if(m_board != null)
            m_board.repaint();
    }

    public String GetRoot(){

        // Current path followed by games, WalkGame and a trailing separator; the users and default
        // roots add their names with no separator after them.
        return Controller.getInstance().GetCurrentPath() + "games" + System.getProperty("file.separator")
                + "WalkGame" + System.getProperty("file.separator");
    }

    public String GetUsersRoot(){

        return GetRoot() + "users";
    }

    public String GetDefaultRoot(){

        return GetRoot() + "default";
    }

    public Map<String, String> GetRequiredCommandsList(){

        // Returns the map itself, not a copy.
        return m_commands;
    }
}
